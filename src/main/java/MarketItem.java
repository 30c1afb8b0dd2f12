/*
 * The request body is a single byte, the craft level. The answer's count byte and entries are read
 * into the shared results list, which Ui shows as screen 221 and whose rows open the price menu.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A crafting request (type 130) for one craft level; the answer fills results with the items
 * that can be made.
 */
public final class MarketItem implements MenuTarget {
	public static Vector results = new Vector();

	public byte craftLevel;

	public final void readData(int type, DataInputStream in) {
		try {
			// Results are cleared first so a new answer replaces the last one; if a read fails,
			// the entries read so far stay.
			results.removeAllElements();
			// Unsigned, so up to 255 entries; at the end of the stream it is -1 and none are read.
			int count = in.read();
			for (int k = 0; k < count; k++) {
				ItemOption itemOption = new ItemOption();
				itemOption.item = new ChatItem();
				itemOption.item.id = in.readInt();
				itemOption.item.name = ClientCore.readString(in);
				itemOption.item.type = in.readByte();
				results.addElement(itemOption);
			}
		} catch (IOException e) {
			ClientCore.logDebug(-1, 1, e.toString(), -1);
		}
	}

	public final void writeData(int type, DataOutputStream out) throws IOException {
		out.writeByte(this.craftLevel);
	}
}
