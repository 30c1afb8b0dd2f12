/*
 * A list item is held here with its quality and with the amount, count and ttl the player set,
 * together with three shared lists. The bag is filled from frame 4, the store is shown as screen
 * 95, and there is a trade list. All three lists hold ItemOption entries rather than bare items.
 */
import java.util.Vector;

/**
 * An item held in a list (bag, store, trade, market), with what the player set on it. The lists
 * hold ItemOption entries.
 */
public final class ChatItem extends Item {
	/** The player's bag. */
	public static Vector items = new Vector();
	public static Vector storeItems = new Vector();
	public static Vector tradeItems = new Vector();

	public byte quality;
	public int amount;
	public int count;
	public int ttl;
}
