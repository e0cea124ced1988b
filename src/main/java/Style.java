/*
 * An immutable bundle of layout and look settings plus an open-ended table of extra values looked
 * up by short key. The fixed fields cover padding, sizes, gaps, alignment, flags, text color,
 * font, background and border. keys and values are parallel arrays. The four getters scan them
 * linearly and return the value at the first matching key, or null when keys is null or the key is
 * absent.
 */
import javax.microedition.lcdui.Font;

public class Style {
    /**
     * Shared Boolean instances for style values, so styles need not create their own.
     */
    public static final Boolean TRUE_VALUE = new Boolean(true);
    public static final Boolean FALSE_VALUE = new Boolean(false);

    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;
    public final int paddingBottom;

    public final int maxWidth;
    public final int minWidth;
    public final int minHeight;
    public final int gapX;
    public final int gapY;

    public final int alignment;
    public final int styleFlags;
    public final int textColor; 

    public final Font font;
    public final BaseComponent background;
    public final BaseComponent border;
    private final Object[] values;
    private final short[] keys;
    
    /**
     * Padding arguments come in left, top, right, bottom order, not field order: Style(3, 3, 5, 0,
     * ...) gives left 3, top 3, right 5, bottom 0.
     */
    public Style(int paddingLeft, int paddingTop, int paddingRight,
                 int paddingBottom, int maxWidth, int minWidth,
                 int minHeight, int gapX, int gapY, int alignment,
                 int styleFlags, int textColor,
                 Font font, BaseComponent background, BaseComponent border,
                 short[] keys,
                 Object[] values) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.maxWidth = maxWidth;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.gapX = gapX;
        this.gapY = gapY;
        this.alignment = alignment;
        this.styleFlags = styleFlags;
        this.textColor = textColor;
        this.font = font;
        this.background = background;
        // Both arrays are stored by reference. values[i] belongs to keys[i], so values needs at
        // least as many entries as keys.
        this.values = values;
        this.keys = keys;
        this.border = border;
    }
    
    public String getString(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                // Non-string values are converted with toString, so an Integer 0 yields "0".
                return values[i].toString();
            }
        }
        return null;
    }
    public Object getObject(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return null;
    }
    /**
     * This getter and getBoolean cast the stored value, so a value of another type under the key
     * throws ClassCastException.
     */
    public Integer getInteger(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return (Integer)values[i];
            }
        }
        return null;
    }
    public Boolean getBoolean(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return (Boolean)values[i];
            }
        }
        return null;
    }
}
