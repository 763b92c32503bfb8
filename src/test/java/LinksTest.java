import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The web links open their address through the phone, then the game ends. */
public class LinksTest {
    /** Picks a main menu entry and returns the address the phone was asked to open once the game ended. */
    static String open(int entry, boolean store) throws Exception {
        final String[] url = new String[1];
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                url[0] = text.substring(text.indexOf("http"));
            }
        });
        Controller.gamesStore = store;
        MenusTest.choose(entry);
        Controller.gameThread.join(5000);
        assertFalse(Controller.gameThread.isAlive());
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return url[0] != null;
            }
        }, 5000);
        return url[0];
    }

    @Test
    public void moreGamesOpensTheDefaultAddress() throws Exception {
        Phone.start();
        assertEquals("http://jag.gamevendor.com.example", open(9, false));
    }
}
