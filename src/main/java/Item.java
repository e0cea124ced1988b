import javax.microedition.lcdui.Graphics;

/**
 * Base of every on-screen item of the toolkit. Its style gives the padding, gaps, alignment
 * (MIDP layout bits: 3 centre, 2 right, 0x800 expand), background and border; style key 1 holds
 * the style the item takes while it has the focus. The style is applied on the first layout, once
 * the subclass is fully built. Sizes are measured by validate: layout runs measureContent and adds
 * the padding. Positions are kept from the last paint.
 */
public class Item {
    public Style style;
    public int flags;
    public int layoutFlags;
    public int selectable;
    public boolean focused;
    public boolean valid;
    private boolean styled;
    private int validFirstWidth;
    private int validWidth;

    public Item owner;
    public Panel screen;
    public Panel current;
    public ItemSet commands;
    public CommandHandler itemCommandListener;

    public int width;
    public int height;
    public int contentWidth;
    public int contentHeight;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int minWidth;
    public int minHeight;
    public int rowGap;
    public int columnGap;
    public int lineSpacing;
    public boolean centered;
    public boolean rightAligned;
    public boolean fillWidth;
    public boolean fillHeight;
    public boolean fixedColumns;

    public int left;
    public int top;
    public int bottom;
    public int originX;
    public int originY;
    public int scrollX;
    public int scrollY;
    public int scrollWidth;
    public int scrollHeight;
    public Item scroller;
    public Object scrollState;
    public int scrollStart;
    public Style focusStyle;

    public Item(String label, int layoutFlags, int selectable, Style style) {
        this.layoutFlags = layoutFlags;
        this.selectable = selectable;
        this.style = style;
    }

    public void applyStyle(Style style) {
        // Marks the style as applied, so validate does not later put the constructor's style back
        // over this one.
        this.styled = true;
        this.style = style;
        this.valid = false;
        this.paddingLeft = style.paddingLeft;
        this.paddingRight = style.paddingRight;
        this.paddingTop = style.paddingTop;
        this.paddingBottom = style.paddingBottom;
        this.minWidth = style.minWidth;
        this.minHeight = style.minHeight;
        this.columnGap = style.gapX;
        this.rowGap = style.gapY;
        // Line spacing and rowGap both take the style's vertical gap.
        this.lineSpacing = style.gapY;
        // The style's flags replace the layout flags given to the constructor.
        this.layoutFlags = style.styleFlags;
        // Both low bits set means centre; bit value 2 alone means right; 1 alone sets neither
        // flag.
        this.centered = (layoutFlags & 3) == 3;
        this.rightAligned = (layoutFlags & 3) == 2;
        this.fillWidth = (layoutFlags & 0x800) != 0;
        this.fillHeight = (layoutFlags & 0x2000) != 0;
    }

    public void setStyle(Style style) {
        applyStyle(style);
    }

    /**
     * Takes the focus: the item's own focus style, else the one its container offers under key 1.
     * Returns the style to give back on leave.
     */
    public Style enter(Style containerStyle) {
        focused = true;
        // Keeps the unfocused style so that leave can restore it.
        focusStyle = style;
        Style focus = style == null ? null : (Style) style.getObject(1);
        if (focus == null && containerStyle != null) {
            focus = (Style) containerStyle.getObject(1);
        }
        if (focus != null) {
            applyStyle(focus);
        }
        return focusStyle;
    }

    public void leave(Style style) {
        focused = false;
        // Skips reapplying a style the item already has, which keeps its layout valid.
        if (style != null && style != this.style) {
            applyStyle(style);
        }
    }

    public void invalidate() {
        valid = false;
        // Invalidation climbs through every owner, so each container lays out again when a child
        // changes.
        if (owner != null) {
            owner.invalidate();
        }
    }

    /**
     * Lays the item out again when it changed or the widths differ from the last layout.
     */
    public void validate(int firstWidth, int width) {
        // The style is applied here rather than in the constructor, once the subclass fields
        // exist.
        if (!styled && style != null) {
            applyStyle(style);
        }
        // Example: after layout(100, 120), validate(100, 120) does nothing, while validate(100,
        // 110) lays out again.
        if (!valid || firstWidth != validFirstWidth || width != validWidth) {
            layout(firstWidth, width);
            valid = true;
            validFirstWidth = firstWidth;
            validWidth = width;
        }
    }

    public int measure(int firstWidth, int width) {
        validate(firstWidth, width);
        return height;
    }

    public int measureWidth(int firstWidth, int width) {
        validate(firstWidth, width);
        return this.width;
    }

    public int measureHeight(int firstWidth, int width) {
        validate(firstWidth, width);
        return height;
    }

    public void layout(int firstWidth, int width) {
        int padX = paddingLeft + paddingRight;
        measureContent(firstWidth - padX, width - padX);
        this.width = contentWidth + padX;
        // minHeight bounds only the height. The width is the content width plus the horizontal
        // padding.
        this.height = Math.max(contentHeight + paddingTop + paddingBottom, minHeight);
    }

    /**
     * Sets contentWidth and contentHeight for the given line widths.
     */
    public void measureContent(int firstWidth, int width) {
    }

    /**
     * Paints background, border and content, placed between left and right as the alignment says.
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        int w = width;
        // fillWidth wins over centre and right. Background and border then span left to right,
        // while the width field stays as measured.
        if (fillWidth) {
            x = left;
            w = right - left;
        } else if (centered) {
            // Example: a 40-wide item centred between 0 and 100 starts at 30.
            x = left + (right - left - w) / 2;
        } else if (rightAligned) {
            x = right - w;
        }
        this.left = x;
        originX = x;
        originY = y;
        top = y;
        bottom = y + height;
        if (style != null && style.background != null) {
            style.background.draw(x, y, w, height, g);
        }
        if (style != null && style.border != null) {
            style.border.draw(x, y, w, height, g);
        }
        // The content gets the span inside the padding, so subclasses align within it.
        drawContent(x + paddingLeft, y + paddingTop, x + paddingLeft, x + w - paddingRight, g);
    }

    public void drawContent(int x, int y, int left, int right, Graphics g) {
    }

    public boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    /**
     * Called about every 200 ms while the item's screen is shown; true asks for a repaint.
     */
    public boolean update() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public Panel getScreen() {
        if (screen != null) {
            return screen;
        }
        // Climbs the owners until one knows its screen; null for a detached item.
        return owner == null ? null : owner.getScreen();
    }

    /**
     * Tells the form that holds this item that its value changed.
     */
    public void notifyStateChanged() {
        Panel form = getScreen();
        // Only EditorHook forms pass changes on; on other screens the notice is dropped.
        if (form instanceof EditorHook) {
            ((EditorHook) form).itemStateChanged(this);
        }
    }
}
