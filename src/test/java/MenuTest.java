/*
 * Drives the main, options and settings menus through the emulator and checks the focused row, the
 * shown screen and the MIDlet's flags. Menu state sits in private fields of screens loaded by the
 * emulator's class loader, so it is read by reflection: the screen's "menu", then its "items" or
 * "focusIndex".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    /**
     * Walks up the class chain because a field may be declared in any superclass; the first class
     * that declares the name wins, and the search fails only when none does.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return Phone.get(owner, c, name);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static String rowText(int row) throws Exception {
        Object menu = field(Phone.current(), "menu");
        Object items = field(menu, "items");
        // The list is reached through its get(int) method by reflection, since its class comes
        // from the emulator's loader.
        Object item = items.getClass().getMethod("get", int.class).invoke(items, row);
        return (String) field(item, "text");
    }

    private static int focusedRow() throws Exception {
        return ((Integer) field(field(Phone.current(), "menu"), "focusIndex")).intValue();
    }

    @Test
    public void menusMoveWithUpAndDownAndOpenTheirScreens() throws Exception {
        Phone phone = Phone.startAtMainMenu();
        assertEquals(0, focusedRow());
        phone.press(Phone.UP);          // wraps to the last row
        assertEquals(2, focusedRow());
        // From the last row, the first down wraps to row 0 and the second reaches row 1.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(1, focusedRow());
        phone.press(Phone.FIRE);        // Options
        phone.waitFor(1, 3000);
        phone.press(Phone.RIGHT_SOFT);  // Select on the first row: credits
        phone.waitFor(23, 3000);
        phone.press(Phone.LEFT_SOFT);   // Back
        phone.waitFor(1, 3000);
        phone.press(Phone.LEFT_SOFT);   // Back
        phone.waitFor(0, 3000);
        assertEquals(1, focusedRow());  // reopens on the row last chosen
    }

    @Test
    public void settingsFlipSoundAndVibrationAndChangeTheName() throws Exception {
        Phone phone = Phone.startAtMainMenu();
        // '2' on the main menu, then '2' again on the options screen, opens screen 4, the settings
        // list.
        phone.press('2');
        phone.waitFor(1, 3000);
        phone.press('2');
        phone.waitFor(4, 3000);
        String soundRow = rowText(0);
        // Key '1' flips sound off while the settings screen stays shown; the first row's text must
        // change and the focus must stay on row 0.
        phone.press('1');
        phone.waitFor(4, 3000);
        assertFalse((Boolean) phone.get("soundsEnabled"));
        assertFalse(soundRow.equals(rowText(0)));
        assertEquals(0, focusedRow());
        // Down then fire flips vibration on the second row, and the focus stays there.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor(4, 3000);
        assertFalse((Boolean) phone.get("vibrateEnabled"));
        assertEquals(1, focusedRow());

        // '3' opens the name screen; one more letter must leave a two-character name after OK.
        phone.press('3');
        phone.waitFor(21, 3000);
        phone.press('6');
        phone.press(Phone.RIGHT_SOFT);  // OK commits the pending letter with '#'
        phone.waitFor(4, 3000);
        assertEquals("\u0410\u0440", phone.get("ownerName"));
        phone.press(Phone.RIGHT_SOFT);  // Back
        phone.waitFor(1, 3000);
    }
}
