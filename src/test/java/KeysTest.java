/*
 * Binds key code 21 to two actions on the options' controls screen. It then checks that the key
 * drives the player's steering in a single battle, and that the binding comes back from saved
 * progress after input is reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A key bound on the controls screen drives the player's tank and survives a restart. */
public class KeysTest {
    @Test
    public void aBindingFromTheControlsScreenDrivesTheTankAndIsSaved() throws Exception {
        Phone.start();
        MenusTest.choose(4);
        MenusTest.choose(8);
        assertEquals(10, Game.getCurrent().getState());
        Phone.press(4);
        Phone.press(7);
        Phone.press(21);
        assertEquals(21, Game.getKeyBinding(0));
        Phone.press(3);
        Phone.press(4);
        Phone.press(21);
        // After 21 goes to action 1, action 0 reads 5, no longer 21.
        assertEquals(21, Game.getKeyBinding(1));
        assertEquals(5, Game.getKeyBinding(0));
        Phone.press(8);
        Phone.press(8);

        Controller.openSingleBattle();
        Controller.onNext();
        Navigator.key(21, true);
        // Pressing the key sets bit 2 of the steering direction; releasing it clears the bit.
        assertTrue((((SteeringBehavior) Game.getPlayerTank().controller).steerDir & 2) != 0);
        Navigator.key(21, false);
        assertEquals(0, ((SteeringBehavior) Game.getPlayerTank().controller).steerDir & 2);

        Game.initInput();
        Game.loadProgress();
        assertEquals(21, Game.getKeyBinding(1));
    }
}
