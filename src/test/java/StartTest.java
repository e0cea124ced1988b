import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void welcomeScreenFillsItsBarThenAsksForTheOwnerName() throws Exception {
        Phone phone = Phone.start(home.getRoot());
        assertEquals(20, phone.screenId());
        assertEquals("StartScreen", Phone.current().getClass().getName());
        phone.waitFor(21, 10000);
        assertEquals("EditorHook", Phone.current().getClass().getName());
        assertTrue(new File(home.getRoot(), ".microemulator").exists());
    }
}
