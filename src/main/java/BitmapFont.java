import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text laid out in a bitmap font: the glyph indices into the font's strip image, wrapped into
 * lines. Drawn at an anchor x that is the left edge, the centre or the right edge of each line, as
 * the alignment says.
 */
public class BitmapFont {
    private final Image image;
    private final int[] glyphIndices;
    private final short[] offsets;
    private final byte[] advances;
    private final int glyphHeight;
    private final int spaceIndex;
    private int align;
    private int lineSpacing;
    /** Start and end (exclusive) glyph positions of each line, and its width. */
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] lineWidths;
    private int width;

    public BitmapFont(Image image, int[] glyphIndices, short[] offsets, byte[] advances,
                      int glyphHeight, int spaceIndex, int align) {
        this.image = image;
        this.glyphIndices = glyphIndices;
        this.offsets = offsets;
        this.advances = advances;
        this.glyphHeight = glyphHeight;
        this.spaceIndex = spaceIndex;
        // Unbounded widths lay the text out broken only at newlines, so getWidth and getHeight
        // hold before any later wrap call.
        wrap(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, align);
    }

    /**
     * Width of one glyph; a character missing from the font takes the width of a space.
     */
    private int advance(int glyph) {
        // Negative indices mark characters the font lacks; -2 marks a newline, which wrap checks
        // before asking for a width.
        if (glyph >= 0) {
            return advances[glyph];
        }
        return spaceIndex >= 0 ? advances[spaceIndex] : 0;
    }

    /**
     * Breaks the text into lines at newlines and, where a line would pass its width, at the last
     * space; the first line may be narrower than the others.
     */
    public void wrap(int firstWidth, int lineWidth, int lineSpacing, int align) {
        this.align = align;
        this.lineSpacing = lineSpacing;
        Vector lines = new Vector();
        int maxWidth = firstWidth;
        int start = 0;
        int count = glyphIndices.length;
        width = 0;
        // The <= gives one more pass after the last break. Empty text and text ending in a newline
        // still get a final, possibly empty, line, so there is always at least one line.
        while (start <= count) {
            int end = start;
            int w = 0;
            int lastSpace = -1;
            int widthAtSpace = 0;
            while (end < count && glyphIndices[end] != -2) {
                int a = advance(glyphIndices[end]);
                // The end > start test lets one glyph through even when it is wider than the line,
                // so every pass moves forward and the loop ends.
                if (w + a > maxWidth && end > start) {
                    break;
                }
                if (glyphIndices[end] == spaceIndex) {
                    lastSpace = end;
                    widthAtSpace = w;
                }
                w += a;
                end++;
            }
            int next;
            if (end < count && glyphIndices[end] != -2 && lastSpace != -1) {
                // Breaks at the last space, which is left out of both lines.
                end = lastSpace;
                w = widthAtSpace;
                next = lastSpace + 1;
            } else if (end < count && glyphIndices[end] != -2) {
                next = end;
            } else {
                // Stopped at a newline or at the end; the newline belongs to neither line.
                next = end + 1;
            }
            lines.addElement(new int[] { start, end, w });
            if (w > width) {
                width = w;
            }
            start = next;
            // Only the first line uses firstWidth.
            maxWidth = lineWidth;
        }
        int n = lines.size();
        lineStarts = new int[n];
        lineEnds = new int[n];
        lineWidths = new int[n];
        for (int i = 0; i < n; i++) {
            int[] line = (int[]) lines.elementAt(i);
            lineStarts[i] = line[0];
            lineEnds[i] = line[1];
            lineWidths[i] = line[2];
        }
    }

    public void draw(int x, int y, Graphics g) {
        for (int i = 0; i < lineStarts.length; i++) {
            int lineX = x;
            if (align == Graphics.HCENTER) {
                // Example: a 40-pixel line anchored at x=100 starts at 80 when centred and at 60
                // when right-aligned.
                lineX -= lineWidths[i] / 2;
            } else if (align == Graphics.RIGHT) {
                lineX -= lineWidths[i];
            }
            for (int j = lineStarts[i]; j < lineEnds[i]; j++) {
                int glyph = glyphIndices[j];
                // Zero-width glyphs are not drawn. Characters the font lacks are not drawn either,
                // but still move the pen by a space's width.
                if (glyph >= 0 && advances[glyph] > 0) {
                    g.drawRegion(image, offsets[glyph], 0, advances[glyph], glyphHeight, 0,
                                 lineX, y, Graphics.TOP | Graphics.LEFT);
                }
                lineX += advance(glyph);
            }
            y += getStep() + lineSpacing;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        // Spacing goes only between lines: 3 lines of height 10 with spacing 2 give 3*12-2 = 34.
        return lineStarts.length * (getStep() + lineSpacing) - lineSpacing;
    }

    /**
     * Distance from one line to the next, without the extra line spacing.
     */
    public int getStep() {
        return glyphHeight;
    }

    public int getLineHeight() {
        return glyphHeight;
    }

    /**
     * Position just after the last glyph: x from the start of the last line, y at its bottom.
     */
    public int getCaretX() {
        // Never empty, because wrap always yields at least one line.
        return lineWidths[lineWidths.length - 1];
    }

    public int getCaretY() {
        return getHeight();
    }
}
