import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class MediaTest {
    @After
    public void noRecording() {
        // Cleared after each test so that later starts see no recording support.
        System.clearProperty("supports.recording");
    }

    @Test
    public void questionIsRecordedPlayedBackAndResultSoundStopsWithItsScreen() throws Exception {
        // Set before the start, so the MIDlet sees recording support from launch.
        System.setProperty("supports.recording", "true");
        Phone phone = Phone.startAtMainMenu();
        phone.press('1');
        phone.waitFor(2, 3000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(21, 3000);
        phone.press('4');
        // Waits past the one-second commit of the typed letter.
        Thread.sleep(1200);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(32, 3000);
        phone.press(Phone.LEFT_SOFT);   // Start recording
        phone.waitFor(38, 10000);       // the recording screen stops by itself
        Object recorder = phone.get("recorder");
        assertEquals(Boolean.FALSE, phone.get("recordingFailed"));
        phone.press(Phone.LEFT_SOFT);   // OK: the question screen
        phone.waitFor(33, 3000);
        phone.press(Phone.LEFT_SOFT);   // Start playback
        byte[] recorded = (byte[]) Phone.get(recorder, recorder.getClass(), "recordedData");
        // 8 kHz 8-bit mono for the 7 s the recording screen is shown
        assertTrue("recorded " + recorded.length, recorded.length > 50000 && recorded.length < 70000);
        phone.waitFor(36, 12000);       // the end of playback moves on to the answer
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(39, 10000);
        // Gives the result sound time to start.
        Thread.sleep(300);
        Player sound = (Player) phone.get("player");
        assertEquals(Player.STARTED, sound.getState());
        phone.press(Phone.LEFT_SOFT);   // OK leaves the result
        phone.waitFor(37, 3000);
        Thread.sleep(300);
        // Leaving the result screen must close the player, not only stop it.
        assertEquals(Player.CLOSED, sound.getState());
    }
}
