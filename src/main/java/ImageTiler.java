/*
 * Paints a background into a rectangle: an optional solid fill, then an image loaded on the first
 * paint and tiled. Layout 1 tiles a grid, layout 2 a single row, and any other value a single
 * column. Cell size is the image size plus the gaps. The tile count is how many whole cells fit,
 * plus one more when repeat is set and the tiles fall short. The align flags place the tile block
 * inside the rectangle.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTiler extends BaseComponent {
   private Image image;
   private final int color;
   private final int layout;
   private boolean loaded;
   private String source;
   private final int align;
   private final int gapX;
   private final int gapY;
   private final boolean repeat;

   public ImageTiler(int color, String source, int layout, int align, int gapX, int gapY, boolean repeat) {
      this.gapX = gapX;
      this.gapY = gapY;
      this.color = color;
      this.source = source;
      this.layout = layout;
      this.align = align;
      this.repeat = repeat;
   }

   public void draw(int x, int y, int width, int height, Graphics g) {
      // The image is loaded lazily on the first paint
      if (!this.loaded) {
         try {
            this.image = ImageLoader.loadImage(this.source, this, false);
         } catch (IOException e) {
            ;
         }
         // Setting loaded even after a failed load means the load is never retried; image stays
         // null and only the fill is painted.
         this.source = null;
         this.loaded = true;
      }

      // A colour of -1 means no fill. The filled rectangle is one pixel wider and taller than
      // width and height.
      if (this.color != -1) {
         g.setColor(this.color);
         g.fillRect(x, y, width + 1, height + 1);
      }

      if (this.image != null) {
         int cellWidth = this.image.getWidth() + this.gapX;
         int cellHeight = this.image.getHeight() + this.gapY;
         // The gap after the last cell is not needed, so it is added back before dividing.
         // Example: image 10 wide, gapX 2, width 35 gives cellWidth 12 and (35+2)/12-1 = 2, so
         // three columns with tiledWidth 12-2+24 = 34. Since 34 < 35, repeat adds a fourth column
         // and tiledWidth becomes 46.
         int lastColumn = (width + this.gapX) / cellWidth - 1;
         // At least one tile is drawn even when the area is narrower than one image.
         if (lastColumn < 0) {
            lastColumn = 0;
         }

         int tiledWidth = cellWidth - this.gapX + lastColumn * cellWidth;
         if (tiledWidth < width && this.repeat) {
            ++lastColumn;
            tiledWidth += cellWidth;
         }

         int lastRow = (height + this.gapY) / cellHeight - 1;
         if (lastRow < 0) {
            lastRow = 0;
         }

         int tiledHeight = cellHeight - this.gapY + lastRow * cellHeight;
         if (tiledHeight < height && this.repeat) {
            ++lastRow;
            tiledHeight += cellHeight;
         }

         if (this.layout == 1) {
            if ((this.align & Graphics.VCENTER) == Graphics.VCENTER) {
               // With repeat the block can be larger than the area, making the offset negative, so
               // centred tiles spill evenly past both edges.
               y += (height - tiledHeight) / 2;
            } else if ((this.align & Graphics.BOTTOM) == Graphics.BOTTOM) {
               y += height - tiledHeight;
            }

            if ((this.align & Graphics.HCENTER) == Graphics.HCENTER) {
               x += (width - tiledWidth) / 2;
            } else if ((this.align & Graphics.RIGHT) == Graphics.RIGHT) {
               x += width - tiledWidth;
            }

            int drawX = x;
            int drawY = y;

            for(int row = 0; row <= lastRow; ++row) {
               for(int column = 0; column <= lastColumn; ++column) {
                  // Each cell is placed by its top-left corner.
                  g.drawImage(this.image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                  drawX += cellWidth;
               }

               drawY += cellHeight;
               drawX = x;
            }
         } else if (this.layout == 2) {
            if ((this.align & Graphics.HCENTER) == Graphics.HCENTER) {
               // In row mode drawImage is given align as its anchor. The shift therefore adds half
               // of one image width, or the whole width, so that the anchor point lands on the
               // intended tile position.
               x += (width - tiledWidth) / 2 + (cellWidth - this.gapX) / 2;
            } else if ((this.align & Graphics.RIGHT) == Graphics.RIGHT) {
               x += width - tiledWidth + (cellWidth - this.gapX);
            }

            if ((this.align & Graphics.VCENTER) == Graphics.VCENTER) {
               // Vertical placement in row mode moves only the anchor line, to the middle or the
               // bottom edge, and leaves the image's anchor to do the rest.
               y += height / 2;
            } else if ((this.align & Graphics.BOTTOM) == Graphics.BOTTOM) {
               y += height;
            }

            for(int column = 0; column <= lastColumn; ++column) {
               g.drawImage(this.image, x, y, this.align);
               x += cellWidth;
            }
         } else {
            if ((this.align & Graphics.HCENTER) == Graphics.HCENTER) {
               // Column mode mirrors row mode. The horizontal anchor line moves, and the vertical
               // shift corrects for the anchor by half or all of one image height.
               x += width / 2;
            } else if ((this.align & Graphics.RIGHT) == Graphics.RIGHT) {
               x += width;
            }

            if ((this.align & Graphics.VCENTER) == Graphics.VCENTER) {
               y += (height - tiledHeight) / 2 + (cellHeight - this.gapY) / 2;
            } else if ((this.align & Graphics.BOTTOM) == Graphics.BOTTOM) {
               y += height - tiledHeight + (cellHeight - this.gapY);
            }

            for(int row = 0; row <= lastRow; ++row) {
               g.drawImage(this.image, x, y, this.align);
               y += cellHeight;
            }
         }
      }

   }
}
