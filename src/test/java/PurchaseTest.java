/*
 * Checks the SMS purchase flow from the main menu against the billing connection in
 * org.microemu.cldc.sms, whose send throws an IOException until paid is set. The tests run in name
 * order because they share one started MIDlet and the static Connection.paid flag. Each order goes
 * the same way: main menu item 8, the order form, Buy, the warning's OK, the result form, then
 * Back until the Navigator canvas shows again.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;
import org.microemu.device.ui.CommandUI;

/** Buying the game by SMS from the main menu (the JAD names Code, no GamesStore), and the store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class, so the second and third tests begin from wherever the one
        // before left the phone.
        Phone.start();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Controller.midlet).getDisplayAccess();
    }

    /** The shown form's command with this label, or null. */
    static Command command(String label) {
        // getCommandsUI holds CommandUI wrappers of the current displayable's commands, and each
        // is unwrapped to its Command; the first exact label match wins.
        Vector ui = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < ui.size(); i++) {
            Command command = ((CommandUI) ui.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    /** Presses the shown form's command with this label, as its soft key does. */
    static void press(String label) {
        // Routing through DisplayAccess with the current displayable is the path a soft key takes;
        // an unknown label passes a null command.
        display().commandAction(command(label), display().getCurrent());
    }

    static void waitForTitle(final String key) throws InterruptedException {
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                Displayable shown = display().getCurrent();
                // Titles are compared with Game.getText(key), so the check follows the game's
                // texts; a null title keeps polling until the 5 s timeout.
                return shown.getTitle() != null && shown.getTitle().equals(Game.getText(key));
            }
        }, 5000);
    }

    /** Buy, the warning's OK, then the result form's title. */
    static void order(String result) throws InterruptedException {
        MenusTest.choose(8);
        waitForTitle("_game_order_title");
        press(Game.getText("_buy"));
        waitForTitle("_order_warn_title");
        // The warning's OK label is compared literally, not looked up through getText.
        press("OK");
        waitForTitle(result);
        press(Game.getText("_back"));
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                // Waiting for the Navigator canvas makes sure the next order starts from the main
                // menu, not from a form.
                return display().getCurrent() instanceof Navigator;
            }
        }, 5000);
    }

    @Test
    public void a_theGatewayRefusesAnUnpaidOrder() throws Exception {
        // Connection.paid is still false here, so send throws and the failed title shows; the main
        // menu stays in state 0.
        order("_order_failed_title");
        assertEquals(0, Game.getCurrent().getState());
    }

    @Test
    public void b_aPaidOrderSendsTheCodeToTheShortNumber() throws Exception {
        Connection.paid = true;
        order("_order_sended_title");
        assertEquals("sms://5555 TANKS", Connection.sent);
    }

    @Test
    public void c_withGamesStoreBuyOpensTheStoreAndEndsTheGame() throws Exception {
        // LinksTest.open(8, true) is expected to return the store address opened for menu item 8.
        assertEquals("http://wap.gamevendor.com.example/game/ca", LinksTest.open(8, true));
    }
}
