public final class GameException extends RuntimeException {

	/**
	 * The message is prefixed with the game's name, so n must not be null.
	 */
	public GameException (Game n, String message, int tag) {
		super (n.name + ": " + message);
	}
}
