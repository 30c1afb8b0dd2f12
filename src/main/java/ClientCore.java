/*
 * The client's shared state is held here, along with the server traffic that is not a request and
 * answer pair. sendCommand turns a payload into a body and passes it to Connection.write.
 * handleFrame runs on the connection's reader thread for frames no target awaits; it replaces the
 * NPCs, the bag and the name lists, appends quest entries and sets the player's fields. showDialog
 * puts an Alert over the main screen and, in yes-or-no mode, leaves dialogId and dialogArg for
 * Ui.commandAction to send.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The client's core: the display, the connection, the player and the state the screens share.
 * It sends commands and takes the server's frames that no request awaits.
 */
public final class ClientCore {
	public static Display display;
	public static Displayable emoticonDisplay;
	public static Connection connection;
	/** The same object as GameState.instance. */
	public static final GameState player = GameState.instance;
	public static final TextPanel chatWindow = new TextPanel();
	public static final TextPanel messages = new TextPanel();
	/** A potion is ready while both values are equal; the main screen's timer makes them equal. */
	public static final int[] hpPotionCooldown = new int[2], mpPotionCooldown = new int[2];
	/**
	 * Set from bits 0 to 9 of the short that frame 1 carries.
	 */
	public static final boolean[] enabledFlags = new boolean[10];
	public static int pmFlags;
	public static boolean promptMode, textPrompt, imagePrompt;
	/**
	 * Ui sends this as command 196 when the prompt's Ok line is fired.
	 */
	public static String inputValue = "";
	public static Vector pendingList = new Vector();
	public static int searchMode;
	public static short selectedId;
	/** The world's NPCs, in the order of the main screen's records. */
	public static final Vector npcs = new Vector();
	/** The dialog on screen: the command its yes sends, and the argument sent. */
	public static int dialogId, dialogArg;

