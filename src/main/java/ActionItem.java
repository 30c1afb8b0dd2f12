/*
 * Quest entries are parsed and their actions sent from here. readData fills id, name, note and
 * status from one answer entry and copies the note into label, whose lines screen 23 shows.
 * activate sends command 40, and equals and hashCode both use only id, so lookups in registry
 * match by id.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A quest or list entry an NPC offers. Two items with the same id are equal, so that
 * registry.indexOf finds the known instance.
 */
public final class ActionItem {
	/** The quests the player has taken, from the server's quest log (frame 2). */
	public static Vector registry = new Vector();

	public short id;
	public String name;
	public String note;
	public byte status;
	/**
	 * The label always holds one line, the note, because setText replaces whatever was there.
	 */
	public TextPanel label = new TextPanel();

	/** One entry of a type 41 answer: id, name, note and status. */
	public final void readData(int type, DataInputStream in) throws IOException {
		this.id = in.readShort();
		this.name = ClientCore.readString(in);
		this.note = ClientCore.readString(in);
		this.status = in.readByte();
		this.label.setText(this.note);
	}

	/** Sends the item's action: command 40 with the item id, mode and NPC code. */
	public static void activate(ActionItem item, int mode, short npcCode) {
		// The body is three 4-byte ints, 12 bytes: id, mode and npcCode, each widened to int.
		ClientCore.sendCommand(new int[]{item.id, mode, npcCode}, 40);
	}

	public final boolean equals(Object other) {
		return other instanceof ActionItem && ((ActionItem) other).id == this.id;
	}

	public final int hashCode() {
		return this.id;
	}
}
