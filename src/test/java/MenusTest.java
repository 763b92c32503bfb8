/*
 * Drives the main menu through its help, about and options screens, then checks text lookup and
 * number formatting directly. The game starts once for the class, and top reads the current menu's
 * state id for the asserts. The options test switches language, saves, resets the settings and
 * loads them back, then sets language 0 again at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help, about, options, the player's name, language, saving, exit; and the text rules. */
public class MenusTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
    }

    /** Picks entry index of the top menu's list: moves its selection there, then select. */
    static void choose(int index) throws InterruptedException {
        Game.getCurrent().focusedList().setSelectedIndex(index);
        Phone.press(4);
    }

    static int top() {
        return Game.getCurrent().getState();
    }

    @Test
    public void helpShowsTheRulesAndControlsAndBackCloses() throws Exception {
        choose(5);
        assertEquals(1, top());
        assertTrue(Game.getCurrent().focusedList().getItemCount() > 1);
        // Key 8 backs out to the main menu, state 0.
        Phone.press(8);
        assertEquals(0, top());
        choose(6);
        assertEquals(1, top());
        // The controls list's first row is action 0's text, a colon, then key 6's name.
        assertEquals(Game.getText("_act0") + ": " + Game.getText("_key6"),
                Game.getCurrent().focusedList().getItem(0));
        Phone.press(8);
        assertEquals(0, top());
    }

    @Test
    public void aboutShowsTheVersionFromTheJad() throws Exception {
        assertEquals("1.0.0", Controller.getVersion());
        choose(7);
        assertEquals(11, top());
        Phone.press(4);
        assertEquals(0, top());
    }

    @Test
    public void optionsChangeAndSurviveARestart() throws Exception {
        choose(4);
        assertEquals(3, top());
        int level = Settings.getVolume();
        Phone.press(4);
        // Each select steps the volume by one and wraps after 3, so from 3 it goes to 0.
        assertEquals((level + 1) % 4, Settings.getVolume());
        assertEquals(Game.getText("_volume") + ": " + Settings.getVolume(),
                Game.getCurrent().focusedList().getItem(0));
        Phone.press(3);
        boolean vibra = Settings.isVibra();
        Phone.press(4);
        assertEquals(!vibra, Settings.isVibra());
        // Entry 6 of the options list switches the language; the Russian single-battle text shows
        // the switch took effect.
        choose(6);
        assertEquals("Одиночный бой", Game.getText("_single"));
        // The name FPS Ann turns first-person view on, and the save below stores it with the other
        // options.
        Controller.renamePlayer(-1, "FPS Ann");
        assertTrue(Navigator.firstPerson);
        Game.saveProgress();
        Phone.press(8);

        // Resetting to English and the default name means loadProgress must restore volume,
        // vibration, language 1, the name and first-person from the save.
        Settings.initialize("en");
        Settings.setPlayerName("PLAYER");
        assertFalse(Navigator.firstPerson);
        Game.loadProgress();
        assertEquals((level + 1) % 4, Settings.getVolume());
        assertEquals(!vibra, Settings.isVibra());
        assertEquals(1, Settings.getLanguage());
        assertEquals("FPS Ann", Settings.getPlayerName());
        assertTrue(Navigator.firstPerson);
        Settings.setLanguage(0, true);
    }

    @Test
    public void textsExpandTheirKeysAndNumbersFormat() {
        // An unknown key comes back as itself, and a string with no keys comes back as the same
        // object.
        assertEquals("_nokey", Game.getText("_nokey"));
        assertEquals("plain", Game.localize("plain"));
        String plain = "no keys here";
        assertTrue(plain == Game.translate(plain));
        assertEquals(Game.getText("_power") + ": 12 " + Game.getText("_hp"), Game.translate("_power: 12 _hp"));
        StringBuffer number = new StringBuffer("old");
        // With 2 decimals, -123456 is written as -1234.56, using the first character of ",."
        // between thousands and the second before the decimals: -1,234.56. The buffer's old text
        // is replaced.
        Game.formatNumber(number, 2, -123456, ",.", false);
        assertEquals("-1,234.56", number.toString());
        // With 0 decimals and the last flag true, 7 is written as 07.
        Game.formatNumber(number, 0, 7, ":;", true);
        assertEquals("07", number.toString());
    }
}