	/**
	 * Sends command with payload as its body: null, Byte, Short, Integer, String, int[] or Object[]
	 * of these, written in order.
	 */
	public static void sendCommand(Object payload, int command) {
		// A null payload or one of another type writes nothing, so an empty body is sent.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(body), payload);
		} catch (IOException e) {
			// a byte array does not fail
		}
		connection.write(command, body.toByteArray());
	}

	private static void write(DataOutputStream out, Object payload) throws IOException {
		if (payload instanceof Byte) {
			out.writeByte(((Byte) payload).byteValue());
		} else if (payload instanceof Short) {
			out.writeShort(((Short) payload).shortValue());
		} else if (payload instanceof Integer) {
			out.writeInt(((Integer) payload).intValue());
		} else if (payload instanceof String) {
			out.writeUTF((String) payload);
		} else if (payload instanceof int[]) {
			// For example, {7, 1, 3} writes three 4-byte ints, a 12-byte body.
			int[] values = (int[]) payload;
			for (int k = 0; k < values.length; k++)
				out.writeInt(values[k]);
		} else if (payload instanceof Object[]) {
			// Elements are written one by one in order, so {Integer 5, "hi"} gives 4 bytes of int
			// followed by writeUTF's 2-byte length and the text.
			Object[] values = (Object[]) payload;
			for (int k = 0; k < values.length; k++)
				write(out, values[k]);
		}
	}

	public static String readString(DataInputStream in) throws IOException {
		return in.readUTF();
	}

	/**
	 * Mode 1 asks yes or no, and yes sends command id with arg (the main screen takes the
	 * answer). Any other mode only tells.
	 */
	public static void showDialog(int id, int arg, String text, int mode) {
		// an Alert shows no colours: the colour tags are taken out
		for (int open, close; (open = text.indexOf("<\u989c\u8272")) >= 0 && (close = text.indexOf('>', open)) > 0;)
			text = text.substring(0, open) + text.substring(close + 1);
		// With FOREVER the alert stays until the player dismisses it, and the main screen shows
		// after that.
		Alert alert = new Alert("Th\u00f4ng tin", text, null, null);
		alert.setTimeout(Alert.FOREVER);
		// Only mode 1 stores the dialog's id and argument and hands the yes and no answers to the
		// main screen.
		if (mode == 1) {
			dialogId = id;
			dialogArg = arg;
			alert.addCommand(Ui.yesCommand);
			alert.addCommand(Ui.noCommand);
			alert.setCommandListener(Tribe.screen);
		}
		display.setCurrent(alert, Tribe.screen);
	}

	public static void logDebug(int id, int level, String text, int arg) {
		System.out.println("debug " + id + " " + level + ": " + text + " " + arg);
	}

	/**
	 * A server frame that no request awaits. Every frame holds a count and that many entries:
	 * 1 the player, 2 the quest log,
	 * 3 the NPCs, 4 the bag, 47 and 94 the pending lists, 145 the team, 196 a prompt.
	 */
	public static void handleFrame(int type, DataInputStream in) throws IOException {
		// A single unsigned byte, so at most 255 entries; at the end of the stream it is -1 and no
		// entry is read.
		int count = in.read();
		// The three name lists are emptied and refilled in full, so a frame with count 0 leaves
		// its list empty.
		Vector names = type == 47 ? Pending.requests : type == 94 ? Pending.queries : type == 145 ? TeamState.members : null;
		if (names != null)
			names.removeAllElements();
		// the NPCs and the bag sent again replace those held
		if (type == 3) {
			// Each held NPC gets clear(false) and clear(true) before the list is dropped.
			for (int k = 0; k < npcs.size(); k++) {
				MenuItem npc = (MenuItem) npcs.elementAt(k);
				npc.clear(false);
				npc.clear(true);
			}
			npcs.removeAllElements();
			// records is cleared together with npcs so that the two lists stay index-aligned;
			// Ui.fire looks up a root record's NPC at the same index.
			Tribe.screen.records.removeAllElements();
		} else if (type == 4) {
			ChatItem.items.removeAllElements();
		}
		for (int k = 0; k < count; k++) {
			if (names != null) {
				names.addElement(readString(in));
			} else if (type == 1) {
				player.level = in.readByte();
				player.getProfile().sect = in.readByte();
				player.hasTeam = in.readBoolean();
				GameState.accountName = readString(in);
				// For example, flags 5 (binary 101) sets enabledFlags[0] and enabledFlags[2] and
				// clears the rest.
				int flags = in.readShort();
				for (int flag = 0; flag < enabledFlags.length; flag++)
					enabledFlags[flag] = (flags >> flag & 1) != 0;
				pmFlags = in.readByte();
			} else if (type == 2) {
				ActionItem quest = new ActionItem();
				// One byte is read as the entry's type before the entry itself; quests are
				// appended, and a repeated frame 2 adds to the registry again.
				quest.readData(in.read(), in);
				ActionItem.registry.addElement(quest);
			} else if (type == 3) {
				MenuItem npc = new MenuItem();
				npc.code = in.readShort();
				npc.title = readString(in);
				npc.kind = in.readByte();
				npc.rank = in.readByte();
				npc.slot = in.readInt();
				npc.value = in.readByte();
				npc.mode = in.readByte();
				npcs.addElement(npc);
				// buildRecord runs right after the NPC is appended, so records are built in npcs
				// order.
				npc.buildRecord(Tribe.screen);
				npc.buildActions();
			} else if (type == 4) {
				ChatItem.items.addElement(readBagItem(in));
			} else if (type == 196) {
				// Set before handleEvent so that openMenu adds the question line and the Ok line.
				promptMode = textPrompt = true;
				ActionHandler.handleEvent(196, readString(in));
			}
		}
	}

	/** id, name, type, quality, amount, worn (state 1), price, icon, attributes, and a pet's stats. */
	private static ItemOption readBagItem(DataInputStream in) throws IOException {
		ItemOption option = new ItemOption();
		ChatItem item = option.item = new ChatItem();
		item.id = in.readInt();
		item.name = readString(in);
		item.type = in.readByte();
		item.quality = in.readByte();
		// The amount is one signed byte, so it ranges from -128 to 127.
		option.amount = in.readByte();
		option.state = in.readByte();
		item.price = in.readInt();
		item.iconId = in.readShort();
		// The count is one unsigned byte, followed by that many 2-byte chars.
		item.attributes = new char[in.read()];
		for (int k = 0; k < item.attributes.length; k++)
			item.attributes[k] = in.readChar();
		// Only pets, type 24, carry the seven stat values; other items leave them at 0.
		if (item.type == 24) {
			item.strength = in.readShort();
			item.creativity = in.readShort();
			item.stamina = in.readShort();
			item.intelligence = in.readShort();
			item.dodge = in.readShort();
			item.exp = in.readInt();
			item.levelPoints = in.readShort();
		}
		return option;
	}
}
