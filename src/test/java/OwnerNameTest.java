/*
 * Runs the name screen on a fresh record store, types and deletes letters, and checks that the
 * name survives a restart; then feeds a hand-made record to the MIDlet's private state reader and
 * writer. The MIDlet's classes live in the emulator's class loader, so fields and private methods
 * are reached by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class OwnerNameTest {
    private static String text(Object input) throws Exception {
        return (String) input.getClass().getMethod("getText").invoke(input);
    }

    private static int softKeys() throws Exception {
        // The soft-key bar is the "softKeys" field declared in the current screen's superclass;
        // the size of its "barCommands" list is the number of commands on the keys.
        Object bar = Phone.get(Phone.current(), Phone.current().getClass().getSuperclass(), "softKeys");
        Object commands = Phone.get(bar, bar.getClass(), "barCommands");
        return ((Integer) commands.getClass().getMethod("size").invoke(commands)).intValue();
    }

    @Test
    public void nameIsTypedSavedOnExitAndLoadedOnTheNextStart() throws Exception {
        Phone phone = Phone.start(true);
        phone.waitFor(21, 10000);
        Object input = Phone.get(Phone.current(), Phone.current().getClass().getSuperclass(), "menu");
        input = Phone.get(input, input.getClass(), "focusedItem");
        assertEquals(1, softKeys());    // Exit only while the field is empty
        // Repeated presses of one key run through its letters, so these six presses give three
        // letters.
        phone.press('2');
        phone.press('2');
        phone.press('3');
        phone.press('5');
        phone.press('5');
        phone.press('5');
        assertEquals("\u0411\u0434\u043e", text(input));
        assertEquals(2, softKeys());    // Delete and OK once a letter is in
        // Waits past the one-second commit so the left soft key acts as Delete on the committed
        // text, dropping its last letter.
        Thread.sleep(1200);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("\u0411\u0434", text(input));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        assertEquals("\u0411\u0434", phone.get("ownerName"));
        phone.press('3');

        // Starting again ends the running MIDlet first, and without fresh the record store files
        // are kept, so the saved name is loaded and firstRun reads false.
        Phone second = Phone.start(false);
        assertEquals("\u0411\u0434", second.get("ownerName"));
        second.waitFor(0, 10000);
        assertFalse((Boolean) second.get("firstRun"));
    }

    private static Object call(Object owner, String name, Class type, Object arg) throws Exception {
        // getDeclaredMethod with setAccessible reaches private methods; a null type means a method
        // that takes no argument.
        Method method = type == null ? owner.getClass().getDeclaredMethod(name)
                                     : owner.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        return type == null ? method.invoke(owner) : method.invoke(owner, arg);
    }

    @Test
    public void recordHoldsTheNameThenTheSoundAndVibrationFlags() throws Exception {
        Phone phone = Phone.start(true);
        phone.waitFor(21, 10000);       // the welcome screen has moved on before this MIDlet ends
        // The record is the UTF name followed by the sound flag and then the vibration flag.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Ann");
        out.writeBoolean(false);
        out.writeBoolean(true);
        call(phone.midlet, "deserializeState", byte[].class, bytes.toByteArray());
        assertEquals("Ann", phone.get("ownerName"));
        assertEquals(Boolean.FALSE, phone.get("soundsEnabled"));
        assertEquals(Boolean.TRUE, phone.get("vibrateEnabled"));

        byte[] record = (byte[]) call(phone.midlet, "serializeState", null, null);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        assertEquals("Ann", in.readUTF());
        assertFalse(in.readBoolean());
        assertTrue(in.readBoolean());
        // read() giving -1 shows that serializeState writes nothing after the two flags.
        assertEquals(-1, in.read());
    }
}
