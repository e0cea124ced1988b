import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits text into tokens or into lines that fit a width in a system font.
 */
public final class TextSplitter {
    private TextSplitter() { }

    /**
     * Splits at every c, keeping empty tokens: "¶a¶" gives "", "a" and "".
     */
    public static String[] split(String text, char c) {
        Vector tokens = new Vector();
        int start = 0;
        int end;
        // Adjacent separators give empty tokens; text without c gives one token holding the whole
        // text.
        while ((end = text.indexOf(c, start)) != -1) {
            tokens.addElement(text.substring(start, end));
            start = end + 1;
        }
        tokens.addElement(text.substring(start));
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    /**
     * Breaks at '\n' and, where a line would pass its width, at the last space before it; the
     * space or newline broken at is left out. The first line may be narrower than the rest.
     */
    public static String[] splitLines(String text, Font font, int firstWidth, int width) {
        Vector lines = new Vector();
        int lineWidth = firstWidth;
        int start = 0;
        int length = text.length();
        // The <= gives a final empty line after a trailing newline, and one empty line for empty
        // text.
        while (start <= length) {
            int end = start;
            int lastSpace = -1;
            while (end < length && text.charAt(end) != '\n'
                   && font.substringWidth(text, start, end - start + 1) <= lineWidth) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end >= length || text.charAt(end) == '\n') {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            } else if (lastSpace != -1) {
                lines.addElement(text.substring(start, lastSpace));
                start = lastSpace + 1;
            } else {
                // A word wider than the line is cut, keeping at least one character.
                end = Math.max(end, start + 1);
                lines.addElement(text.substring(start, end));
                start = end;
            }
            // Only the first line uses firstWidth.
            lineWidth = width;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
