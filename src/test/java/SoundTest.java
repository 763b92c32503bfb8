/*
 * Checks the music player (player 0) and the sound players by their Player states and END_OF_MEDIA
 * events. The tests run in name order because the second one ends the game, which must leave the
 * music player CLOSED, so it has to run last. ends attaches a listener that counts completed plays
 * of a player into a one-element array the test polls.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The music track and the sounds (MicroEmulator's players give no volume to read back). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static int music() {
        return Effects.getPlayer(0).getState();
    }

    /** Counts the runs of a sound's player to its end. */
    private static int[] ends(int player) {
        final int[] ends = new int[1];
        Effects.getPlayer(player).addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player p, String event, Object data) {
                // The event is compared by reference with the END_OF_MEDIA constant; the array
                // lets the listener update a count the test can read.
                ends[0] += event == PlayerListener.END_OF_MEDIA ? 1 : 0;
            }
        });
        return ends;
    }

    @Test
    public void aRoundStopsTheMusicAndSoundsPlayOnlyAboveLevelZero() throws Exception {
        // The listener goes on player 3 before the round starts, so its one full play is counted;
        // the round leaves the music PREFETCHED.
        final int[] fight = ends(3);
        Controller.openSingleBattle();
        Controller.onNext();
        assertEquals(Player.PREFETCHED, music());
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return fight[0] == 1;
            }
        }, 5000);
        // At volume 0, player 1 must finish no play within 500 ms of leaving the level menu;
        // volume 3 is restored for the next test.
        Settings.setVolume(0);
        int[] back = ends(1);
        Controller.resetToMain();
        Controller.leaveLevelMenu();
        Thread.sleep(500);
        assertEquals(0, back[0]);
        Settings.setVolume(3);
    }

    @Test
    public void titleMusicFollowsPauseAndVolumeAndEndsWithTheGame() throws Exception {
        Controller.resetToMain();
        assertEquals(Player.STARTED, music());
        Controller.pause();
        assertEquals(Player.PREFETCHED, music());
        Controller.resume();
        assertEquals(Player.STARTED, music());
        MenusTest.choose(4);
        // Select is pressed until the volume reaches 0, which leaves the music PREFETCHED; the
        // next press starts it again.
        while (Settings.getVolume() != 0) {
            Phone.press(4);
        }
        assertEquals(Player.PREFETCHED, music());
        Phone.press(4);
        assertEquals(Player.STARTED, music());
        Phone.press(8);
        // Main menu item 11 ends the game, and the music player must reach CLOSED within 5 s.
        MenusTest.choose(11);
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return music() == Player.CLOSED;
            }
        }, 5000);
    }
}
