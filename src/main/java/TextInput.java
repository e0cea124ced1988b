/*
 * Provides a text-entry form item with two editing paths, chosen by the numeric flag. When numeric
 * is false, the digit, delete or fire keys open a native TextBox, and commandAction copies its
 * result back. When it is true, handleKey edits in place by multi-tap: pendingChar holds the key's
 * current choice until another key or the one-second timeout in update passes it to commitChar.
 * layout re-wraps the text and repositions the caret, and paint draws the caret line as
 * textBefore, the pending character, then textAfter. In password mode secretText holds the real
 * string while text shows asterisks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInput extends FormItem implements CommandListener {
    public static final Command clearCommand = new Command("Clear", Command.ITEM, 2);
    private int constraints;
    private int maxSize;
    /**
     * Sentinel meaning no multi-tap character is pending. Because paint draws pendingChar at the
     * caret, this bar character also serves as the visible caret.
     */
    private char noChar = '|';
    /**
     * A character shown at the caret but not yet part of the value. It is committed by commitChar
     * after a different key, a mode switch or the timeout in update, and backspace discards it.
     */
    public char pendingChar = noChar;
    /**
     * Bitmap rendering of the sentinel bar, built in applyStyle. currentGlyph falls back to it
     * after each commit.
     */
    private BitmapFont emptyGlyph;
    private BitmapFont currentGlyph;
    /**
     * Toggled by update roughly every half second; paint draws the caret only while it is true.
     */
    private boolean caretVisible;
    private long lastBlinkTime;
    /**
     * The content size left by super.layout, before minimum-size clamping. paint uses it in the
     * native-editor path to place the caret after the text.
     */
    private int savedWidth;
    private int savedHeight;
    public String label;
    /**
     * The real value in masked mode; in that mode text holds only asterisks of the same length.
     */
    private String secretText;
    private boolean masked;
    /**
     * True selects in-place multi-tap editing in handleKey and paint. False routes keys to the
     * native TextBox.
     */
    private boolean numeric;
    /**
     * Multi-tap case mode, cycled 0 to 3 by the pound key. Mode 1 capitalises after sentence ends,
     * 2 uppercases every letter, 3 enters digits directly, and 0 uses the table characters as they
     * are.
     */
    public int inputMode;
    private boolean capitalizeNext;
    /**
     * The display lines rebuilt by layout, each with the space or newline that followed it in the
     * text re-attached. Their lengths therefore add up to positions in the whole value.
     */
    private String[] wrappedLines;
    /**
     * Caret position in the whole value. lineIndex and lineOffset give the same position as a line
     * of wrappedLines and an offset within it.
     */
    private int caretIndex;
    private int lineOffset;
    private int lineIndex;
    /**
     * Caret pixel position relative to the item's origin, used by paint.
     */
    private int caretX;
    private int caretY;
    private int caretWidth;
    private String currentLine;
    /**
     * Multi-tap state: the last key pressed, when it was pressed (for the one-second commit), and
     * which of its characters is currently shown.
     */
    private int lastKey;
    public long lastKeyTime;
    private int keyCycleIndex;
    private static final String hashKeyChars = null;
    // characters cycled through by the digit keys 0-9
    private static final String[] keyCharTable = new String[] { " 0", ".,!?:/@_-+1", "\u0430\u0431\u0432\u04332", "\u0434\u0435\u0451\u0436\u04373", "\u0438\u0439\u043a\u043b4", "\u043c\u043d\u043e\u043f5", "\u0440\u0441\u0442\u04436", "\u0444\u0445\u0446\u04477", "\u0448\u0449\u044a\u044b8", "\u044c\u044d\u044e\u044f9" };
    /**
     * Cleared by applyStyle; the next layout then resets the caret to the end of the text.
     */
    private boolean linesValid;
    /**
     * numericMode stops the pound key from cycling input modes. decimalMode lets pound or star
     * enter a single ','.
     */
    private boolean numericMode;
    private boolean decimalMode;
    private boolean emailMode;
    /**
     * The caret line split at lineOffset. afterWidth is the pixel width of textAfter, needed for
     * right-aligned and centred drawing.
     */
    private String textBefore;
    private String textAfter;
    private int afterWidth;
    /**
     * Vertical pitch between lines, including lineSpacing; set in layout.
     */
    private int lineHeight;
    /**
     * Shared by update and the in-place branch of handleKey, so a timed commit cannot run in the
     * middle of a key edit.
     */
    public final Object lock = new Object();
    /**
     * Created lazily on first use by showTextBox.
     */
    private TextBox textBox;

    public TextInput(String label, String value, int maxSize, int constraints, Style style) {
        super(label, value, 3, style);
        this.constraints = constraints;
        this.maxSize = maxSize;
        // A null label falls back to "Input", which becomes the native TextBox title.
        if (label != null) {
            this.label = label;
        } else {
            this.label = "Input";
        }
        // masked must be set before this setText call so the value is stored in secretText and the
        // displayed text becomes asterisks.
        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            this.masked = true;
            this.setText(value);
        }
        // Only plain NUMERIC enables in-place editing; DECIMAL and PHONENUMBER keep the native
        // editor.
        if ((constraints & TextField.NUMERIC) == TextField.NUMERIC && (constraints & TextField.DECIMAL) != TextField.DECIMAL
            && (constraints & TextField.PHONENUMBER) != TextField.PHONENUMBER) {
            this.numeric = true;
        }
        // Derives inputMode and the numeric, decimal and capitalisation flags from the same
        // constraint bits.
        this.applyConstraints(constraints);
    }

    /**
     * Seeds the box with the real value rather than the asterisks. Registering this object as
     * listener routes OK and Cancel to commandAction.
     */
    private void createTextBox() {
        String text = this.masked ? this.secretText : this.text;
        this.textBox = new TextBox(this.label, text, this.maxSize, this.constraints);
        this.textBox.addCommand(ImageLoader.okCommand);
        this.textBox.addCommand(ImageLoader.cancelCommand);
        this.textBox.setCommandListener(this);
    }

    /**
     * Returns the real value, with any multi-tap character not yet committed appended. For
     * example, "ab" with pendingChar 'c' returns "abc", and a null value with 'c' returns "c".
     */
    public String getText() {
        String text = this.masked ? this.secretText : this.text;
        if (this.pendingChar != this.noChar) {
            text = (text == null ? "" : text) + this.pendingChar;
        }
        return text;
    }

    /**
     * The native box is updated first. In masked mode secretText keeps the real string and
     * the displayed text receives one '*' per character, so "abc" is displayed as "***".
     */
    public void setText(String text) {
        // Keeps an already-created native box in step with the value.
        if (this.textBox != null) {
            this.textBox.setString(text);
        }
        if (this.masked) {
            this.secretText = text;
            if (text != null) {
                int len = text.length();
                StringBuffer sb = new StringBuffer(len);
                for (int i = 0; i < len; ++i) {
                    sb.append('*');
                }
                text = sb.toString();
            }
        }
        // The superclass receives the displayed form, which is asterisks when masked.
        super.setText(text);
        // In sentence mode, clearing the text re-arms capitalisation of the next letter.
        if ((text == null || text.length() == 0) && this.inputMode == 1) {
            this.capitalizeNext = true;
        }
    }

    /**
     * Removes len characters starting at start from the real value; for example "hello" with (1,
     * 3) gives "ho". start and start+len must lie within the value, and the value must be
     * non-null, or substring throws.
     */
    public void deleteRange(int start, int len) {
        String s = this.text;
        if (this.masked) {
            s = this.secretText;
        }
        String s_start = s.substring(0, start);
        String s_end = s.substring(start + len);
        // Going through setText updates the mask, the native box and the superclass together.
        this.setText(s_start + s_end);
    }

    /**
     * In-place mode reports its own caretIndex. Otherwise it asks the native box, and returns 0 if
     * the box has not been created yet.
     */
    public int getCaretPosition() {
        if (this.numeric) {
            return this.caretIndex;
        }
        if (this.textBox != null) {
            return this.textBox.getCaretPosition();
        }
        return 0;
    }

    /**
     * May be called again after construction. It sets masked and emailMode but never clears them.
     */
    public void applyConstraints(int constraints) {
        this.constraints = constraints;
        if (this.textBox != null) {
            this.textBox.setConstraints(constraints);
        }
        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            this.masked = true;
        }
        // NUMERIC forces digit entry (inputMode 3) and disables pound-key mode cycling.
        if ((constraints & TextField.NUMERIC) == TextField.NUMERIC) {
            this.inputMode = 3;
            this.numericMode = true;
            // As in the constructor, DECIMAL and PHONENUMBER keep the native editor.
            if ((constraints & TextField.DECIMAL) != TextField.DECIMAL
                && (constraints & TextField.PHONENUMBER) != TextField.PHONENUMBER) {
                this.numeric = true;
            }
        } else {
            this.numericMode = false;
        }
        // DECIMAL also forces digit mode and enables the single-comma entry in handleKey.
        if ((constraints & TextField.DECIMAL) == TextField.DECIMAL) {
            this.inputMode = 3;
            this.numericMode = true;
            this.decimalMode = true;
        } else {
            this.decimalMode = false;
        }
        if ((constraints & TextField.EMAILADDR) == TextField.EMAILADDR) {
            this.emailMode = true;
        }
        // INITIAL_CAPS_WORD turns on sentence mode (1): the next letter is capitalised when the
        // text is empty or ends in '.', '!' or '?'.
        if ((constraints & TextField.INITIAL_CAPS_WORD) == TextField.INITIAL_CAPS_WORD) {
            this.inputMode = 1;
            // Trailing spaces are trimmed first, so "Hi. " still counts as ending a sentence.
            String s = (this.text != null) ? this.text.trim() : "";
            if (s.length() == 0 || ".!?".indexOf(s.charAt(s.length() - 1)) != -1) {
                this.capitalizeNext = true;
            }
        }
    }

    /**
     * x is where the first line starts; left and right bound the area. Later lines start at left.
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        // An unfocused item draws only through the superclass, with no caret.
        if (!this.focused) {
            super.paint(x, y, left, right, g);
            return;
        }
        // The unfocused case has already returned, so this branch is the native-editor mode. The
        // superclass draws the text and the caret character is placed just after it.
        if (!this.focused || !this.numeric) {
            super.paint(x, y, left, right, g);
            if (this.caretVisible && this.focused) {
                if (this.text == null) {
                    g.setFont(this.font);
                    g.setColor(this.textColor);
                }
                // Moves the caret to the last text line. For example, savedHeight 30 with a
                // 15-pixel font shifts y down by 15.
                if (this.savedHeight > 0) {
                    y += this.savedHeight - this.font.getHeight();
                }
                if (this.centered) {
                    final int w = right - left;
                    final int center = left + w / 2;
                    // Centred text ends half its width right of the centre. With left 0, right 100
                    // and savedWidth 40, the caret goes at 50 + 20 + 2 = 72.
                    final int textPos = center + this.savedWidth / 2 + 2;
                    g.drawChar(this.pendingChar, textPos, y, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.rightAligned) {
                    g.drawChar(this.pendingChar, right, y, Graphics.TOP | Graphics.RIGHT);
                }
                else {
                    final int textPos = x + this.savedWidth + 2;
                    g.drawChar(this.pendingChar, textPos, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            return;
        }
        // With a bitmap font, the superclass draws the text and the caret glyph is placed at
        // caretX/caretY.
        if (this.bitmapFont != null) {
            if (this.rightAligned) {
                // Right alignment narrows the text area by caretWidth so the caret glyph fits at
                // the right edge.
                super.paint(x, y, left, right - this.caretWidth, g);
            }
            else {
                super.paint(x, y, left, right, g);
            }
            if (this.caretVisible) {
                if (this.centered) {
                    final int w = right - left;
                    final int center = left + w / 2;
                    // Centred text of width caretX ends at center + caretX/2, where a caret at the
                    // end of the text belongs.
                    this.currentGlyph.draw(center + this.caretX / 2, y + this.caretY, g);
                }
                else if (this.rightAligned) {
                    this.currentGlyph.draw(right - this.caretWidth, y + this.caretY, g);
                }
                else {
                    this.currentGlyph.draw(x + this.caretX, y + this.caretY, g);
                }
            }
        }
        else {
            // With the system font, every line is drawn here; the caret line is split into
            // before-text, pending character and after-text.
            g.setFont(this.font);
            g.setColor(this.textColor);
            int center = 0;
            if (this.centered) {
                final int w2 = right - left;
                center = left + w2 / 2;
            }
            if (this.text != null) {
                // Iterates the superclass's lines; the split pieces for lineIndex come from
                // layout.
                for (int i = 0; i < this.lines.length; ++i) {
                    if (i == this.lineIndex) {
                        if (this.rightAligned) {
                            g.drawString(this.textAfter, right, y, Graphics.TOP | Graphics.RIGHT);
                            if (this.caretVisible) {
                                g.drawChar(this.pendingChar, right - this.afterWidth, y, Graphics.TOP | Graphics.RIGHT);
                            }
                            // Drawn right to left with anchor TOP|RIGHT: after-text ends at
                            // right, the caret sits left of it, and before-text sits left of
                            // the caret.
                            g.drawString(this.textBefore, right - this.afterWidth - this.caretWidth, y, Graphics.TOP | Graphics.RIGHT);
                        }
                        else if (this.centered) {
                            // Centres the whole caret line. For example, center 50, caretX 20,
                            // caretWidth 4 and afterWidth 16 give a start x of 30.
                            x = center - (this.caretX + this.caretWidth + this.afterWidth) / 2;
                            g.drawString(this.textBefore, x, y, Graphics.TOP | Graphics.LEFT);
                            x += this.caretX;
                            if (this.caretVisible) {
                                g.drawChar(this.pendingChar, x, y, Graphics.TOP | Graphics.LEFT);
                            }
                            x += this.caretWidth;
                            g.drawString(this.textAfter, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                        else {
                            g.drawString(this.textBefore, x, y, Graphics.TOP | Graphics.LEFT);
                            x += this.caretX;
                            if (this.caretVisible) {
                                g.drawChar(this.pendingChar, x, y, Graphics.TOP | Graphics.LEFT);
                            }
                            x += this.caretWidth;
                            g.drawString(this.textAfter, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else {
                        final String s = this.lines[i];
                        if (this.rightAligned) {
                            g.drawString(s, right, y, Graphics.TOP | Graphics.RIGHT);
                        }
                        else if (this.centered) {
                            g.drawString(s, center, y, Graphics.TOP | Graphics.HCENTER);
                        }
                        else {
                            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // Each following line restarts at left, not at the x passed in.
                    x = left;
                    y += this.lineHeight;
                }
            }
            else if (this.caretVisible) {
                if (this.rightAligned) {
                    g.drawChar(this.pendingChar, right, y, Graphics.TOP | Graphics.RIGHT);
                }
                else if (this.centered) {
                    g.drawChar(this.pendingChar, center, y, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    g.drawChar(this.pendingChar, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Runs super.layout, then computes the line pitch, rebuilds wrappedLines and moves the caret
     * to the line and offset where it now falls.
     */
    public void layout(int firstLineWidth, int lineWidth) {
        super.layout(firstLineWidth, lineWidth);
        if (this.font == null) {
            this.font = Font.getDefaultFont();
        }
        // Saved before clamping so paint can place the native-mode caret right after the actual
        // text.
        this.savedWidth = this.width;
        this.savedHeight = this.height;
        if (this.width < this.minWidth) {
            this.width = this.minWidth;
        }
        if (this.height < this.minHeight) {
            this.height = this.minHeight;
        }
        else if (this.layout != null && this.height < this.layout.getLineHeight()) {
            this.height = this.layout.getLineHeight();
            this.savedHeight = this.height;
        }
        if (this.layout != null) {
            this.lineHeight = this.layout.getLineHeight() + this.lineSpacing;
        }
        else {
            this.lineHeight = this.font.getHeight() + this.lineSpacing;
        }
        // text is read directly inside, so lines is expected only when text is non-null.
        if (this.lines != null) {
            boolean wrap = false;
            final int lineCount = this.lines.length;
            final String[] wrapped = new String[lineCount];
            final boolean hasWrapped = this.wrappedLines != null;
            int addedChars = 0;
            final int textLength = this.text.length();
            // Re-attaches each line's separator. Text "ab cd" with lines ["ab","cd"] gives ["ab
            // ","cd"], with addedChars at 3 after the first line.
            for (int i = 0; i < lineCount; ++i) {
                String line = this.lines[i];
                addedChars += line.length();
                if (addedChars < textLength) {
                    final char nextChar = this.text.charAt(addedChars);
                    if (nextChar == ' ' || nextChar == '\n') {
                        line = line + nextChar;
                        ++addedChars;
                    }
                }
                wrapped[i] = line;
                // If the line above the caret grew because re-wrapping pulled text up, and the
                // caret lies within the pulled characters, the caret moves up. For example, "ab "
                // growing to "ab cd " (3 more) with the caret at offset 2 below gives offset 5 on
                // this line.
                if (hasWrapped && this.lineIndex == i + 1 && i < this.wrappedLines.length) {
                    final String prevLine = this.wrappedLines[i];
                    if (prevLine.length() < line.length()) {
                        final int charsWrapped = line.length() - prevLine.length();
                        if (this.lineOffset <= charsWrapped) {
                            --this.lineIndex;
                            this.lineOffset += prevLine.length();
                            this.caretX += this.font.stringWidth(prevLine);
                        }
                    }
                }
                // On the caret line, split at lineOffset. If the offset runs past the line and
                // more lines follow, the excess carries to the next line, which the loop then
                // handles as the caret line.
                if (i == this.lineIndex) {
                    this.currentLine = line;
                    if (this.lineOffset < 0) {
                        this.lineOffset = 0;
                    }
                    if (this.lineOffset <= line.length()) {
                        this.textBefore = line.substring(0, this.lineOffset);
                        this.textAfter = line.substring(this.lineOffset);
                        if (this.rightAligned || this.centered) {
                            this.afterWidth = this.font.stringWidth(this.textAfter);
                        }
                        // caretX is recomputed only after a carry; otherwise it keeps the advance
                        // that commitChar added.
                        if (wrap) {
                            this.caretX = this.font.stringWidth(this.textBefore);
                        }
                    }
                    else if (i < this.lines.length - 1) {
                        // For example, line "abc " (4) with offset 6 becomes offset 2 on the next
                        // line, and caretY drops one line.
                        wrap = true;
                        this.lineOffset -= line.length();
                        ++this.lineIndex;
                        this.caretY += this.lineHeight;
                    }
                    else {
                        this.textBefore = line;
                        this.textAfter = "";
                        this.lineOffset = line.length();
                        this.caretX = this.font.stringWidth(line);
                    }
                }
            }
            this.wrappedLines = wrapped;
        }
        final int len = (this.text == null) ? 0 : this.text.length();
        // After applyStyle, or when the text has become shorter than caretIndex, the caret is
        // reset to the end of the text.
        if (!this.linesValid || this.caretIndex > len) {
            this.linesValid = true;
            if (this.text != null) {
                // Without a bitmap layout, the caret goes to the end of the last wrapped line.
                if (this.layout == null) {
                    this.caretIndex = this.text.length();
                    this.lineIndex = this.wrappedLines.length - 1;
                    this.currentLine = this.wrappedLines[this.lineIndex];
                    this.lineOffset = this.currentLine.length();
                    this.caretY = this.lineHeight * (this.wrappedLines.length - 1);
                    this.caretX = this.font.stringWidth(this.currentLine);
                    final int n = this.lines.length - 1;
                    this.lines[n] = this.lines[n] + " ";
                }
                else {
                    // With a bitmap layout, the caret comes from the layout's own caret, with y
                    // raised by one layout line.
                    this.caretIndex = this.text.length();
                    this.caretX = this.layout.getCaretX();
                    this.caretY = this.layout.getCaretY() - this.layout.getLineHeight();
                }
            }
            else {
                this.lineIndex = 0;
                this.lineOffset = 0;
                this.caretIndex = 0;
                this.currentLine = null;
                this.caretY = 0;
                this.caretX = 0;
            }
        }
        if (this.lineIndex > 0) {
            this.scrollY = this.lineIndex * this.lineHeight;
            this.scrollX = 0;
            this.scrollHeight = this.lineHeight;
            this.scrollWidth = this.width;
        }
        // Remembered as the screen to return to from the native editor.
        this.current = this.getScreen();
    }

    public void applyStyle(Style style) {
        // Forces layout to reposition the caret, since the font and sizes may have changed.
        this.linesValid = false;
        super.applyStyle(style);
        // Style key 29, when present, overrides the numeric flag chosen from the constraints.
        final Boolean bool = style.getBoolean(29);
        if (bool != null) {
            this.numeric = bool;
        }
        if (this.bitmapFont != null) {
            this.emptyGlyph = this.bitmapFont.layoutText("" + this.noChar);
            this.currentGlyph = this.emptyGlyph;
        }
        // The bar caret's width, from the glyph or from the system font.
        if (this.bitmapFont != null) {
            this.caretWidth = this.currentGlyph.getWidth();
        }
        else {
            this.caretWidth = this.font.charWidth(this.pendingChar);
        }
    }

    /**
     * Inserts pendingChar at caretIndex in the real value. At maxSize it returns early, and the
     * pending character stays.
     */
    public void commitChar() {
        if (this.text != null && this.text.length() >= this.maxSize) {
            return;
        }
        final char insertedChar = this.pendingChar;
        String value = this.text;
        int charWidth;
        // In masked mode the caret advances by the width of '*', since that is what is displayed.
        if (this.masked) {
            value = this.secretText;
            if (this.bitmapFont != null) {
                charWidth = this.bitmapFont.layoutText("*").getWidth();
            }
            else {
                charWidth = this.font.charWidth('*');
            }
        }
        else if (this.bitmapFont != null) {
            charWidth = this.currentGlyph.getWidth();
        }
        else {
            charWidth = this.font.charWidth(insertedChar);
        }
        // caretX is advanced here; layout keeps the value unless the caret carries to the next
        // line.
        this.caretX += charWidth;
        String newValue;
        if (value == null) {
            newValue = "" + insertedChar;
        }
        else {
            // For example, "acd" with caretIndex 1 and 'b' gives "abcd", and caretIndex becomes 2.
            newValue = value.substring(0, this.caretIndex) + insertedChar + value.substring(this.caretIndex);
        }
        ++this.caretIndex;
        ++this.lineOffset;
        // A space keeps capitalisation armed in sentence mode or while it is already armed. '.',
        // '!' or '?' arms it, and any other character clears it. So "Hi." then ' ' stays armed,
        // and 'x' clears it.
        if ((this.inputMode == 1 || this.capitalizeNext) && insertedChar == ' ') {
            this.capitalizeNext = true;
        }
        else if (insertedChar == '.' || insertedChar == '!' || insertedChar == '?') {
            this.capitalizeNext = true;
        }
        else {
            this.capitalizeNext = false;
        }
        // Clears the pending character and returns the caret to bar width.
        this.pendingChar = this.noChar;
        if (this.bitmapFont != null) {
            this.currentGlyph = this.emptyGlyph;
        }
        else {
            this.caretWidth = this.font.charWidth(this.pendingChar);
        }
        // setText updates the mask and the native box; the next layout re-splits the lines.
        this.setText(newValue);
        // Listeners are notified only when the item sits on an EditorHook screen.
        if (this.getScreen() instanceof EditorHook) {
            this.notifyStateChanged();
        }
    }

    /**
     * Meant to be polled. It returns true only when the caret blink toggled; a timed commit alone
     * does not return true.
     */
    public boolean update() {
        if (!this.focused) {
            return false;
        }
        final long now = System.currentTimeMillis();
        synchronized (this.lock) {
            // Commits a pending character once 1000 ms pass without a key press, under the shared
            // lock.
            if (this.pendingChar != this.noChar && now - this.lastKeyTime >= 1000L) {
                this.commitChar();
            }
        }
        // Flips the caret about every 500 ms.
        if (now - this.lastBlinkTime > 500L) {
            this.lastBlinkTime = now;
            this.caretVisible = !this.caretVisible;
            return true;
        }
        return false;
    }

    /**
     * Returns true when the key was consumed.
     */
    public boolean handleKey(int key, int action) {
        if (!this.numeric) {
            final String currentText = (this.masked ? this.secretText : this.text);
            // only taken if numeric changed after the check above
            if (this.numeric) {
                // Would append the digit; for example "12" plus KEY_NUM3 gives "123".
                final int len = (this.text == null) ? 0 : this.text.length();
                if (len < this.maxSize && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                    this.setText((currentText == null ? "" : currentText) + (key - Canvas.KEY_NUM0));
                    this.notifyStateChanged();
                    return true;
                }
                // Key code -8 acts as delete here and at the backspace check below.
                if (len > 0 && (key == -8 || action == Canvas.LEFT)) {
                    this.setText(currentText.substring(0, len - 1));
                    this.notifyStateChanged();
                    return true;
                }
                return false;
            }
            // Digit, delete or fire opens the native TextBox instead of editing in place.
            if ((key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) || key == -8 || action == Canvas.FIRE) {
                this.showTextBox();
                return true;
            }
        }
        else {
            synchronized (this.lock) {
                // Pound cycles the modes 0, 1, 2, 3 and back to 0 unless numericMode is set. Any
                // pending character is committed under the old mode first.
                if (key == Canvas.KEY_POUND && !this.numericMode) {
                    ++this.inputMode;
                    if (this.inputMode > 3) {
                        this.inputMode = 0;
                    }
                    if (this.pendingChar != this.noChar) {
                        this.commitChar();
                    }
                    if (this.inputMode == 1) {
                        this.capitalizeNext = true;
                    }
                    else {
                        this.capitalizeNext = false;
                    }
                    return true;
                }
                final int len = (this.text == null) ? 0 : this.text.length();
                // In digit mode a digit key inserts its digit at once; for example KEY_NUM7
                // commits '7'.
                if (this.inputMode == 3) {
                    if (len < this.maxSize && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                        final char keyChar = Integer.toString(key - Canvas.KEY_NUM0).charAt(0);
                        this.pendingChar = keyChar;
                        if (this.bitmapFont != null) {
                            this.currentGlyph = this.bitmapFont.layoutText("" + this.pendingChar);
                        }
                        this.commitChar();
                        return true;
                    }
                    // In decimal mode, pound or star adds ',' only if the text has none yet.
                    if (this.decimalMode && len < this.maxSize && (key == Canvas.KEY_POUND || key == Canvas.KEY_STAR) && this.text.indexOf(',') == -1) {
                        this.pendingChar = ',';
                        if (this.bitmapFont != null) {
                            this.currentGlyph = this.bitmapFont.layoutText(",");
                        }
                        this.commitChar();
                        return true;
                    }
                }
                // Multi-tap entry for digit, pound and star keys outside digit mode.
                if (this.inputMode != 3 && len < this.maxSize && ((key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) || key == Canvas.KEY_POUND || key == Canvas.KEY_STAR)) {
                    String keyCharList;
                    if (key == Canvas.KEY_POUND) {
                        keyCharList = hashKeyChars;
                    }
                    else if (key == Canvas.KEY_STAR) {
                        keyCharList = ".,!?:/@_-+";
                    }
                    else {
                        keyCharList = keyCharTable[key - Canvas.KEY_NUM0];
                    }
                    // hashKeyChars is null, so a pound press reaching here is not consumed.
                    if (keyCharList == null || keyCharList.length() == 0) {
                        return false;
                    }
                    this.lastKeyTime = System.currentTimeMillis();
                    final int keyChoices = keyCharList.length();
                    // Pressing the same key while a character is pending steps through its list,
                    // wrapping to 0. For example, three presses of KEY_NUM2 show the third entry
                    // of that key's list.
                    if (key == this.lastKey && this.pendingChar != this.noChar) {
                        ++this.keyCycleIndex;
                        if (this.keyCycleIndex >= keyChoices) {
                            this.keyCycleIndex = 0;
                        }
                    }
                    else {
                        // A different key first commits the previous pending character.
                        if (this.pendingChar != this.noChar) {
                            this.commitChar();
                        }
                        this.keyCycleIndex = 0;
                        this.lastKey = key;
                    }
                    char keyChar = keyCharList.charAt(this.keyCycleIndex);
                    // Letters are uppercased in mode 2 or while capitalisation is armed.
                    if (this.inputMode == 2 || this.capitalizeNext) {
                        keyChar = Character.toUpperCase(keyChar);
                    }
                    if (this.bitmapFont != null) {
                        this.currentGlyph = this.bitmapFont.layoutText("" + keyChar);
                    }
                    else {
                        this.caretWidth = this.font.charWidth(keyChar);
                    }
                    this.pendingChar = keyChar;
                    // A list with one choice has nothing to cycle, so it commits at once.
                    if (keyChoices == 1) {
                        this.commitChar();
                    }
                    return true;
                }
                // Records whether this press committed a pending character; RIGHT uses it.
                boolean needScreenRefresh = false;
                // Copied before commitChar clears the field.
                final char pendingChar = this.pendingChar;
                // Delete works while there is text or a pending character.
                if ((len > 0 || this.pendingChar != this.noChar) && key == -8) {
                    return this.backspace();
                }
                if (this.pendingChar != this.noChar) {
                    this.commitChar();
                    needScreenRefresh = true;
                }
                if (this.text == null) {
                    return false;
                }
                // UP moves to the previous line at the same character offset, clamped to that
                // line's length. For example, previous line "hello " with offset 3 and caretIndex
                // 9 gives 9 - 3 - (6 - 3) = 3.
                if (action == Canvas.UP) {
                    if (this.layout != null) {
                        return false;
                    }
                    if (this.lineIndex == 0) {
                        return false;
                    }
                    --this.lineIndex;
                    this.caretY -= this.lineHeight;
                    this.currentLine = this.wrappedLines[this.lineIndex];
                    String chopped = this.currentLine;
                    if (this.lineOffset < this.currentLine.length()) {
                        chopped = this.currentLine.substring(0, this.lineOffset);
                    }
                    this.textBefore = chopped;
                    this.caretIndex -= this.lineOffset;
                    this.caretX = this.font.stringWidth(chopped);
                    this.lineOffset = chopped.length();
                    this.caretIndex -= this.currentLine.length() - chopped.length();
                    this.textAfter = this.currentLine.substring(this.lineOffset);
                    this.afterWidth = this.font.stringWidth(this.textAfter);
                    this.scrollY = this.lineIndex * this.lineHeight;
                    return true;
                }
                // DOWN is handled only without a bitmap layout and only when a lower line exists.
                if (action == Canvas.DOWN) {
                    if (this.layout != null) {
                        return false;
                    }
                    if (this.lines == null || this.lineIndex >= this.lines.length - 1) {
                        return false;
                    }
                    // backDelta is the current line's length, plus 1 if this press just committed
                    // a character not yet in wrappedLines. For example, "hello " with offset 2 and
                    // caretIndex 2, moving to "world", gives 2 + 6 - 2 + 2 = 8.
                    int backDelta = this.currentLine.length();
                    if (needScreenRefresh) {
                        ++backDelta;
                    }
                    ++this.lineIndex;
                    this.caretY += this.lineHeight;
                    this.currentLine = this.wrappedLines[this.lineIndex];
                    String chopped = this.currentLine;
                    if (this.lineOffset < this.currentLine.length()) {
                        chopped = this.currentLine.substring(0, this.lineOffset);
                    }
                    this.textBefore = chopped;
                    this.caretIndex += backDelta - this.lineOffset;
                    this.caretX = this.font.stringWidth(chopped);
                    this.lineOffset = chopped.length();
                    this.caretIndex += chopped.length();
                    this.textAfter = this.currentLine.substring(this.lineOffset);
                    this.afterWidth = this.font.stringWidth(this.textAfter);
                    this.scrollY = this.lineIndex * this.lineHeight;
                    return true;
                }
                // LEFT (2) moves within the line, or wraps to the end of the previous line. With a
                // bitmap font layout it deletes instead.
                if (action == Canvas.LEFT) {
                    if (this.layout != null) {
                        return this.backspace();
                    }
                    if (this.lineOffset > 0) {
                        --this.caretIndex;
                        --this.lineOffset;
                        final int oldCaretX = this.caretX;
                        String chopped = "";
                        if (this.lineOffset == 0) {
                            this.caretX = 0;
                        }
                        else {
                            chopped = this.currentLine.substring(0, this.lineOffset);
                            this.caretX = this.font.stringWidth(chopped);
                        }
                        this.textBefore = chopped;
                        this.textAfter = this.currentLine.substring(this.lineOffset);
                        // Text after the caret widens by exactly the distance the caret moved
                        // back.
                        this.afterWidth += oldCaretX - this.caretX;
                        return true;
                    }
                    // At the start of a line, the caret moves to the end of the previous line.
                    // caretIndex is unchanged because that position equals the start of this line.
                    if (this.lineIndex > 0) {
                        --this.lineIndex;
                        this.currentLine = this.wrappedLines[this.lineIndex];
                        this.lineOffset = this.currentLine.length();
                        this.caretX = this.font.stringWidth(this.currentLine);
                        this.caretY -= this.lineHeight;
                        this.textBefore = this.currentLine;
                        this.textAfter = "";
                        this.afterWidth = 0;
                        return true;
                    }
                }
                else if (action == Canvas.RIGHT) {
                    // The commit has already advanced the caret past the new character, so this
                    // press ends here.
                    if (needScreenRefresh) {
                        return true;
                    }
                    if (this.layout != null) {
                        return false;
                    }
                    // Steps one character right within the line.
                    if (this.lineOffset < this.currentLine.length()) {
                        ++this.lineOffset;
                        ++this.caretIndex;
                        final String chopped = this.currentLine.substring(0, this.lineOffset);
                        this.caretX = this.font.stringWidth(chopped);
                        this.textBefore = chopped;
                        this.textAfter = this.currentLine.substring(this.lineOffset);
                        this.afterWidth = this.font.stringWidth(this.textAfter);
                        return true;
                    }
                    // At the end of a line, moves to the start of the next line; caretIndex is
                    // unchanged for the same reason as with LEFT.
                    if (this.lineIndex < this.wrappedLines.length - 1) {
                        ++this.lineIndex;
                        this.currentLine = this.wrappedLines[this.lineIndex];
                        if (needScreenRefresh) {
                            this.caretX = this.font.charWidth(pendingChar);
                            this.lineOffset = 1;
                        }
                        else {
                            this.textBefore = "";
                            this.caretX = 0;
                            this.lineOffset = 0;
                            this.textAfter = this.currentLine.substring(this.lineOffset);
                            this.afterWidth = this.font.stringWidth(this.textAfter);
                        }
                        this.caretY += this.lineHeight;
                        return true;
                    }
                    if (needScreenRefresh) {
                        this.caretX += this.caretWidth;
                        this.textBefore += pendingChar;
                        ++this.lineOffset;
                        ++this.caretIndex;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A pending character is discarded without touching the value.
     */
    private synchronized boolean backspace() {
        if (this.pendingChar != this.noChar) {
            this.pendingChar = this.noChar;
            if (this.bitmapFont != null) {
                this.currentGlyph = this.emptyGlyph;
            }
            this.caretWidth = this.font.charWidth(this.noChar);
            return true;
        }
        // With a bitmap font, the last character of the value is removed, whatever the caret
        // position.
        if (this.bitmapFont != null) {
            final String value = this.masked ? this.secretText : this.text;
            if (value != null && value.length() > 0) {
                --this.lineOffset;
                final String newValue = value.substring(0, value.length() - 1);
                // Sentence mode re-arms capitalisation if what remains ends a sentence; for
                // example "Hi. x" becomes "Hi. ", which trims to "Hi.".
                if (this.inputMode == 1) {
                    final String s = (newValue != null) ? newValue.trim() : "";
                    if (s.length() == 0 || ".!?".indexOf(s.charAt(s.length() - 1)) != -1) {
                        this.capitalizeNext = true;
                    }
                }
                this.setText(newValue);
                if (this.getScreen() instanceof EditorHook) {
                    this.notifyStateChanged();
                }
                return true;
            }
            return false;
        }
        else {
            // With the system font, the character before the caret is removed.
            boolean lastLine = false;
            if (this.lineIndex == this.wrappedLines.length - 1) {
                lastLine = true;
            }
            // Edits the current line in place. For example, "abcd" at offset 3 gives before "ab",
            // after "d" and line "abd".
            if (this.lineOffset > 0) {
                --this.lineOffset;
                --this.caretIndex;
                final String before = this.currentLine.substring(0, this.lineOffset);
                final String after = this.currentLine.substring(this.lineOffset + 1);
                this.caretX = this.font.stringWidth(before);
                this.currentLine = before + after;
                this.wrappedLines[this.lineIndex] = this.currentLine;
                String s = this.masked ? this.secretText : this.text;
                final String newValue2 = s.substring(0, this.caretIndex) + s.substring(this.caretIndex + 1);
                // Off the last line, setText is called so the next layout re-wraps. On the last
                // line the split is patched directly, and unmasked text is assigned to the field
                // without setText.
                if (!lastLine) {
                    this.setText(newValue2);
                }
                else {
                    this.textBefore = before;
                    this.textAfter = after;
                    this.afterWidth = this.font.stringWidth(after);
                    if (this.masked) {
                        this.setText(newValue2);
                    }
                    else {
                        this.text = newValue2;
                    }
                }
                if (this.getScreen() instanceof EditorHook) {
                    this.notifyStateChanged();
                }
                return true;
            }
            // At the start of a line, this deletes the last character of the previous line and
            // puts the caret where that line now ends; "hello " becomes "hello" with offset 5.
            if (this.lineIndex > 0) {
                --this.caretIndex;
                final String s = this.masked ? this.secretText : this.text;
                final String newValue2 = s.substring(0, this.caretIndex) + s.substring(this.caretIndex + 1);
                --this.lineIndex;
                final String prevLine = this.wrappedLines[this.lineIndex].substring(0, this.wrappedLines[this.lineIndex].length() - 1);
                this.lineOffset = prevLine.length();
                this.caretX = this.font.stringWidth(prevLine);
                this.caretY -= this.lineHeight;
                this.setText(newValue2);
                if (this.getScreen() instanceof EditorHook) {
                    this.notifyStateChanged();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Creates the box once. The return screen is ImageLoader.currentScreen when set, otherwise the
     * saved screen or getScreen().
     */
    private void showTextBox() {
        if (this.textBox == null) {
            this.createTextBox();
        }
        if (ImageLoader.currentScreen != null) {
            this.current = ImageLoader.currentScreen;
        }
        else if (this.current == null) {
            this.current = this.getScreen();
        }
        ImageLoader.display.setCurrent(this.textBox);
    }

    /**
     * Cancel restores the box from the real value, as createTextBox seeds it. OK copies the edited
     * value back. Either way the display returns to the saved screen.
     */
    public void commandAction(Command command, Displayable screen) {
        if (command == ImageLoader.cancelCommand) {
            this.textBox.setString(this.masked ? this.secretText : this.text);
        }
        else {
            this.setText(this.textBox.getString());
            // Listeners are notified only when the screen being returned to is an EditorHook.
            if (this.current instanceof EditorHook) {
                this.notifyStateChanged();
            }
        }
        ImageLoader.display.setCurrent(this.current);
    }
}
