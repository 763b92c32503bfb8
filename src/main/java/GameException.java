public final class GameException extends RuntimeException {

	/**
	 * The message is prefixed with the player's name, so player must not be null.
	 */
	public GameException (Game player, String message, int tag) {
		super (player.name + ": " + message);
	}
}
