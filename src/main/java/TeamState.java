/*
 * One shared name list; frame 145 replaces it and screen 226 shows it.
 */
import java.util.Vector;

/**
 * The names of the team members, filled by the server's frame 145.
 */
public final class TeamState {
	public static Vector members = new Vector();
}
