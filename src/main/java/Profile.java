/**
 * The player's profile. sect is the school chosen (2..9); below 2 none is chosen yet, and a
 * negative value is a choice waiting for the player's confirmation (dialog 58).
 */
public final class Profile {
	/**
	 * Ui's dialog 58 flips a negative sect, for example -3 to 3.
	 */
	public byte sect;
}
