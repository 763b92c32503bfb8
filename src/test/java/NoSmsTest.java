/*
 * Writes a copy of the JAD with noSMS: 1 appended and starts the phone from it. It then opens the
 * purchase entry and checks that the form has no Buy command.
 */
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** A JAD with noSMS gives a purchase form with no Buy command. */
public class NoSmsTest {
    @Test
    public void noSmsHidesBuy() throws Exception {
        Path jad = Paths.get("target/nosms.jad");
        Files.write(jad, (new String(Files.readAllBytes(Paths.get("target/tanks.jad")), "UTF-8") + "noSMS: 1\n")
                .getBytes("UTF-8"));
        Phone.start(jad.toString());
        MenusTest.choose(8);
        PurchaseTest.waitForTitle("_game_order_title");
        assertNull(PurchaseTest.command(Game.getText("_buy")));
    }
}
