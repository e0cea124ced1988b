import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit's rules on its own objects, with MicroEmulator's headless device running.
 */
public class ToolkitTest {
    private final Vector fired = new Vector();

    private final CommandListener recorder = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            fired.addElement(c);
        }
    };

    @BeforeClass
    public static void device() throws Exception {
        Phone.start(true).waitFor(21, 10000);
    }

    private static TextInput focusedInput() {
        TextInput input = new TextInput(null, "", 20, 1048576, ImageLoader.selectorConfig);
        input.validate(132, 132);
        input.enter(null);
        return input;
    }

    @Test
    public void multiTapCyclesAKeysRowAndCommitsOnAnotherKeyOrAfterASecond() throws Exception {
        TextInput input = focusedInput();
        input.handleKey('2', 0);
        assertEquals("\u0410", input.getText());        // capital at the start
        for (int i = 0; i < 4; i++) {
            input.handleKey('2', 0);
        }
        assertEquals("2", input.getText());             // the row ends in its digit
        input.handleKey('2', 0);
        assertEquals("\u0410", input.getText());        // and wraps round
        input.handleKey('3', 0);
        assertEquals("\u0410", input.text);             // another key commits
        assertEquals("\u0410\u0434", input.getText());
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
        assertTrue(list.handleKey(0, 6));                // DOWN
        assertEquals(1, list.getSelectedIndex());
        list.handleKey(0, 1);
        assertTrue(list.handleKey(0, 1));                // UP from the first row wraps
        assertEquals(2, list.getSelectedIndex());
        assertTrue(list.handleKey('1', 0));
        list.validate(132, 132);                         // the repaint's layout moves the focus
        assertEquals(0, list.getSelectedIndex());
        assertFalse(list.handleKey('4', 0));             // no fourth row
        assertFalse(list.handleKey('8', 6));             // 8 is a digit here, not DOWN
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
        screen.keyPressed(-7);
        assertEquals(0, fired.size());                   // nothing stands on the right yet
        screen.addCommand(second);
        screen.keyPressed(-7);
        screen.keyPressed(-6);
        screen.removeCommand(first);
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
        screen.update();
        assertEquals(0, fired.size());
        Thread.sleep(150);
        screen.update();
        screen.update();
        assertEquals(1, fired.size());
    }

    @Test
    public void meterStopsInTheZoneOfTheOutcomeDrawn() throws Exception {
        Field pick = LieDetectorMidlet.class.getDeclaredField("randomPick");
        pick.setAccessible(true);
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
        final int[] calls = new int[1];
        LoadingTask task = new LoadingTask(null, new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
            null, null, null, new short[] { 98, 20 }, new Object[] { "200", "5" }));
        task.setListener(new Listener() {
            public void onItemChanged(Item item) {
                calls[0]++;
            }
        });
        task.validate(100, 100);
        task.start();
        assertTrue(task.update());
        assertFalse(task.isAnimating());
        assertEquals(0, calls[0]);
        Thread.sleep(250);
        task.update();
        task.update();
        assertEquals(1, calls[0]);
        assertTrue(task.isAnimating());
    }
}
