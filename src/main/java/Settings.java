public final class Settings {
	public static Object lock;
	public static int track;
	
	private static int level;
	private static boolean vibra;
	private static boolean sound;
	private static boolean music;
	private static boolean effects;
	private static String displayMode = "PLAYER";

	
	private static int quality;

	public static void initialize (String levelName) {
		
		// waitLock and wakeAll synchronize on this object, so initialize must run before either of
		// them.
		lock = new Object ();
		setVibra (true);
		
		setLevel (3);
		
		setMusic (true);
		
		setSound (false);
		
		setEffects (true);
				
		setQuality (0);
		
		// With replay false this only records the track and loads nothing.
		setTrack (Effects.findTrack (levelName), false);
	}
	
	public static void setLevel (int initialLevel) {
		level = initialLevel;
		// Level also drives music volume; 0 stops the active player.
		MusicController.setVolumeLevel (initialLevel);	
		new StringBuffer ().append ("Level: ").append (initialLevel).toString ();
	}

	public static int getLevel () {
		return level;
	}

	/**
	 * Blocks until wakeAll; an interrupt also ends the wait, silently.
	 */
	public static void waitLock () {
		synchronized (lock) {
			try {
				lock.wait ();
			} catch (InterruptedException e) {
			}
		}
	}

	public static void wakeAll (boolean immediately) {
		// The level is zeroed and the game stopped before waiters wake, so they already see the
		// stopped state.
		if (!immediately) {
			setLevel (0);
			Game.setRunning (false);
		}
		synchronized (lock) {
			lock.notifyAll ();
		}
	}

	public static void setVibra (boolean itsVibra) {
		vibra = itsVibra;
		new StringBuffer ().append ("Vibra: ").append (vibra ? "ON" : "OFF").toString ();
	}

	public static boolean isVibra () {
		return vibra;
	}
	
	public static void setSound (boolean itsSound) {
		sound = itsSound;
		Tank.setDrawParticles (sound);
	}
	
	public static boolean isSound () {
		return sound;
	}
	
	public static void setMusic (boolean itsMusic) {
		music = itsMusic;
		Tank.setDrawOverlay (music);
	}
	
	public static boolean isMusic () {
		return music;
	}
	
	public static void setEffects (boolean itsEffects) {
		effects = itsEffects;
		Tank.setFlatShadows (effects);
	}
	
	public static boolean isEffects () {
		return effects;
	}
	
	public static String getDisplayMode () {
		return displayMode;
	}
	
	public static void setDisplayMode (String itsDisplayMode) {
		displayMode = itsDisplayMode;
		// A mode starting with "FPS" turns on first person.
		Navigator.setFirstPerson (displayMode.startsWith ("FPS"));
	}

	public static final synchronized int getTrack () {
		return track;
	}
	
	/**
	 * The track is loaded only on replay and only when it changes; the value is stored either way.
	 */
	public static final synchronized void setTrack (int newTrack, boolean replay) {
		if (replay && track != newTrack)
			Effects.loadTrack (newTrack);
		track = newTrack;
	}

	public static int getQuality () {
		return quality;
	}
	
	public static void setQuality (int newQuality) {
		quality = newQuality;
	}
	
}
