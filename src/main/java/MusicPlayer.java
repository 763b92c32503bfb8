import javax.microedition.media.Player;

/** MusicController's one active MMAPI player. */
public final class MusicPlayer {
    private Player player;

    public MusicPlayer(Player player) {
        play(player);
    }

    public void stop() {
    }

    public void close() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void play(Player player) {
        this.player = player;
    }
}
