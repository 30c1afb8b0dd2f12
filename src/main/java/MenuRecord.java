/**
 * An NPC as the main screen shows it. status is the quest status MenuItem folds into it.
 */
public final class MenuRecord {
	public byte type;
	public short code;
	public byte rank;
	public String name;
	public byte appearance;
	public int selectedSlot, baseSlot;
	public byte menuMode, menuValue;
	/**
	 * Below 0 only the name is shown; otherwise Ui.rowText adds the status, for example "Name
	 * [2]".
	 */
	public byte status = -1;
}
