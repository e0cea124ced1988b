import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest {
    private void ask(Phone phone) throws Exception {
        phone.waitFor(32, 3000);
        phone.press(Phone.LEFT_SOFT);   // Start: the recording screen moves on by itself
        phone.waitFor(35, 3000);
        phone.waitFor(38, 10000);
        phone.press(Phone.LEFT_SOFT);   // OK: no recording, so straight to the answer
        phone.waitFor(36, 3000);
        phone.press(Phone.LEFT_SOFT);   // Start: the 6 s answer timer
        phone.waitFor(39, 10000);
        phone.press(Phone.LEFT_SOFT);   // OK
        phone.waitFor(37, 3000);
    }

    @Test
    public void twoQuestionsEndInASummaryThatCountsTheOutcomesDrawn() throws Exception {
        Phone phone = Phone.startAtMainMenu();
        phone.press('1');
        phone.waitFor(2, 3000);
        phone.press(Phone.RIGHT_SOFT);  // OK on the instructions
        phone.waitFor(21, 3000);
        phone.press('4');
        Thread.sleep(1200);
        phone.press(Phone.RIGHT_SOFT);  // OK on the tested person's name
        ask(phone);
        phone.press(Phone.LEFT_SOFT);   // Yes: another question
        ask(phone);
        phone.press(Phone.RIGHT_SOFT);  // No: loading, then the summary
        phone.waitFor(34, 3000);
        phone.waitFor(24, 10000);

        Object tracker = ((Object[]) phone.get("analyses"))[0];
        byte[] kinds = (byte[]) Phone.get(tracker, tracker.getClass(), "kinds");
        assertEquals(2, Phone.get(tracker, tracker.getClass(), "recordCount"));
        int lies = 0;
        for (int i = 0; i < 2; i++) {
            assertTrue(kinds[i] >= 0 && kinds[i] <= 3);
            lies += kinds[i] < 2 ? 1 : 0;
        }
        Object summary = Phone.current();
        String text = (String) Phone.get(summary, summary.getClass(), "label");
        int at = text.indexOf(lies + "-");
        assertTrue(text, at > 0 && text.indexOf((2 - lies) + "-", at + 2) > at);

        phone.press(Phone.LEFT_SOFT);   // Menu
        phone.waitFor(0, 3000);
    }
}
