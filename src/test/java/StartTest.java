/*
 * Starts the device and checks that its first screen, id 20, is a StartScreen that gives way
 * within ten seconds to screen 21, an EditorHook.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void welcomeScreenFillsItsBarThenAsksForTheOwnerName() throws Exception {
        Phone phone = Phone.start(true);
        assertEquals(20, phone.screenId());
        assertEquals("StartScreen", Phone.current().getClass().getName());
        phone.waitFor(21, 10000);
        assertEquals("EditorHook", Phone.current().getClass().getName());
    }
}
