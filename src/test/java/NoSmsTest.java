import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.app.Headless;

/** Issue 8: a JAD with noSMS gives a purchase form with no Buy command. */
public class NoSmsTest {
    private static void screen(final int id) throws InterruptedException {
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return Game.getCurrent() != null && Game.getCurrent().getState() == id;
            }
        }, 20000);
    }

    @Test
    public void noSmsHidesBuy() throws Exception {
        Path jad = Paths.get("target/nosms.jad");
        Files.write(jad, (new String(Files.readAllBytes(Paths.get("target/tanks.jad")), "UTF-8") + "noSMS: 1\n")
                .getBytes("UTF-8"));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet",
                "--propertiesjad", jad.toString()});
        screen(14);
        Phone.press(4);
        screen(0);
        MenusTest.choose(8);
        PurchaseTest.waitForTitle("_game_order_title");
        assertNull(PurchaseTest.command(Game.getText("_buy")));
    }
}
