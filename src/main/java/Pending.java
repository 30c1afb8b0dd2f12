/*
 * Two shared name lists, which ClientCore.handleFrame empties and refills from frames 47 and 94.
 */
import java.util.Vector;

/**
 * What the server says is waiting for the player: requests (frame 47) and queries (frame 94).
 * ItemInfo.refreshLists asks for each list again while it is not empty.
 */
public final class Pending {
	public static Vector requests = new Vector();
	public static Vector queries = new Vector();
}
