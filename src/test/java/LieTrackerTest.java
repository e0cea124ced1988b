/*
 * Checks LieTracker's replies and result text, its placeholder replacement, and the MIDlet's
 * random outcome draw by calling them directly, with no emulator. A helper builds a tracker for
 * the name "Bob" from a list of kinds, and each test reads the strings that tracker produces for
 * "Ann".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LieTrackerTest {
    /**
     * Records each kind in turn with true, an empty string and its position, so { 3, 1, 3 } gives
     * three records.
     */
    private static LieTracker tracker(byte[] kinds) {
        LieTracker tracker = new LieTracker("Bob");
        for (int i = 0; i < kinds.length; i++) {
            tracker.record(true, kinds[i], "", i);
        }
        return tracker;
    }

    @Test
    public void respondNamesBothPeopleAndCountsRepeatsOfTheSameKind() {
        byte[] kinds = { 3, 0, 2, 1 };
        for (int i = 0; i < kinds.length; i++) {
            String once = tracker(new byte[] { kinds[i] }).respond("Ann");
            assertTrue(once, once.startsWith("Ann, "));
            assertTrue(once, once.indexOf("Bob") > 0);
            assertEquals(-1, once.indexOf('\u00a7'));
        }
        String truthTwice = tracker(new byte[] { 3, 1, 3 }).respond("Ann");
        assertTrue(truthTwice, truthTwice.indexOf("Bob 2-") > 0);
        String lieTwice = tracker(new byte[] { 0, 0 }).respond("Ann");
        assertTrue(lieTwice, lieTwice.indexOf(" 2-") > 0);
        // A kind outside 0..3 gives an empty reply.
        assertEquals("", tracker(new byte[] { 7 }).respond("Ann"));
    }

    @Test
    public void resultCountsLiesThenTruths() {
        // For these five records the text must hold "3-" and, somewhere after it, "2-".
        String result = tracker(new byte[] { 0, 1, 1, 2, 3 }).buildResult("Ann");
        assertTrue(result, result.indexOf("Bob,") > 0);
        int lies = result.indexOf("3-");
        assertTrue(result, lies > 0 && result.indexOf("2-", lies) > lies);
    }

    @Test
    public void placeholdersAreReplacedAtTheStartAndTheEnd() {
        assertEquals("xaxbx", LieTracker.replaceChar("\u00a7a\u00a7b\u00a7", '\u00a7', "x"));
        assertEquals("xa\u00a7b\u00a7", LieTracker.replaceFirstChar("\u00a7a\u00a7b\u00a7", '\u00a7', "x"));
        assertEquals("abx", LieTracker.replaceFirstChar("ab\u00a7", '\u00a7', "x"));
        assertEquals("ab", LieTracker.replaceChar("ab", '\u00a7', "x"));
        // split keeps the empty tokens before the first and after the last separator.
        assertArrayEquals(new String[] { "", "a", "" }, TextSplitter.split("|a|", '|'));
    }

    @Test
    public void outcomeIsDrawnFromFourKindsAndKeptUntilTheNextDraw() {
        // Each call with true draws a new kind in 0..3, and a call with false right after must
        // return that same kind; 200 rounds cover many draws.
        for (int i = 0; i < 200; i++) {
            byte pick = LieDetectorMidlet.pickRandom(true);
            assertTrue(pick >= 0 && pick <= 3);
            assertEquals(pick, LieDetectorMidlet.pickRandom(false));
        }
    }
}
