public final class Settings {
	public static Object lock;
	public static int language;
	
	private static int volume;
	private static boolean vibra;
	private static boolean sparks;
	private static boolean overlay;
	private static boolean shadows;
	private static String playerName = "PLAYER";

	
	private static int quality;

	public static void initialize (String locale) {
		
		// waitLock and wakeAll synchronize on this object, so initialize must run before either of
		// them.
		lock = new Object ();
		setVibra (true);
		
		setVolume (3);
		
		setOverlay (true);
		
		setSparks (false);
		
		setShadows (true);
				
		setQuality (0);
		
		// With reload false this only records the language and loads nothing.
		setLanguage (Effects.findLanguage (locale), false);
	}
	
	public static void setVolume (int newVolume) {
		volume = newVolume;
		// The volume also drives the music's; 0 stops the active player.
		MusicController.setVolumeLevel (newVolume);	
		new StringBuffer ().append ("Level: ").append (newVolume).toString ();
	}

	public static int getVolume () {
		return volume;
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

	public static void wakeAll (boolean withSound) {
		// The volume is zeroed and the game stopped before waiters wake, so they already see the
		// stopped state.
		if (!withSound) {
			setVolume (0);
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
	
	public static void setSparks (boolean itsSparks) {
		sparks = itsSparks;
		Tank.setDrawParticles (sparks);
	}
	
	public static boolean isSparks () {
		return sparks;
	}
	
	public static void setOverlay (boolean itsOverlay) {
		overlay = itsOverlay;
		Tank.setDrawOverlay (overlay);
	}
	
	public static boolean isOverlay () {
		return overlay;
	}
	
	public static void setShadows (boolean itsShadows) {
		shadows = itsShadows;
		Tank.setFlatShadows (shadows);
	}
	
	public static boolean isShadows () {
		return shadows;
	}
	
	public static String getPlayerName () {
		return playerName;
	}
	
	public static void setPlayerName (String itsPlayerName) {
		playerName = itsPlayerName;
		// A name starting with "FPS" turns on first person.
		Navigator.setFirstPerson (playerName.startsWith ("FPS"));
	}

	public static final synchronized int getLanguage () {
		return language;
	}
	
	/**
	 * The language is loaded only on reload and only when it changes; the value is stored either way.
	 */
	public static final synchronized void setLanguage (int newLanguage, boolean reload) {
		if (reload && language != newLanguage)
			Effects.loadLanguage (newLanguage);
		language = newLanguage;
	}

	public static int getQuality () {
		return quality;
	}
	
	public static void setQuality (int newQuality) {
		quality = newQuality;
	}
	
}
