/*
 * Starting the MIDlet must leave Controller at phase -1 with main menu state 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheTitleWithItsMainMenu() throws Exception {
        Phone.start();
        assertEquals(-1, Controller.getPhase());
        assertEquals(0, Game.getCurrent().getState());
    }
}
