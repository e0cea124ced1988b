import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/**
 * Starts LieDetectorMidlet in MicroEmulator's headless mode, as a phone would, and works its keys.
 * Each start loads the MIDlet's classes afresh in MicroEmulator's own class loader, so the test
 * reads the MIDlet's state by reflection. The record store is kept in files in a temporary home,
 * so a second start finds what the first one saved.
 */
public class Phone {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int FIRE = -5;

    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Ends the MIDlet that runs, if any, starts a new one, on an empty record store when fresh, and
     * waits for its first screen.
     */
    public static Phone start(boolean fresh) throws Exception {
        // Set once per JVM, so later starts share the home and find what earlier ones saved.
        if (System.getProperty("phone.home") == null) {
            // createTempFile reserves a unique name; deleting the file and making a directory
            // there turns it into the home.
            File home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("phone.home", home.getPath());
            // Both properties point at the home, so the record store files land inside it.
            System.setProperty("user.home", home.getPath());
        }
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // destroyApp(true) forces the end; it may throw when the MIDlet has already exited.
        if (before != null) {
            try {
                MIDletBridge.getMIDletAccess().destroyApp(true);
            } catch (Exception e) {
                // already ended by its own Exit
            }
        }
        File[] stores = Config.getConfigPath().listFiles();
        for (int i = 0; fresh && stores != null && i < stores.length; i++) {
            File[] records = stores[i].listFiles();
            // Only directories whose names start with "suite-" are emptied, and only on a fresh
            // start.
            for (int j = 0; stores[i].getName().startsWith("suite-") && j < records.length; j++) {
                records[j].delete();
            }
        }
        Headless.main(new String[] { "--rms", "file", "LieDetectorMidlet" });
        long end = System.currentTimeMillis() + 10000;
        // Waits for a different MIDlet instance that shows a screen, and fails after 10 s.
        while (MIDletBridge.getCurrentMIDlet() == before || current() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Starts on an empty record store and gives a one-letter owner name, which opens the main menu.
     */
    public static Phone startAtMainMenu() throws Exception {
        Phone phone = start(true);
        phone.waitFor(21, 10000);
        phone.press('2');
        Thread.sleep(1200);             // the letter is committed after a second
        phone.press(RIGHT_SOFT);
        phone.waitFor(0, 3000);
        return phone;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        // null until both the MIDlet and its display exist.
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    /**
     * Presses and releases a key the way the emulator's keypad does, then lets the screen repaint.
     */
    public void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        display().repaint();
        // Gives the MIDlet's key and paint handling time to run before the test reads its state.
        Thread.sleep(100);
    }

    public Object get(String field) throws Exception {
        return get(midlet, midlet.getClass(), field);
    }

    public Object getStatic(String className, String field) throws Exception {
        // Loads the class through the MIDlet's class loader, because the test's own copy of the
        // class holds separate statics.
        return get(null, midlet.getClass().getClassLoader().loadClass(className), field);
    }

    public static Object get(Object owner, Class type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    public int screenId() throws Exception {
        return ((Number) get("screenId")).intValue();
    }

    /**
     * Waits until the MIDlet shows the screen with the given id.
     */
    public void waitFor(int screenId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms until the id matches or the time runs out.
        while (screenId() != screenId) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screenId + " not shown, still " + screenId());
            }
            Thread.sleep(50);
        }
        // Waits and repaints after arrival, so the new screen is laid out before keys are sent.
        Thread.sleep(300);
        display().repaint();
        Thread.sleep(100);
    }
}
