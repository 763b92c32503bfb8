import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** MusicController's one active MMAPI player. */
public final class MusicPlayer {
    private Player player;

    /** Starts player at once. */
    public MusicPlayer(Player player) {
        play(player);
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException ex) {
            }
        }
    }

    public synchronized void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    /** Stops the player playing before, then starts this one; a null player only stops. */
    public synchronized void play(Player next) {
        if (player != next) {
            stop();
        }
        player = next;
        if (next != null) {
            try {
                next.start();
            } catch (MediaException ex) {
            }
        }
    }
}
