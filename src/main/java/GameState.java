/**
 * The player, one object: GameState.instance and ClientCore.player.
 */
public final class GameState {
	public static final GameState instance = new GameState();
	/** The account the server names. */
	public static String accountName = "";

	/**
	 * Set from frame 1.
	 */
	public int level;
	public boolean hasTeam;
	/**
	 * Created once and never replaced, so getProfile always returns the same object.
	 */
	private final Profile profile = new Profile();

	public final Profile getProfile() {
		return this.profile;
	}
}
