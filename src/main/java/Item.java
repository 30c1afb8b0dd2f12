/**
 * An item as the server describes it. attributes follows the layout given at the top of ItemInfo;
 * the fields from strength to levelPoints are used by pets (type 24).
 */
public class Item {
	public int id;
	public String name;
	public byte type;
	public int price;
	public int iconId;
	/**
	 * The length comes from the frame: a count byte, then that many chars.
	 */
	public char[] attributes;
	/**
	 * These are read only for type 24; for other items they stay 0.
	 */
	public int strength, creativity, stamina, intelligence, dodge, exp, levelPoints;
}
