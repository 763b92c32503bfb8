import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The main menu's exit entry stops the game and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitStopsTheGameThread() throws Exception {
        Phone.start();
        MenusTest.choose(11);
        Controller.gameThread.join(5000);
        assertFalse(Controller.gameThread.isAlive());
        assertFalse(Controller.running);
    }
}
