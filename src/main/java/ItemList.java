/*
 * Holds child items in an ItemSet and lays them out either as one vertical stack or, when a column
 * count is set, as rows of columns. It paints them shifted by a vertical scroll offset and routes
 * focus and key input to them. Layout snapshots the items into visibleItems, which paint and
 * moveFocus read, and which getItems returns while the layout is valid. Focus can be deferred
 * until layout, which then gives it to the first selectable item at or after pendingFocus. Focus
 * changes compute a scroll shift that is applied at once or, with smooth scrolling, reached step
 * by step in update.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemList extends Item {
   public ItemSet items;
   /**
    * Snapshot from the last layout. It is null until layout runs, and paint reads it under the
    * items lock.
    */
   public Item[] visibleItems;
   /**
    * While true and the layout is invalid, setFocus only records pendingFocus; layout later
    * focuses the first selectable item from that index.
    */
   public boolean deferFocus;
   public int pendingFocus;
   /**
    * Style returned by the focused item's enter, handed back to that item's leave.
    */
   public Style focusState;
   public Item focusedItem;
   public int focusIndex;
   /**
    * 0 stacks the items, and any other value lays them out in columns. Mode 1 gives every column
    * the widest item's width, mode 2 fits columns to their content, and mode 3 uses preset
    * columnWidths. applyStyle only ever picks 0 or 2.
    */
   private int layoutMode;
   private int columns;
   private int[] columnWidths;
   private int[] rowHeights;
   private int rowCount;
   private boolean scrollable;
   public boolean cycling;
   /**
    * Window edges, inset by padding, that focus changes keep the focused item between.
    */
   public int topLimit;
   public int bottomLimit;
   /**
    * Added to every item's y when painting; scrolling down makes it more negative.
    */
   public int scrollOffset;
   /**
    * Top and left padding plus border and background thickness. It is added when scrolling up to
    * an item outside the first row.
    */
   private int margin;
   public boolean smoothScroll;
   /**
    * With smooth scrolling, update moves scrollOffset toward this value a step at a time.
    */
   public int targetScroll;

   public ItemList(boolean deferFocus) {
      this(null, deferFocus, null, -1, -1);
   }

   public ItemList(boolean deferFocus, Style style) {
      this(null, deferFocus, style, -1, -1);
   }

   public ItemList(String label, boolean deferFocus, Style style, int topLimit, int bottomLimit) {
      super(label, 0, 3, style);
      this.focusIndex = -1;
      this.layoutMode = 0;
      this.cycling = true;
      this.smoothScroll = true;
      this.items = new ItemSet();
      this.deferFocus = deferFocus;
      // Without a style of its own the list takes the default one.
      Style defaultStyle = style != null ? style : ImageLoader.defaultConfig;
      this.setStyle(defaultStyle);
      // The margin is computed here and again in applyStyle, because setStyle runs before these
      // lines and there is no other place that updates it.
      this.margin = defaultStyle.paddingTop + defaultStyle.paddingLeft;
      if (defaultStyle.border != null) {
         this.margin += defaultStyle.border.thickness;
      }

      if (defaultStyle.background != null) {
         this.margin += defaultStyle.background.thickness;
      }

      super.flags |= 256;
      // The default bounds of -1 leave the list unscrollable.
      this.setScrollBounds(topLimit, bottomLimit);
   }

   public void setScrollBounds(int top, int bottom) {
      this.topLimit = top + super.paddingTop;
      this.bottomLimit = bottom - super.paddingBottom;
      // Only a top of -1 turns scrolling off. When off, focus changes move no content, and the
      // arrow keys do not fall back to scrolling.
      this.scrollable = top != -1;
   }

   public void append(Item item) {
      item.bottom = 0;
      item.top = 0;
      // A scrollX of -9999 marks an item with no scroll rectangle of its own, so setFocus uses the
      // item's bounds instead. The zeroed top and bottom make a fresh item count as not yet
      // placed.
      item.scrollX = -9999;
      item.owner = this;
      this.items.add(item);
      // Relayout runs only when the layout was valid, and the flag is cleared first.
      if (super.valid) {
         super.valid = false;
         this.invalidate();
      }

   }

   public void insert(int index, Item item) {
      item.bottom = 0;
      item.top = 0;
      item.scrollX = -9999;
      item.owner = this;
      // Items are added the same way as in append, but at the given position.
      this.items.insert(index, item);
      if (super.valid) {
         super.valid = false;
         this.invalidate();
      }

   }

   /**
    * Positions shift after a removal, so every remaining item's geometry is reset. If the removed
    * item had focus, focus moves to the first selectable item left. If there is none, focus is
    * cleared and deferred so that the next layout picks it up. Removing an item before the focus
    * moves focusIndex down by one. Scrolling goes back to the top.
    */
   public Item removeItem(int index) {
      Item removed = (Item)this.items.remove(index);
      Item[] all = (Item[])this.items.toArray(new Item[this.items.size()]);

      for(int i = 0; i < all.length; ++i) {
         Item item = all[i];
         item.scrollX = -9999;
         item.bottom = 0;
         item.top = 0;
      }

      if (index == this.focusIndex) {
         boolean found = false;

         for(int i = 0; i < all.length; ++i) {
            Item item = all[i];
            if (item.selectable != 0) {
               this.setFocus(i, item);
               found = true;
               break;
            }
         }

         if (!found) {
            this.focusedItem = null;
            this.focusIndex = -1;
            this.deferFocus = true;
         }
      } else if (index < this.focusIndex) {
         --this.focusIndex;
      }

      this.scrollOffset = 0;
      this.targetScroll = 0;
      if (super.valid) {
         super.valid = false;
         this.invalidate();
      }

      return removed;
   }

   public int size() {
      return this.items.size();
   }

   public Item[] getItems() {
      // When valid, the last laid-out snapshot is returned instead of a fresh copy.
      return !super.valid ? (Item[])this.items.toArray(new Item[this.items.size()]) : this.visibleItems;
   }

   /**
    * Leaves the old item with the style its enter returned, or blankConfig when there is none, and
    * enters the new item with the list's style. If the list has been placed, it then copies the
    * item's scroll rectangle, or its bounds, into the list's own scroll fields relative to the
    * list's origin.
    */
   public void setFocus(int index, Item item) {
      if (this.deferFocus && !super.valid) {
         this.pendingFocus = index;
      } else if (index != this.focusIndex || !item.focused) {
         if (this.focusedItem != null) {
            if (this.focusState != null) {
               this.focusedItem.leave(this.focusState);
            } else {
               this.focusedItem.leave(ImageLoader.blankConfig);
            }
         }

         this.focusState = item.enter(super.style);
         // The direction must be read before focusIndex is overwritten.
         boolean forward = index > this.focusIndex;
         this.focusIndex = index;
         this.focusedItem = item;
         // A list whose top equals its bottom has not been placed yet, so there are no positions
         // to scroll to.
         if (super.top != super.bottom) {
            if (item.scrollX != -9999) {
               super.scrollX = item.originX - super.originX + item.scrollX;
               super.scrollWidth = item.scrollWidth;
               super.scrollY = item.originY - super.originY + item.scrollY;
               super.scrollHeight = item.scrollHeight;
            } else {
               super.scrollX = item.left - super.originX;
               super.scrollWidth = item.width;
               super.scrollY = item.top - super.originY;
               super.scrollHeight = item.height;
            }

            if (this.scrollable) {
               // Keep the neighbour in the direction of travel visible as well
               Item neighbour;
               if (forward && index < this.items.size() - 1) {
                  neighbour = (Item)this.items.get(index + 1);
               } else if (!forward && index > 0) {
                  neighbour = (Item)this.items.get(index - 1);
               } else {
                  neighbour = item;
               }

               // Moving forward, the span runs from the item's top to the next item's bottom.
               // Moving back, it runs from the previous item's top to the item's bottom. At either
               // end the neighbour is the item itself.
               int visibleTop = forward ? item.top : neighbour.top;
               int visibleBottom = forward ? neighbour.bottom : item.bottom;
               int shift = 0;
               if (visibleTop != visibleBottom) {
                  // Example: bottomLimit 200 and visibleBottom 260 give a shift of -60. If that
                  // would move the span's top above scrollY, the shift becomes scrollY minus the
                  // top plus 10.
                  if (visibleBottom > this.bottomLimit) {
                     shift = this.bottomLimit - visibleBottom;
                     if (visibleTop + shift < super.scrollY) {
                        shift = super.scrollY - visibleTop + 10;
                     }
                  } else if (visibleTop < this.topLimit) {
                     // Items after the first row scroll down just far enough, plus margin. Index 0
                     // or an item in the first row (index below columns) resets the offset to
                     // zero.
                     if (index != 0 && index >= this.columns) {
                        shift = this.topLimit - visibleTop + this.margin;
                     } else {
                        shift = -this.scrollOffset;
                     }
                  }
               }

               // Without smooth scrolling the shift applies now; otherwise update moves
               // toward targetScroll.
               if (!this.smoothScroll) {
                  this.scrollOffset += shift;
               } else {
                  this.targetScroll = this.scrollOffset + shift;
               }
            }
         }

         // Invalidates the layout, so the next layout re-measures and a deferred setFocus is
         // honoured again.
         super.valid = false;
      }
   }

   /**
    * In grid mode every item is measured against its column width to get row heights; in fit mode
    * wide columns are then narrowed. In stack mode item heights plus rowGap are summed. Deferred
    * focus is applied while measuring, and the item is measured again because entering can change
    * its size.
    */
   public void layout(int firstLineWidth, int lineWidth) {
      Item[] all = (Item[])this.items.toArray(new Item[this.items.size()]);
      this.visibleItems = all;
      // A pending index past the end falls back to the first item.
      if (this.deferFocus && this.pendingFocus >= all.length) {
         this.pendingFocus = 0;
      }

      // A single item is always stacked, whatever the mode.
      if (this.layoutMode != 0 && all.length > 1) {
         boolean fitColumns = this.layoutMode == 2;
         if (this.layoutMode != 3) {
            int columnWidth;
            if (fitColumns) {
               columnWidth = lineWidth - (this.columns - 1) * super.columnGap;
            } else {
               // Fit mode measures each item against the whole line minus gaps to learn its
               // natural width. Mode 1 splits the line equally: 240 wide, 3 columns and a gap of 6
               // give (240-12)/3 = 76.
               columnWidth = (lineWidth - (this.columns - 1) * super.columnGap) / this.columns;
            }

            this.columnWidths = new int[this.columns];

            for(int i = 0; i < this.columns; ++i) {
               this.columnWidths[i] = columnWidth;
            }
         } else {
            // A column width of -1 takes the space the other columns leave
            int fixedWidth = 0;
            int flexColumn = -1;

            for(int i = 0; i < this.columns; ++i) {
               // Mode 3 needs columnWidths already sized to the column count. Only the last column
               // marked -1 gets the remainder.
               int columnWidth = this.columnWidths[i];
               if (columnWidth == -1) {
                  flexColumn = i;
               } else {
                  fixedWidth += columnWidth;
               }
            }

            if (flexColumn != -1) {
               this.columnWidths[flexColumn] = lineWidth - fixedWidth;
            }
         }

         // A partial last row counts as a row.
         this.rowCount = (all.length + this.columns - 1) / this.columns;
         this.rowHeights = new int[this.rowCount];
         int rowHeight = 0;
         int column = 0;
         int row = 0;
         int[] widestInColumn = null;
         if (fitColumns) {
            widestInColumn = new int[this.columns];
         }

         int widest = 0;
         int totalHeight = 0;

         for(int i = 0; i < all.length; ++i) {
            Item item = all[i];
            int columnWidth = this.columnWidths[column];
            int itemWidth = item.measureWidth(columnWidth, columnWidth);
            int itemHeight = item.measureHeight(columnWidth, columnWidth);
            if (this.deferFocus && i >= this.pendingFocus && item.selectable != 0) {
               this.deferFocus = false;
               this.setFocus(i, item);
               itemHeight = item.measureHeight(columnWidth, columnWidth);
               itemWidth = item.measureWidth(columnWidth, columnWidth);
            }

            if (itemHeight > rowHeight) {
               rowHeight = itemHeight;
            }

            if (fitColumns && itemWidth > widestInColumn[column]) {
               widestInColumn[column] = itemWidth;
            }

            if (itemWidth > widest) {
               widest = itemWidth;
            }

            ++column;
            // A row's height is recorded when it fills, a trailing partial row's after the loop.
            if (column == this.columns) {
               column = 0;
               this.rowHeights[row] = rowHeight;
               totalHeight += rowHeight + super.rowGap;
               rowHeight = 0;
               ++row;
            }
         }

         if (column != 0) {
            this.rowHeights[row] = rowHeight;
            totalHeight += rowHeight + super.rowGap;
         }

         if (fitColumns) {
            int available = lineWidth - (this.columns - 1) * super.columnGap;
            int share = available / this.columns;
            int narrowWidth = 0;
            int wideColumns = this.columns;
            int neededWidth = 0;

            // Columns whose widest item fits an equal share count as narrow. If all the natural
            // widths together fit, they are used unchanged. Example: available 228, 3 columns,
            // share 76, widths 50, 120 and 70. The narrow width is 120, one column is wide, and
            // 240 > 228, so the wide column gets (228-120)/1 = 108.
            for(int i = 0; i < widestInColumn.length; ++i) {
               int columnWidth = widestInColumn[i];
               if (columnWidth <= share) {
                  narrowWidth += columnWidth;
                  --wideColumns;
               }

               neededWidth += columnWidth;
            }

            if (neededWidth <= available) {
               this.columnWidths = widestInColumn;
            } else {
               // Narrow columns keep their width, the wide ones share the rest
               int wideWidth = (available - narrowWidth) / wideColumns;
               int[] fittedWidths = new int[this.columns];
               totalHeight = 0;
               int fitColumn = 0;
               int fitRow = 0;
               int fitRowHeight = 0;

               for(int i = 0; i < all.length; ++i) {
                  Item item = all[i];
                  // Width and height come from the first pass, so an item that already fits keeps
                  // its size without being measured again.
                  int itemWidth = item.width;
                  int itemHeight = item.height;
                  if (widestInColumn[fitColumn] <= share) {
                     fittedWidths[fitColumn] = widestInColumn[fitColumn];
                  } else {
                     if (itemWidth > wideWidth) {
                        // Clearing valid makes the item re-measure at the narrower width. Wrapping
                        // can make it taller, which is why row heights are rebuilt in this pass.
                        item.valid = false;
                        itemWidth = item.measureWidth(wideWidth, wideWidth);
                        itemHeight = item.measureHeight(wideWidth, wideWidth);
                     }

                     if (itemWidth > fittedWidths[fitColumn]) {
                        fittedWidths[fitColumn] = itemWidth;
                     }
                  }

                  if (itemHeight > fitRowHeight) {
                     fitRowHeight = itemHeight;
                  }

                  ++fitColumn;
                  if (fitColumn == this.columns) {
                     fitColumn = 0;
                     this.rowHeights[fitRow] = fitRowHeight;
                     totalHeight += fitRowHeight + super.rowGap;
                     fitRowHeight = 0;
                     ++fitRow;
                  }
               }

               if (fitColumn != 0) {
                  this.rowHeights[fitRow] = fitRowHeight;
                  totalHeight += fitRowHeight + super.rowGap;
               }

               this.columnWidths = fittedWidths;
            }
         } else if (this.layoutMode == 1 && !super.fixedColumns) {
            for(int i = 0; i < this.columnWidths.length; ++i) {
               this.columnWidths[i] = widest;
            }
         }

         int totalWidth = 0;

         // A gap is counted after every column, including the last.
         for(int i = 0; i < this.columnWidths.length; ++i) {
            totalWidth += this.columnWidths[i] + super.columnGap;
         }

         super.contentWidth = totalWidth;
         super.contentHeight = totalHeight;
      } else {
         int widest = 0;
         int totalHeight = 0;
         boolean anySelectable = false;

         for(int i = 0; i < all.length; ++i) {
            Item item = all[i];
            int itemWidth = item.measureWidth(firstLineWidth, lineWidth);
            int itemHeight = item.measureHeight(firstLineWidth, lineWidth);
            if (item.selectable != 0) {
               anySelectable = true;
            }

            if (this.deferFocus && i >= this.pendingFocus && item.selectable != 0) {
               this.deferFocus = false;
               this.setFocus(i, item);
               itemHeight = item.measureHeight(firstLineWidth, lineWidth);
               itemWidth = item.measureWidth(firstLineWidth, lineWidth);
            }

            if (itemWidth > widest) {
               widest = itemWidth;
            }

            totalHeight += itemHeight + super.rowGap;
         }

         // The list is selectable only when at least one child is.
         if (!anySelectable) {
            super.selectable = 0;
         } else {
            super.selectable = 3;
         }

         super.contentHeight = totalHeight;
         super.contentWidth = widest;
      }

   }

   /**
    * Items are painted at their row positions shifted by scrollOffset. The focused item is only
    * measured in the loop and is drawn after all the others. Layout must have run first, because
    * visibleItems and rowHeights come from it.
    */
   public void paint(int x, int y, int left, int right, Graphics g) {
      int itemY = y + this.scrollOffset;
      Item[] all;
      synchronized(this.items) {
         all = this.visibleItems;
      }

      int focusX = x;
      int focusY = 0;
      int focusRight = right;
      if (this.layoutMode != 0 && all.length != 1) {
         int itemX = left;
         int column = 0;
         int row = 0;

         for(int i = 0; i < all.length; ++i) {
            Item item = all[i];
            int columnWidth = this.columnWidths[column];
            if (i == this.focusIndex) {
               focusY = itemY;
               focusX = itemX;
               focusRight = itemX + columnWidth;
               // Measuring now keeps the focused item's height current for the late paint.
               item.measureHeight(columnWidth, columnWidth);
            } else {
               item.paint(itemX, itemY, itemX, itemX + columnWidth, g);
            }

            itemX += columnWidth + super.columnGap;
            ++column;
            if (column == this.columns) {
               column = 0;
               itemY += this.rowHeights[row] + super.rowGap;
               itemX = left;
               ++row;
            }
         }
      } else {
         if (!super.fillHeight && !super.fillWidth) {
            // Unless the list fills its area, items are bounded by the content width rather than
            // the full right edge.
            right = left + super.contentWidth;
         }

         for(int i = 0; i < all.length; ++i) {
            Item item = all[i];
            if (i == this.focusIndex) {
               focusY = itemY;
               item.measureHeight(right - x, right - left);
            } else {
               item.paint(x, itemY, left, right, g);
            }

            // Each stacked row advances by the item's height from its latest measure.
            itemY += item.height + super.rowGap;
         }
      }

      // The focused item is painted last so it stays on top
      if (this.focusedItem != null) {
         this.focusedItem.paint(focusX, focusY, focusX, focusRight, g);
      }

   }

   /**
    * The focused child gets the key first. If it consumes the key and has its own scroll
    * rectangle, the list scrolls so that the rectangle stays between the limits. Otherwise the
    * direction keys move focus, and when no item can take focus the list scrolls by 10 pixels.
    */
   public boolean handleKey(int keyCode, int action) {
      if (this.items.size() == 0) {
         return false;
      } else {
         if (this.focusedItem != null) {
            Item focused = this.focusedItem;
            if (focused.handleKey(keyCode, action)) {
               if (this.scrollable && focused.scrollX != -9999) {
                  if (focused.originY + focused.scrollY + focused.scrollHeight > this.bottomLimit) {
                     if (!this.smoothScroll) {
                        this.scrollOffset -= focused.originY + focused.scrollY + focused.scrollHeight - this.bottomLimit;
                     } else {
                        this.targetScroll -= focused.originY + focused.scrollY + focused.scrollHeight - this.bottomLimit;
                     }
                  } else if (focused.originY + focused.scrollY < this.topLimit) {
                     if (!this.smoothScroll) {
                        this.scrollOffset += this.topLimit - (focused.originY + focused.scrollY);
                     } else {
                        this.targetScroll += this.topLimit - (focused.originY + focused.scrollY);
                     }
                  }
               }

               return true;
            }
         }

         boolean handled = false;
         // Without smooth scrolling the offset itself is where scrolling goes on from.
         if (!this.smoothScroll) {
            this.targetScroll = this.scrollOffset;
         }
         // Right/down and left/up game actions, unless they came from the number keys 6, 8, 4 and 2
         if (action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6 || action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            // In a grid, moving down skips columns-1 items and the single step adds one more, so
            // focus lands in the same column of the next row. With 3 columns, focus 1 goes to 4.
            // This is tried only when a row below exists.
            if (action == Canvas.DOWN && this.layoutMode != 0 && this.focusIndex / this.columns < this.rowCount - 1) {
               handled = this.moveFocus(true, this.columns - 1);
            }

            if (!handled) {
               handled = this.moveFocus(true, 0);
            }

            // Scrolling down continues only while the list's bottom, after the offset, lies below
            // bottomLimit.
            if (!handled && this.scrollable && super.bottom + this.targetScroll > this.bottomLimit) {
               this.targetScroll -= 10;
               if (!this.smoothScroll) {
                  this.scrollOffset = this.targetScroll;
               }
               handled = true;
            }
         } else if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            if (action == Canvas.UP && this.layoutMode != 0 && this.focusIndex / this.columns > 0) {
               handled = this.moveFocus(false, -(this.columns - 1));
            }

            if (!handled) {
               handled = this.moveFocus(false, 0);
            }

            // Scrolling up stops at offset zero.
            if (!handled && this.scrollable && this.targetScroll < 0) {
               this.targetScroll += 10;
               if (this.targetScroll > 0) {
                  this.targetScroll = 0;
               }

               if (!this.smoothScroll) {
                  this.scrollOffset = this.targetScroll;
               }
               handled = true;
            }
         }

         return handled;
      }
   }

   /**
    * Starts at focusIndex plus skip and steps one item at a time in the given direction until it
    * reaches a selectable item. Returns true only when focus moves to a different item.
    */
   private boolean moveFocus(boolean forward, int skip) {
      if (this.visibleItems == null) {
         return false;
      } else {
         int index = this.focusIndex + skip;
         // The start is clamped so that a forward step lands on the last item.
         if (index > this.visibleItems.length) {
            index = this.visibleItems.length - 2;
         }

         // A negative start moving backward becomes 1, so the first step lands on item 0.
         if (index < 0 && !forward) {
            index = 1;
         }

         Item item = null;
         // Wrapping around is only allowed once the list is scrolled to its end
         boolean wrap = this.scrollable && this.cycling;
         if (wrap) {
            if (!this.smoothScroll) {
               if (forward) {
                  // A forward wrap needs the height plus offset to end at or above bottomLimit. A
                  // backward wrap needs the offset to be zero.
                  wrap = this.scrollOffset + super.height <= this.bottomLimit;
               } else {
                  wrap = this.scrollOffset == 0;
               }
            } else if (forward) {
               wrap = this.targetScroll + super.height <= this.bottomLimit;
            } else {
               wrap = this.targetScroll == 0;
            }
         }

         do {
            if (forward) {
               ++index;
               if (index >= this.visibleItems.length) {
                  if (!wrap) {
                     break;
                  }

                  // Clearing wrap on first use means a pass that finds nothing selectable stops at
                  // the far end instead of looping.
                  wrap = false;
                  index = 0;
               }
            } else if (--index < 0) {
               if (!wrap) {
                  break;
               }

               wrap = false;
               index = this.visibleItems.length - 1;
            }

            item = this.visibleItems[index];
         } while(item.selectable == 0);

         // After a break the last item visited may not be selectable, so it is checked again here.
         if (item != null && item.selectable != 0 && item != this.focusedItem) {
            this.setFocus(index, item);
            return true;
         }

         return false;
      }
   }

   public void setStyle(Style style) {
      this.applyStyle(style, false);
   }

   /**
    * When reset is true, the scroller state is cleared as well. The mode returns to stacking
    * unless style integer 4 gives a column count, which selects fit mode. Integer 85 equal to 1
    * turns smooth scrolling on, and any other value turns it off; when it is absent the setting
    * stays as it was.
    */
   public void applyStyle(Style style, boolean reset) {
      super.setStyle(style);
      if (reset) {
         super.scroller = null;
         super.scrollState = null;
         super.scrollStart = 0;
      }

      this.margin = super.style.paddingTop + super.style.paddingLeft;
      if (super.style.border != null) {
         this.margin += super.style.border.thickness;
      }

      if (super.style.background != null) {
         this.margin += super.style.background.thickness;
      }

      this.layoutMode = 0;
      Integer columnCount = style.getInteger(4);
      if (columnCount != null) {
         this.columns = columnCount.intValue();
         this.layoutMode = 2;
      }

      Integer smooth = style.getInteger(85);
      if (smooth != null) {
         this.smoothScroll = smooth.intValue() == 1;
      }

   }

   /**
    * With no items, or with no selectable child, the list enters like a plain item. Otherwise
    * focus goes to the current index, or to the first selectable child, and that child's
    * focusStyle is returned. If the child has no screen of its own, the list attaches itself to
    * its panel.
    */
   public Style enter(Style previous) {
      if (this.items.size() == 0) {
         return super.enter(super.style);
      } else {
         if (super.style != null) {
            previous = super.style;
         }

         super.focused = true;
         Item item;
         if (this.focusIndex == -1) {
            Item[] all = this.getItems();

            for(int i = 0; i < all.length; ++i) {
               if (all[i].selectable != 0) {
                  this.focusIndex = i;
                  break;
               }
            }

            if (this.focusIndex == -1) {
               return super.enter(super.style);
            }
         }

         item = (Item)this.items.get(this.focusIndex);
         this.setFocus(this.focusIndex, item);
         if (item.screen == null && super.screen != null) {
            Panel panel = this.getScreen();
            if (panel != null) {
               panel.attachItem(this);
            }
         }

         return item.focusStyle;
      }
   }

   /**
    * The focused child leaves with the style its enter returned. focusIndex is kept, so the next
    * enter restores the same child.
    */
   public void leave(Style style) {
      if (this.items.size() != 0 && this.focusIndex != -1) {
         super.focused = false;
         Item item = (Item)this.items.get(this.focusIndex);
         item.leave(this.focusState);
         super.focused = false;
         if (item.screen == null && super.screen != null) {
            Panel panel = this.getScreen();
            if (panel != null) {
               panel.detachItem(this);
            }
         }
      } else {
         super.leave(style);
      }

   }

   public boolean update() {
      boolean changed = false;
      if (this.smoothScroll && this.targetScroll != this.scrollOffset) {
         // Move a third of the remaining distance, at least one pixel
         int step = (this.targetScroll - this.scrollOffset) / 3 + (this.targetScroll > this.scrollOffset ? 1 : -1);
         this.scrollOffset += step;
         // The clamp keeps a step from ending past the target.
         if (step > 0 && this.scrollOffset > this.targetScroll) {
            this.scrollOffset = this.targetScroll;
         } else if (step < 0 && this.scrollOffset < this.targetScroll) {
            this.scrollOffset = this.targetScroll;
         }

         changed = true;
      }

      if (super.scroller != null) {
         changed |= super.scroller.update();
      }

      // With nothing focused, only the list's own scrolling counts.
      return this.focusedItem != null ? changed | this.focusedItem.update() : changed;
   }

   /**
    * Children are taken from the layout snapshot while the layout is valid, and from a fresh copy
    * otherwise.
    */
   public void start() {
      Item[] all = this.getItems();

      for(int i = 0; i < all.length; ++i) {
         all[i].start();
      }

   }

   public void stop() {
      Item[] all = this.getItems();

      for(int i = 0; i < all.length; ++i) {
         all[i].stop();
      }

   }
}
