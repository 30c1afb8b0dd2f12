/*
 * Reads one list entry, a short id and a UTF name; Ui.rowText shows it by its name.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of a type 26 list: an id and its name.
 */
public final class SkillEntry {
	public short id;
	public String name;

	public final void readData(int type, DataInputStream in) throws IOException {
		this.id = in.readShort();
		this.name = ClientCore.readString(in);
	}
}
