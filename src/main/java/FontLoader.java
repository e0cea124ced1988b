/*
 * Loads a bitmap font resource and maps strings to glyph indices for BitmapFont. forPath hands out
 * one shared loader per path from a static cache. layoutText reads the resource lazily on its
 * first call, then reuses the decoded image and tables for every later string.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontLoader {
    /**
     * Keyed by resource path; entries are never removed.
     */
    private static Hashtable cache = new Hashtable();

    private String path;
    private Image image;
    private String charset;
    private short[] offsets;
    private byte[] advances;
    private int glyphHeight;
    private int spaceIndex;
    private boolean caseSensitive;

    private FontLoader(String path) { this.path = path; }

    /**
     * Returns null when the resource is missing or unreadable. image then stays null, so the next
     * call tries to load again.
     */
    public BitmapFont layoutText(String str) {
        if (image == null) {
            InputStream input = null;
            try {
                input = getClass().getResourceAsStream(path);
                if (input == null) return null;

                DataInputStream dataInput = new DataInputStream(input);

                // The resource holds a case flag, the charset as modified UTF-8, one advance byte
                // per charset character, then image data up to the end of the stream.
                caseSensitive = dataInput.readBoolean();
                charset = dataInput.readUTF(); {
                    spaceIndex = charset.indexOf(' ');
                    int advancesLength = charset.length();

                    advances = new byte[advancesLength];
                    offsets = new short[advancesLength];

                    // offsets are running sums of advances: advances 5, 3, 4 give offsets 0, 5, 8.
                    short offset = 0;
                    for (int i = 0; i < advancesLength; i++) {
                        byte advance = dataInput.readByte();
                        advances[i] = advance;
                        offsets[i] = offset;
                        offset += advance;
                    }
                }
                image = Image.createImage(input);
                glyphHeight = image.getHeight();
                path = null;
            } catch (IOException e) {
                return null;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) { }
                }
            }
        }

        // A case-insensitive font lowercases the text, so only lowercase charset entries can
        // match.
        if (!caseSensitive) {
            str = str.toLowerCase();
        }

        int strLength = str.length();
        int[] glyphIndices = new int[strLength];
        for (int i = strLength - 1; i >= 0; i--) {
            // A character missing from the charset gets -1 from indexOf.
            char ch = str.charAt(i);
            // -2 marks a line break
            glyphIndices[i] =
                (ch == '\n' ? -2 : charset.indexOf(ch));
        }

        return new BitmapFont(image, glyphIndices, offsets, advances,
                              glyphHeight, spaceIndex, Graphics.HCENTER);
    }

    public static FontLoader forPath(String path) {
        FontLoader loader = (FontLoader)cache.get(path);
        if (loader == null) {
            loader = new FontLoader(path);
            cache.put(path, loader);
        }
        return loader;
    }
}
