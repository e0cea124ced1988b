/*
 * Drives the toolkit's widgets directly, calling their key, layout and update methods and reading
 * their fields, on a device that runs headless. The device is started once for the class and taken
 * to screen 21 before any test runs. Screens report fired commands through the shared recorder
 * listener, which appends them to fired. JUnit makes a new instance for each test, so fired starts
 * empty in every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The toolkit's rules on its own objects, with MicroEmulator's headless device running.
 */
public class ToolkitTest {
    /**
     * A style with minimum height 1, no bottom padding and no extra keys, for widgets whose look
     * the test doesn't check.
     */
    private static final Style PLAIN = style(1, 0, new short[0], new Object[0]);

    /**
     * Holds the commands fired through recorder in firing order, so a test can check both how many
     * fired and which came first.
     */
    private final Vector fired = new Vector();

    private final CommandListener recorder = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            fired.addElement(c);
        }
    };

    /**
     * Runs once before all tests, waiting up to ten seconds for screen 21 so the tests run on a
     * device already past its start-up screen.
     */
    @BeforeClass
    public static void device() throws Exception {
        Phone.start(true).waitFor(21, 10000);
    }

    /**
     * Only the minimum height, bottom padding and extra key/value pairs vary here; the other
     * layout numbers are fixed and the font is the device default.
     */
    private static Style style(int minHeight, int paddingBottom, short[] keys, Object[] values) {
        return new Style(0, 0, 0, paddingBottom, 1, 1, minHeight, 0, 0, 0, 0, 0, Font.getDefaultFont(), null,
                         null, keys, values);
    }

    /**
     * A 20-character input that capitalises words, laid out at 132x132 and given the focus with
     * enter(null), so key presses act on it as the focused item.
     */
    private static TextInput focusedInput() {
        TextInput input = new TextInput(null, "", 20, TextField.INITIAL_CAPS_WORD, ImageLoader.selectorConfig);
        input.validate(132, 132);
        input.enter(null);
        return input;
    }

    @Test
    public void multiTapCyclesAKeysRowAndCommitsOnAnotherKeyOrAfterASecond() throws Exception {
        TextInput input = focusedInput();
        input.handleKey('2', 0);
        assertEquals("\u0410", input.getText());        // capital at the start
        // Four more presses step through the rest of the row, which ends on the digit, so the row
        // for key 2 has five entries before it wraps.
        for (int i = 0; i < 4; i++) {
            input.handleKey('2', 0);
        }
        assertEquals("2", input.getText());             // the row ends in its digit
        input.handleKey('2', 0);
        assertEquals("\u0410", input.getText());        // and wraps round
        input.handleKey('3', 0);
        // text holds only committed characters, while getText() also shows the pending one: the А
        // is committed and the д is still pending.
        assertEquals("\u0410", input.text);             // another key commits
        assertEquals("\u0410\u0434", input.getText());
        // After more than a second, update() commits the pending letter, and pendingChar goes back
        // to '|', the value for no pending letter.
        Thread.sleep(1100);
        input.update();
        assertEquals("\u0410\u0434", input.text);       // a second's pause commits
        assertEquals('|', input.pendingChar);
    }

    @Test
    public void backspaceDropsThePendingLetterElseTheLastOne() {
        TextInput input = focusedInput();
        input.handleKey('2', 0);
        input.handleKey('3', 0);
        // -8 is backspace: the first press drops the pending д, the second the committed А, and a
        // third on the empty field isn't handled, so handleKey returns false.
        input.handleKey(-8, 0);
        assertEquals("\u0410", input.getText());
        input.handleKey(-8, 0);
        assertEquals("", input.getText());
        assertFalse(input.handleKey(-8, 0));
    }

    @Test
    public void choiceListMovesFocusWrapsAndPicksRowsByDigitAndFire() {
        ChoiceModel list = new ChoiceModel(null, 3, new String[] { "a", "b", "c" }, null,
                                           ImageLoader.buttonConfig, true);
        list.setScrollBounds(0, 200);
        list.focused = true;
        list.validate(132, 132);
        assertEquals(0, list.getSelectedIndex());
        // handleKey takes a key code and a game action; with key code 0 only the action counts,
        // using MIDP Canvas values: 1 UP, 6 DOWN, 8 FIRE.
        assertTrue(list.handleKey(0, 6));                // DOWN
        assertEquals(1, list.getSelectedIndex());
        // This UP goes from row 1 back to row 0; the next one wraps to the last row.
        list.handleKey(0, 1);
        assertTrue(list.handleKey(0, 1));                // UP from the first row wraps
        assertEquals(2, list.getSelectedIndex());
        // Digit keys pick rows by number, starting at 1 for the first row.
        assertTrue(list.handleKey('1', 0));
        list.validate(132, 132);                         // the repaint's layout moves the focus
        assertEquals(0, list.getSelectedIndex());
        assertFalse(list.handleKey('4', 0));             // no fourth row
        assertFalse(list.handleKey('8', 6));             // 8 is a digit here, not DOWN
        // The focus is on row 0 here, so FIRE selects it and the selection stays at 0.
        assertTrue(list.handleKey(-5, 8));               // FIRE selects the focused row
        assertEquals(0, list.getSelectedIndex());
    }

    @Test
    public void softKeysFireTheCommandsInTheOrderTheyWereAdded() {
        ChoiceScreen screen = new ChoiceScreen("t", 3, ImageLoader.promptConfig);
        screen.setCommandListener(recorder);
        Command first = new Command("1", Command.OK, 1);
        Command second = new Command("2", Command.BACK, 1);
        screen.addCommand(first);
        // With only one command added, -7 finds nothing to fire.
        screen.keyPressed(-7);
        assertEquals(0, fired.size());                   // nothing stands on the right yet
        screen.addCommand(second);
        // With two commands, -7 fires the one added second and -6 the one added first, whatever
        // their command types.
        screen.keyPressed(-7);
        screen.keyPressed(-6);
        screen.removeCommand(first);
        // Once first is removed, second moves over to -6, which makes the third entry: second,
        // first, second.
        screen.keyPressed(-6);
        assertEquals(3, fired.size());
        assertTrue(fired.elementAt(0) == second && fired.elementAt(1) == first
                   && fired.elementAt(2) == second);
    }

    @Test
    public void timedScreenFiresItsCommandOnce() throws Exception {
        Command stop = new Command("stop", Command.STOP, 1);
        MeterScreen screen = new MeterScreen("t", "x", false, false, false, 100L, recorder, stop,
                                             ImageLoader.menuConfig);
        // Before the 100 ms have passed, update() fires nothing; after 150 ms the first update
        // fires stop and the second must not fire it again.
        screen.update();
        assertEquals(0, fired.size());
        Thread.sleep(150);
        screen.update();
        screen.update();
        assertEquals(1, fired.size());
    }

    @Test
    public void meterStopsInTheZoneOfTheOutcomeDrawn() throws Exception {
        // randomPick is a static byte on the MIDlet; setting it through reflection forces each of
        // the four outcomes in turn.
        Field pick = LieDetectorMidlet.class.getDeclaredField("randomPick");
        pick.setAccessible(true);
        // Inclusive bounds of the meter's animation limit for outcomes 0 to 3; twenty screens per
        // outcome sample the spread inside each range.
        int[][] ranges = { { 65, 88 }, { 63, 68 }, { 4, 9 }, { 10, 36 } };
        for (byte outcome = 0; outcome < 4; outcome++) {
            pick.setByte(null, outcome);
            for (int i = 0; i < 20; i++) {
                int limit = new MeterScreen("t", "x", false, true, ImageLoader.menuConfig).getAnimLimit();
                assertTrue(outcome + ": " + limit, limit >= ranges[outcome][0] && limit <= ranges[outcome][1]);
                Thread.sleep(1);
            }
        }
    }

    @Test
    public void loadingTaskReportsOnceWhenItsTimeIsUp() throws Exception {
        // A one-element array lets the anonymous listener count its calls, since it can only
        // capture final locals.
        final int[] calls = new int[1];
        LoadingTask task = new LoadingTask(null, new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
            null, null, null, new short[] { 98, 20 }, new Object[] { "200", "5" }));
        task.setListener(new Listener() {
            public void onItemChanged(Item item) {
                calls[0]++;
            }
        });
        task.validate(100, 100);
        assertFalse(task.update());                      // laid out, not yet started
        task.start();
        // Once started, update() returns true, but the task isn't done yet and the listener has
        // heard nothing.
        assertTrue(task.update());
        assertFalse(task.isDone());
        assertEquals(0, calls[0]);
        Thread.sleep(250);
        // Two updates after the wait give exactly one listener call, so the end is reported once.
        task.update();
        task.update();
        assertEquals(1, calls[0]);
        assertTrue(task.isDone());
        // Laying out the finished task again and updating it must not call the listener a second
        // time.
        task.invalidate();
        task.validate(100, 100);
        task.update();
        assertEquals(1, calls[0]);                       // a new layout once full reports nothing
    }

    @Test
    public void textWithoutItsBitmapFontIsMeasuredInTheSystemFont() {
        // Key 38 names the bitmap font /none.bmf. Measuring must still give more than the 1-pixel
        // minimum height, using the system font, and a TextInput in the plain style is checked the
        // same way.
        FormItem text = new FormItem(null, "ab", style(1, 0, new short[] { 38 }, new Object[] { "/none.bmf" }));
        assertTrue(text.measure(100, 100) > 1);
        assertTrue(new TextInput(null, "ab", 20, 0, PLAIN).measure(100, 100) > 1);
    }

    @Test
    public void backgroundsDrawInsideTheirBoundsAndWithoutAMissingImage() {
        // A mutable 30x16 image is the canvas; the ImageBackground drawn with /none.png paths must
        // draw without throwing.
        Image canvas = Image.createImage(30, 16);
        Graphics g = canvas.getGraphics();
        new ImageBackground("/none.png", "/none.png", 0, 0xffffff, 30, 3).draw(0, 0, 30, 16, g);
        // caps 4 and 1 wide, middle tiles 6 wide: the second tile starts at 10 and would end at 16
        new TiledBackground("/bgTLeft.png", "/verde.png", "/s_bg.png").draw(0, 0, 13, 16, g);
        int[] pixel = new int[1];
        // Pixel (14,15) lies past the tiled background's 13-pixel width, so it must still be white
        // after the tiles are drawn.
        canvas.getRGB(pixel, 0, 1, 14, 15, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    @Test
    public void gridOfThreeColumnsPutsAFourthItemOnASecondRowThatDownReaches() {
        // Key 4 with Integer 3 gives the list three columns.
        ItemList grid = new ItemList(null, false, style(1, 0, new short[] { 4 }, new Object[] { new Integer(3) }),
                                     -1, -1);
        for (int i = 0; i < 4; i++) {
            // Each item is 10 pixels high, so four items in rows of three make two rows and 20
            // pixels of content.
            grid.append(new Item(null, 0, 3, style(10, 0, null, null)));
        }
        grid.validate(132, 132);
        assertEquals(20, grid.contentHeight);
        // With the focus on the first item, DOWN moves a whole row, from index 0 to index 3.
        grid.enter(null);
        assertTrue(grid.handleKey(Phone.DOWN, 6));
        assertEquals(3, grid.focusIndex);
    }

    @Test
    public void listLetsGoOfARemovedFocusAndScrollsWhenNothingElseTakesIt() {
        ItemList list = new ItemList(null, false, null, 0, 50);
        list.append(new Item(null, 0, 3, style(100, 0, null, null)));
        // The second item is built with 0 where the first has 3; by the assertion below it doesn't
        // take the focus when the first item is removed.
        list.append(new Item(null, 0, 0, style(100, 0, null, null)));
        list.validate(132, 132);
        list.enter(null);
        list.removeItem(0);
        assertTrue(list.focusedItem == null && list.focusIndex == -1);
        list.validate(132, 132);
        list.bottom = 100;                               // where its panel placed it
        list.smoothScroll = false;
        // Without smooth scrolling, DOWN moves the content by 10 pixels at once, so scrollOffset
        // goes to -10.
        assertTrue(list.handleKey(Phone.DOWN, 6));
        assertEquals(-10, list.scrollOffset);
        list.smoothScroll = true;
        // With smooth scrolling, the key starts a move that later update() calls carry on, taking
        // the offset past -10.
        assertTrue(list.handleKey(Phone.DOWN, 6));
        assertTrue(list.update());                       // the list moves on its own
        assertTrue(list.scrollOffset < -10);
    }

    @Test
    public void fullScreenModeGivesTheContentTheSoftKeysRoom() {
        ChoiceScreen screen = new ChoiceScreen("t", 3, ImageLoader.promptConfig);
        screen.showNotify();
        // The height after showNotify is the normal-mode height; full-screen mode must give the
        // content more than that.
        int height = screen.contentHeight;
        screen.setFullScreenMode(true);
        assertTrue(screen.contentHeight > height);
    }

    @Test
    public void passwordAndPhoneNumberAreEditedInTheNativeBoxWithTheirRealValue() {
        // The text input needs the running MIDlet's Display in ImageLoader before it can show its
        // native editor.
        ImageLoader.display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        TextInput password = new TextInput(null, "abc", 20, TextField.PASSWORD, PLAIN);
        password.validate(132, 132);
        password.handleKey('1', 0);                      // opens the native editor
        // Cancel closes the first editor without a change; the second editor is closed with OK,
        // and getText() gives the real "abc", not a masked form.
        password.commandAction(ImageLoader.cancelCommand, null);
        password.handleKey('1', 0);
        password.commandAction(ImageLoader.okCommand, null);
        assertEquals("abc", password.getText());
        TextInput number = new TextInput(null, "", 20, TextField.PHONENUMBER, PLAIN);
        number.validate(132, 132);
        // A phone-number field also handles the key, but its own text stays empty.
        assertTrue(number.handleKey('5', 0));
        assertEquals("", number.getText());              // the digit went to the native box
    }

    @Test
    public void meterScreenPaintsWithoutABodyFontAndWithAWaveTooLowToDraw() {
        Graphics g = Image.createImage(132, 176).getGraphics();
        // PLAIN sets no font key, so this paint runs without a body font.
        MeterScreen screen = new MeterScreen("t", "x", false, false, true, PLAIN);
        screen.showNotify();
        screen.paint(g);
        // Bottom padding from 0 to 199 on a 132x176 image pushes the wave lower each time, until
        // there is no room to draw it. Key 88 names the font each time, and every paint must
        // finish without throwing.
        for (int bottom = 0; bottom < 200; bottom++) {
            screen = new MeterScreen("t", "x", false, false, true,
                                     style(1, bottom, new short[] { 88 }, new Object[] { "menufont-selected" }));
            screen.showNotify();
            screen.paint(g);
        }
    }
}
