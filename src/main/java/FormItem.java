/*
 * Measures and draws a text item either as a bitmap-font layout or as system-font lines.
 * applyStyle picks the system font and, through style key 38, an optional FontLoader.
 * measureContent then either wraps a BitmapFont layout or splits lines with TextSplitter, and sets
 * contentWidth and contentHeight. drawContent paints whichever form the last measureContent
 * produced.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text is drawn one of two ways. With a bitmap font it goes through layout; otherwise lines are
 * split for the system font, also when the bitmap font cannot be read. measureContent chooses
 * which.
 */
public class FormItem extends Item {
    public int textColor;
    public String text;
    public String[] lines;
    public BitmapFont layout;
    public Font font;
    public FontLoader bitmapFont;

    public FormItem(String label, String text, Style style) {
        this(label, text, 0, style);
    }

    public FormItem(String label, String text, int flags, Style style) {
        super(label, 0, flags, style);
        this.text = text;
    }

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        // measure must run again before painting, because drawContent reads lines without a null
        // check.
        if (text == null) lines = null;
        invalidate();
    }

    public void drawContent(int x, int y, int minX, int maxX, Graphics g) {
        if (text != null) {
            if (layout != null) {
                if (centered) {
                    // The anchor moves to the middle of the span: minX 10 and maxX 110 give x 60.
                    // The layout was wrapped with the matching alignment in measureContent.
                    x = minX + (maxX - minX) / 2;
                } else if (rightAligned) {
                    x = maxX;
                }
                layout.draw(x, y, g);
            } else {
                g.setFont(font);
                g.setColor(textColor);

                int fontHeight = font.getHeight() + lineSpacing;

                int offsetX = 0;
                if (centered) {
                    offsetX = minX + (maxX - minX) / 2;
                }

                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (rightAligned) {
                        g.drawString(line, maxX, y, Graphics.RIGHT | Graphics.TOP);
                    } else if (centered) {
                        g.drawString(line, offsetX, y, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.drawString(line, x, y, Graphics.LEFT | Graphics.TOP);
                    }
                    // Only the first line starts at x; every later line starts at minX.
                    x = minX;
                    y += fontHeight;
                }
            }
        }
    }

    public void measureContent(int firstLineWidth, int lineWidth) {
        // The default font is filled in only when there is text to measure.
        if ((text != null) && (font == null)) {
            font = Font.getDefaultFont();
        }

        if (text == null) {
            contentHeight = contentWidth = 0;
            return;
        }
        // layout is reassigned here, so a font that fails to load sets it to null, and drawContent
        // then uses the lines built below.
        if (bitmapFont != null && (layout = bitmapFont.layoutText(text)) != null) {
            int align;
            if (centered) {
                align = Graphics.HCENTER;
            } else if (rightAligned) {
                align = Graphics.RIGHT;
            } else {
                align = Graphics.LEFT;
            }

            layout.wrap(firstLineWidth, lineWidth, lineSpacing, align);

            contentHeight = layout.getHeight();
            contentWidth = layout.getWidth();
        } else {
            String[] lines =
                TextSplitter.splitLines(text, font, firstLineWidth, lineWidth);
            int fontHeight = font.getHeight();

            // Spacing goes only between lines: three lines of height 14 with spacing 2 give 16 * 3
            // - 2 = 46.
            contentHeight = (fontHeight+lineSpacing) * lines.length - lineSpacing;

            int maxLineW = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                int lineW = font.stringWidth(line);
                if (lineW > maxLineW) {
                    maxLineW = lineW;
                }
            }
            contentWidth = maxLineW;

            // lines is stored only on this branch; the bitmap branch leaves any older lines in
            // place.
            this.lines = lines;
        }
    }

    public void applyStyle(Style s) {
        super.applyStyle(s);
        textColor = s.textColor;
        font = s.font;
        // Key 38 holds the bitmap font path. Without it, both bitmapFont and layout are cleared,
        // so the next measure uses the system font.
        String fontPath = s.getString(38);
        if (fontPath != null) {
            bitmapFont = FontLoader.forPath(fontPath);
        } else {
            bitmapFont = null;
            layout = null;
        }
    }
}
