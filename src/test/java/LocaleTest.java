import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The title's menus come in the phone's language. */
public class LocaleTest {
    @Test
    public void aRussianPhoneGetsTheMenusInRussian() throws Exception {
        System.setProperty("microedition.locale", "ru-RU");
        Phone.start();
        assertEquals("Одиночный бой", Game.getCurrent().focusedList().getItem(1));
    }
}
