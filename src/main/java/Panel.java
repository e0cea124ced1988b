/*
 * Full-screen canvas base that stacks a title bar, an optional middle widget and subtitle, a
 * content band holding an ItemList menu, an optional footer and a soft-key CommandBar. Setup waits
 * for the first showNotify: it creates and starts the shared RepaintThread if none exists, applies
 * the style, measures the soft keys and fixes viewHeight and the content rectangle. After that,
 * the thread calls update() to animate the parts and repaints on change, and paint draws the
 * layers back to front. Keys go to the soft keys first and then to handleKey. Commands reach the
 * screen's listener through CommandDispatcher.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Panel extends Canvas {
    /**
     * Layout width, fixed at 132 pixels in the constructor rather than read from the canvas.
     */
    public final int width;
    private int height;
    public int contentWidth;
    public int contentHeight;
    /**
     * Height the content, overlay and soft key position are laid out against: the whole canvas in
     * full-screen mode, otherwise fullHeight.
     */
    public int viewHeight;
    /**
     * Canvas height minus the soft key bar, used as viewHeight when full-screen mode is off.
     */
    private int fullHeight;
    public int titleBarHeight;
    public int bottomHeight;
    private BaseComponent backgroundPainter;
    public Style attributes;
    public ItemList menu;
    public Item activeItem;
    public BaseComponent overlay;
    public int contentX;
    public int contentY;
    private CommandDispatcher commandDispatcher;
    /**
     * Item whose commands were last attached; CommandDispatcher routes those commands to it.
     */
    private Item currentOwner;
    private boolean showTitle;
    private boolean initialized;
    public FormItem titleBar;
    private final CommandBar softKeys;
    private Item middleWidget;
    public int titleHeight;
    private Item footer;
    public FormItem subtitle;
    public boolean hasSubtitle;
    public int subtitleHeight;
    private boolean alignCenter;
    private boolean alignBottom;
    private boolean showArrows;
    private boolean showUpArrow;
    private boolean showDownArrow;
    private int arrowColor;
    private int arrowX;
    private int arrowY;
    private int arrowSize;
    /**
     * Time of the last showNotify. hideNotify uses it to ignore a hide that comes within 500 ms of
     * a show.
     */
    private long lastShownTime;

    public Panel(String title, Style style, boolean withMenu) {
        this.showTitle = true;
        // Calls Canvas's own setFullScreenMode, bypassing this class's override, which would also
        // change showTitle and lay out again.
        super.setFullScreenMode(true);
        this.height = this.getHeight();
        this.viewHeight = this.height;
        this.fullHeight = this.viewHeight;
        this.width = 132;
        if(withMenu) {
            this.menu = new ItemList(true);
            this.menu.screen = this;
        }

        this.attributes = style;
        this.commandDispatcher = new CommandDispatcher(this);
        this.softKeys = new CommandBar(this, ImageLoader.menuBarConfig);
        // setTitle builds the title bar and lays out content against the canvas height. initialize
        // lays out again once the soft key height is known.
        this.setTitle(title);
    }

    private void initialize() {
        boolean startThread = false;
        // The thread is created only while the static field is empty, so one thread serves every
        // screen. It is started further down, after layout.
        if(ImageLoader.repaintThread == null) {
            ImageLoader.repaintThread = new RepaintThread();
            startThread = true;
        }

        if(this.attributes != null) {
            this.setAttributes(this.attributes);
        }

        this.bottomHeight = this.softKeys.measure(this.width, this.width);
        // The scroll arrows fit a square as tall as the soft key bar's content plus its padding.
        // The square is centred horizontally and sits just above the bar.
        this.arrowSize = this.softKeys.height + this.softKeys.paddingTop + this.softKeys.paddingBottom;
        this.arrowX = this.width / 2 - this.arrowSize / 2;
        this.arrowY = this.height - this.softKeys.barHeight + 1 - this.arrowSize;
        // Keep the difference between the full and visible height when the soft key bar is taken off.
        int heightDelta = this.fullHeight - this.viewHeight;
        this.fullHeight = this.height - this.bottomHeight;
        this.viewHeight = this.fullHeight - heightDelta;
        if(this.menu != null) {
            this.menu.screen = this;
        }

        this.layoutContent(0, 0, this.width, this.viewHeight);
        if(startThread) {
            ImageLoader.repaintThread.start();
        }

        this.initialized = true;
    }

    public void layoutContent(int x, int y, int availableWidth, int availableHeight) {
        // Content gets what is left between the header (title bar, middle widget and subtitle
        // heights) and the footer. For viewHeight 160 with a 20 px title and a 15 px footer,
        // contentY is 20 and contentHeight is 125. The menu's scroll bounds are set to that band.
        int headerHeight = this.titleBarHeight + this.titleHeight + this.subtitleHeight;
        int top = y + headerHeight;
        int footerHeight = 0;
        if(this.footer != null) {
            footerHeight = this.footer.measure(this.width, this.width);
        }

        int height = availableHeight - (headerHeight + footerHeight);
        this.contentX = x;
        this.contentY = top;
        this.contentWidth = availableWidth;
        this.contentHeight = height;
        if(this.menu != null) {
            this.menu.setScrollBounds(top, top + height);
        }

    }

    public void showNotify() {
        try {
            // Setup runs on the first show only; the initialized flag keeps later shows from
            // repeating it.
            if(!this.initialized) {
                this.initialize();
            }

            // Marks this as the screen the repaint thread updates, and gives each item this screen
            // before starting it.
            ImageLoader.currentScreen = this;
            Item[] items = this.getItems();

            for(int i = 0; i < items.length; ++i) {
                Item item = items[i];
                item.screen = this;
                item.start();
            }

            if(this.menu != null) {
                this.menu.start();
            }

            // Parts still invalid are laid out at the panel width. Any exception here is
            // swallowed, so lastShownTime is still recorded.
            super.setFullScreenMode(true);
            int layoutWidth = this.width;
            if(!this.softKeys.valid) {
                this.softKeys.validate(layoutWidth, layoutWidth);
            }

            if(this.menu != null && !this.menu.valid) {
                this.menu.validate(layoutWidth, layoutWidth);
            }

            if(this.activeItem != null && !this.activeItem.valid) {
                this.activeItem.validate(layoutWidth, layoutWidth);
            }

            if(this.titleBar != null && !this.titleBar.valid) {
                this.titleBar.validate(layoutWidth, layoutWidth);
            }

            if(this.footer != null && !this.footer.valid) {
                this.footer.validate(layoutWidth, layoutWidth);
            }
        } catch (Exception e) {
        }

        this.lastShownTime = System.currentTimeMillis();
    }

    public void hideNotify() {
        // A hide within 500 ms of the last show is ignored, which leaves the items running and
        // this screen current.
        if(System.currentTimeMillis() - this.lastShownTime < 500L) {
            return;
        }

        // currentScreen is cleared only if it still points here, so a screen shown in the meantime
        // stays current.
        if(ImageLoader.currentScreen == this) {
            ImageLoader.currentScreen = null;
        }

        Item[] items = this.getItems();

        for(int i = 0; i < items.length; ++i) {
            items[i].stop();
        }

        if(this.menu != null) {
            this.menu.stop();
        }

    }

    public void setAttributes(Style style) {
        this.attributes = style;
        this.backgroundPainter = style.background;
        this.overlay = style.border;
        if(this.menu != null) {
            this.menu.applyStyle(style, true);
        }

        // With style bits 16 and 32 both set, a short menu is centred vertically. Bit 32 alone
        // puts it at the bottom, and anything else leaves it at the top.
        this.alignCenter = (style.styleFlags & 48) == 48;
        this.alignBottom = !this.alignCenter && (style.styleFlags & 32) == 32;
    }

    public boolean update() {
        // Before the first showNotify nothing is laid out, so the thread gets false and does not
        // repaint.
        if(!this.initialized) {
            return false;
        } else {
            try {
                boolean changed = false;
                if(this.backgroundPainter != null) {
                    changed = this.backgroundPainter.animate();
                }

                // Uses |= rather than || so every part gets its update call even after an earlier
                // one has reported a change.
                changed |= this.softKeys.update();
                if(this.menu != null) {
                    changed |= this.menu.update();
                }

                if(this.activeItem != null) {
                    changed |= this.activeItem.update();
                }

                if(this.titleBar != null) {
                    changed |= this.titleBar.update();
                }

                if(this.footer != null) {
                    changed |= this.footer.update();
                }

                return changed;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void paint(Graphics graphics) {
        // Layers are painted back to front: background (plain white if none), title bar, middle
        // widget, subtitle, clipped content, footer, overlay, soft keys and arrows.
        if(this.backgroundPainter != null) {
            this.backgroundPainter.draw(0, 0, this.width, this.height, graphics);
        } else {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, this.width, this.height);
        }

        int top = 0;
        // The title bar is drawn only when full-screen mode is off, but layoutContent reserves its
        // height above the content either way.
        if(this.titleBar != null && this.showTitle) {
            this.titleBar.paint(0, 0, 0, this.width, graphics);
            top = this.titleBarHeight;
        }

        if(this.middleWidget != null) {
            this.middleWidget.paint(0, top, 0, this.width, graphics);
            top += this.titleHeight;
        }

        if(this.hasSubtitle) {
            this.subtitle.paint(0, top, 0, this.width, graphics);
            top += this.subtitleHeight;
        }

        // Content is clipped to the band from the header down to viewHeight, so the list cannot
        // paint over the header or the soft keys. The full clip is restored before the footer is
        // drawn.
        graphics.setClip(0, top, this.width, this.viewHeight - top);
        this.paintContent(graphics);
        graphics.setClip(0, 0, this.width, this.height);
        if(this.footer != null) {
            this.footer.paint(0, this.contentY + this.contentHeight, 0, this.width, graphics);
        }

        if(this.overlay != null) {
            this.overlay.draw(0, 0, this.width, this.viewHeight, graphics);
        }

        this.softKeys.paint(0, this.viewHeight, 0, this.width, graphics);
        // While the soft key menu is open, the arrows follow that menu's scroll state instead of
        // the content list's.
        if(this.softKeys.menuOpen) {
            this.showArrows = this.softKeys.showArrows;
            this.showUpArrow = this.softKeys.canScrollUp;
            this.showDownArrow = this.softKeys.canScrollDown;
        }

        if(this.showArrows) {
            graphics.setColor(this.arrowColor);
            int x = this.arrowX;
            int y = this.arrowY;
            int size = this.arrowSize;
            int half = size / 2;
            // The up arrow's base is one pixel above the middle of the square and the down arrow's
            // one pixel below, leaving a gap. With arrowSize 12, the up triangle spans rows y..y+5
            // and the down one y+7..y+12.
            if(this.showUpArrow) {
                graphics.fillTriangle(x, y + half - 1, x + size, y + half - 1, x + half, y);
            }

            if(this.showDownArrow) {
                graphics.fillTriangle(x, y + half + 1, x + size, y + half + 1, x + half, y + size);
            }
        }

    }

    public void paintContent(Graphics graphics) {
        int y = this.contentY;
        int x = this.contentX;
        int height = this.contentHeight;
        int width = this.contentWidth;
        // Measures the menu's full height against the content width; menu must be non-null here. A
        // list taller than the band shows scroll arrows, while a shorter one may be centred or
        // moved to the bottom.
        int listHeight = this.menu.measure(width, width);
        this.showArrows = false;
        if(listHeight > height) {
            this.showArrows = true;
            this.showUpArrow = this.menu.scrollOffset != 0;
            this.showDownArrow = this.menu.scrollOffset + listHeight > height;
        } else if(this.alignCenter) {
            y += (height - listHeight) / 2;
        } else if(this.alignBottom) {
            y += height - listHeight;
        }

        this.menu.paint(x, y, x, x + width, graphics);
    }

    public String getTitle() {
        return this.titleBar == null?null:this.titleBar.getText();
    }

    public void setTitle(String title) {
        this.setTitleAndAttributes(title, null);
    }

    public void setTitleAndAttributes(String title, Style style) {
        if(title != null) {
            // A new title bar is built on each call, so a style applied to an earlier bar is not
            // carried over. A null title removes the bar and its height.
            this.titleBar = new FormItem(null, title, ImageLoader.tiledTabConfig);

            this.titleBar.screen = this;
            if (style != null) {
                this.titleBar.applyStyle(style);
            }
            this.titleBarHeight = this.titleBar.measure(this.width, this.width);
        } else {
            this.titleBar = null;
            this.titleBarHeight = 0;
        }

        // Lays out again for the new header height, and repaints only once the screen is set up
        // and visible.
        this.layoutContent(0, 0, this.width, this.viewHeight);
        if(this.initialized && this.isShown()) {
            this.repaint();
        }

    }

    public synchronized void keyPressed(int keyCode) {
        try {
            // Soft keys see every key first. If they consume it, or while they are blocking, the
            // panel's own handling is skipped.
            if(this.softKeys.handleKey(keyCode, 0)) {
                this.repaint();
                return;
            }

            if(this.softKeys.blocking) {
                return;
            }

            // The raw key is mapped to a game action for handleKey. Any exception is printed and
            // the key is dropped.
            int gameAction = this.getGameAction(keyCode);

            if(this.handleKey(keyCode, gameAction)) {
                this.repaint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void keyRepeated(int keyCode) {
        // Held keys repeat as presses, so their action continues while the key is held.
        this.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Subclasses return the items to start on show and stop on hide; the base panel has none.
     */
    public Item[] getItems() {
        return new Item[0];
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // Default key handling goes to the menu, so it requires menu to be non-null.
        return this.menu.handleKey(keyCode, gameAction);
    }

    /**
     * Overrides Canvas's method without passing the listener on, so commands reach it only through
     * CommandDispatcher.
     */
    public void setCommandListener(CommandListener listener) {
        this.commandDispatcher.listener = listener;
    }

    public void addCommand(Command command) {
        this.softKeys.addCommand(command);
        if(this.isShown()) {
            this.repaint();
        }

    }

    public void removeCommand(Command command) {
        this.softKeys.removeCommand(command);
        if(this.isShown()) {
            this.repaint();
        }

    }

    public void attachItem(Item item) {
        // Only one owner is kept. Commands of an earlier owner stay on the bar until detachItem is
        // called for it.
        this.currentOwner = item;
        // Each of the item's commands is added to the soft key bar. If the item has none, only the
        // owner changes.
        if(item.commands != null) {
            Command[] commands = (Command[])item.commands.toArray(new Command[item.commands.size()]);

            for(int i = 0; i < commands.length; ++i) {
                Command command = commands[i];
                this.softKeys.addCommand(command);
            }
        }

        if(this.isShown()) {
            this.repaint();
        }

    }

    public void detachItem(Item item) {
        if(item.commands != null) {
            // Removes the given item's commands and clears the owner, even when a different item
            // is the current owner.
            Command[] commands = (Command[])item.commands.toArray(new Command[item.commands.size()]);

            for(int i = 0; i < commands.length; ++i) {
                Command command = commands[i];
                this.softKeys.removeCommand(command);
            }
        }

        this.currentOwner = null;
        if(this.isShown()) {
            this.repaint();
        }

    }

    public void dispatchCommand(Command command) {
        // Exceptions thrown while handling the command are swallowed.
        if(this.commandDispatcher != null) {
            try {
                this.commandDispatcher.commandAction(command, this);
            } catch (Exception e) {
            }
        }

    }

    public void setFullScreenMode(boolean fullScreen) {
        // Replaces Canvas's method. It hides the title bar and uses the whole canvas height when
        // fullScreen is true, and shows the title with content above the soft keys when it is
        // false.
        this.showTitle = !fullScreen;
        if(fullScreen) {
            this.viewHeight = this.height;
        } else {
            this.viewHeight = this.fullHeight;
        }

        this.layoutContent(0, 0, this.width, this.viewHeight);
        this.repaint();
    }

    public void sizeChanged(int newWidth, int newHeight) {
        // Ignored until initialize has run. Afterwards the visible height again leaves room for
        // the soft key bar, and fullHeight follows it, so turning full-screen mode off later uses
        // the new size.
        if(this.initialized) {
            this.height = newHeight;
            this.viewHeight = newHeight - this.bottomHeight;
            this.fullHeight = this.viewHeight;
            this.arrowY = newHeight - this.arrowSize - 1;
            this.layoutContent(0, 0, this.width, this.viewHeight);
        }

    }

    public Item getMenuItem() {
        // Returns the list's focused item, or null when the panel has no menu.
        return this.menu != null?this.menu.focusedItem:null;
    }

    private static class CommandDispatcher implements CommandListener {
        public CommandListener listener;
        private final Panel owner;

        CommandDispatcher(Panel owner) {
            this.owner = owner;
        }

        // Commands of the attached item go to that item first, everything else to the screen's listener.
        public void commandAction(Command command, Displayable displayable) {
            Item item = this.owner.currentOwner;
            if(item != null && item.itemCommandListener != null && item.commands != null && item.commands.contains(command)) {
                item.itemCommandListener.handleCommand(command, item);
            } else if(this.listener != null) {
                this.listener.commandAction(command, displayable);
            }

        }
    }
}
