import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OwnerNameTest {
    private static String text(Object input) throws Exception {
        return (String) input.getClass().getMethod("getText").invoke(input);
    }

    @Test
    public void nameIsTypedSavedOnExitAndLoadedOnTheNextStart() throws Exception {
        Phone phone = Phone.start(true);
        phone.waitFor(21, 10000);
        Object input = Phone.get(Phone.current(), Phone.current().getClass().getSuperclass(), "menu");
        input = Phone.get(input, input.getClass(), "focusedItem");
        phone.press('2');
        phone.press('2');
        phone.press('3');
        phone.press('5');
        phone.press('5');
        phone.press('5');
        assertEquals("\u0411\u0434\u043e", text(input));
        Thread.sleep(1200);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("\u0411\u0434", text(input));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        assertEquals("\u0411\u0434", phone.get("ownerName"));
        phone.press('3');

        Phone second = Phone.start(false);
        assertEquals("\u0411\u0434", second.get("ownerName"));
        second.waitFor(0, 10000);
        assertFalse((Boolean) second.get("firstRun"));
    }
}
