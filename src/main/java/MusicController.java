/*
 * Keeps one shared music player and the volume of the sound-effect players in static state.
 * playTrack records the requested track and, unless the stored volume setting is zero, starts it
 * on the active player, which it creates on first use. setVolumeLevel pushes a level to each
 * effect player and replays the remembered track, or stops the active player when the level is
 * zero. setDisplay must be called before vibrate.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

////////////////////////////////////////
// Music controller
////////////////////////////////////////

public final class MusicController {
	
	private static Display display;

	private static int currentTrack = -1;
	private static int priority = -1;
	private static MusicPlayer activePlayer = null;
	
	public static void setDisplay (Display d) {
		display = d;
	}
	
	public static void stop () {
		// Clearing currentTrack keeps later volume changes from restarting it; halt closes the
		// player instead of stopping it.
		currentTrack = -1;
		if (activePlayer != null) activePlayer.stop ();
	}

	public static void mute () {
		setVolumeLevel (0);
	}
	
	public static void applyLevel () {
		setVolumeLevel (Settings.getVolume ());
	}
	
	/**
	 * Synchronized, unlike the other members; it clears the remembered track so no later volume
	 * change restarts it.
	 */
	public static synchronized void halt () {
		currentTrack = -1;
		if (activePlayer != null) activePlayer.close ();
	}
	
	public static void setVolumeLevel (int level) {
		
		if (level != 0) {
		
			for (int i = 0; i < Effects.getPlayerCount (); i++) {
				setPlayerVolume (level, Effects.getPlayer (i));
			}
			
			// The replay goes through playTrack, which reads Settings.getVolume rather than level,
			// so it starts only if the stored setting is already non-zero; Settings.setVolume
			// stores first and then calls here.
			if (currentTrack != -1)
				playTrack (currentTrack, priority);	
			
		} else {
			if (activePlayer != null) activePlayer.stop ();
		}
	}
	
	private static void setPlayerVolume (int level, Player p) {
		if (p == null)
			return;
		
		VolumeControl vc = (VolumeControl) p.getControl ("VolumeControl");
		if (vc != null)
			vc.setLevel (volumeToLevel (level));
	}
	
	// convert 0..3 to 0..100
	private static int volumeToLevel (int level) {
		// Integer math: 1 gives 33, 2 gives 66, 3 gives 100.
		return 100 * level / 3;
	}
	
	private static void playTrack (int track, int priority) {
		currentTrack = track;
		// The track is remembered even when muted, so a later volume change can start it.
		if (Settings.getVolume () == 0) return;
		Player p = Effects.getPlayer (track);
		if (activePlayer == null) {
			MusicController.priority = priority;
			activePlayer = new MusicPlayer (p);
		} else if (!activePlayer.isPlaying () || priority >= MusicController.priority) {
			MusicController.priority = priority;
			activePlayer.play (p);
		}
	}
	
	public static void startMusic () {
		playTrack (0, 0);
	}
	
	public static void vibrate () {
		// Vibrates for 300 ms, and only with the vibration setting on and the controller in phase
		// 3.
		if (Settings.isVibra () && Controller.getPhase () == 3) {
			display.vibrate (300);
		}
	}
	
}
