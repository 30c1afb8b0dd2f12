/**
 * One entry of an item list: the item, its state (in the bag 1 marks a worn item), and the amount
 * and level the player chose for it.
 */
public final class ItemOption {
	public ChatItem item;
	public byte state;
	/**
	 * Filled from one signed byte of frame 4, so its range is -128 to 127.
	 */
	public byte amount;
	public int level;
}
