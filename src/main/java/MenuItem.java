/*
 * Builds, fills and runs the action list of one menu entry. buildActions fills `actions` with
 * Object[] entries whose first element is a Byte action code, chosen by the absolute value of
 * `kind`. refresh asks the connection for target data when none is cached, and readData parses
 * each reply by its type into `targets`, `actions`, `chatLines` or the shared ChatItem lists.
 * runAction turns a chosen code into a dialog, command or event, and actionLabel maps the same
 * codes to display text. The static menuCache, keyed by `code`, holds the targets vector that
 * refresh and readData share; buildRecord must run before setState or updateState, since both
 * write `record.status`.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuItem implements MenuTarget {

	public static Image[] icons, iconsAlt;


	/**
	 * Indexed by action - 21 for codes 21 to 25, in both runAction and actionLabel.
	 */
	public static final String[] guildNames = {"Thoa\u0301t guid", "Gia\u0309i ta\u0301n guid",
			"N\u00e2ng c\u00e2\u0301p guid", "\u0110o\u0301ng 2k guid", "\u0110o\u0301ng 10k guid"};


	/**
	 * Indexed by action - 40 for codes 40 to 46 in the relation confirmations and labels.
	 */
	public static final String[] relationNames = {"Nh\u00e2\u0323n s\u01b0 phu\u0323",
			"\u0110\u0103ng ki\u0301 k\u00ea\u0301t h\u00f4n", "Li h\u00f4n", "\u0110a\u0301m c\u01b0\u01a1\u0301i",
			"N.v phu th\u00ea", "Nhi\u00ea\u0323m vu\u0323", "Nv nh\u00e2n ch\u01b0\u0301ng"};


	/**
	 * Key into menuCache, and the value writeData sends; also passed with commands 144 and to
	 * ActionItem.activate.
	 */
	public short code;
	public String title;
	/**
	 * Only the absolute value of kind picks the action list; a negative kind also makes
	 * buildActions send request type 41. rank is passed only to RecordSetup.init.
	 */
	public byte kind, rank;
	/**
	 * Copied into both selectedSlot and baseSlot of the record.
	 */
	public int slot;
	public byte value;
	public byte mode;
	/**
	 * Set by buildActions and cleared only by clear(true); while it is set, buildActions returns
	 * at once and refresh takes its cache path.
	 */
	public boolean loaded;
	/**
	 * Written by updateState as 2, 0, 1 or -1, and mirrored into record.status.
	 */
	public byte state = -1;
	/**
	 * Each element is an Object[] whose first element is a Byte code; for code 0 the second
	 * element is an ActionItem.
	 */
	public Vector actions;
	/**
	 * The same Vector object that menuCache stores under this code, so replies that fill it also
	 * fill the cache.
	 */
	public Vector targets;
	public MenuRecord record;
	/**
	 * Filled by readData type 104 with Object[]{104, ChatEntry}; runAction code 104 fetches only
	 * while it is empty.
	 */
	public Vector chatLines = new Vector();



	/**
	 * Fills actions once per load: kind-specific codes first, then the common code 104, optionally
	 * 57, and a server request when kind is negative.
	 */
	public final void buildActions() {
		if (this.loaded)
			return;

		this.loaded = true;

		// Reuses the existing vector so that references held elsewhere stay valid.
		if (this.actions == null)
			this.actions = new Vector(16);
		else
			this.actions.removeAllElements();

		// Math.abs of byte -128 gives 128, which casts back to -128, so that one kind falls to the
		// default branch with a negative code.
		byte kindCode = (byte) Math.abs(this.kind);
		// Kind 10 gets no kind-specific codes, only the common tail that starts with 104.
		if (kindCode != 10) {

			// May be null when the cache has nothing for this code; refresh fills it later.
			this.targets = (Vector) menuCache.get(new Short(this.code));
			switch (kindCode) {
				// Returns before the common tail, so kind 104 ends up with exactly one entry, no
				// 57 and no request 41, even when kind is negative.
				case 104:
					this.actions.addElement(new Object[]{new Byte((byte) 104)});
					return;

				default:
					// Every other kind lists its own code first, so runAction on index 0 runs the
					// kind's main action.
					this.actions.addElement(new Object[]{new Byte(kindCode)});
					if (kindCode == 20) {

						this.actions.addElement(new Object[]{new Byte((byte) 66)});
						this.actions.addElement(new Object[]{new Byte((byte) 23)});
						this.actions.addElement(new Object[]{new Byte((byte) 33)});
						this.actions.addElement(new Object[]{new Byte((byte) 24)});
						this.actions.addElement(new Object[]{new Byte((byte) 25)});
						this.actions.addElement(new Object[]{new Byte((byte) 38)});
						this.actions.addElement(new Object[]{new Byte((byte) 81)});
						this.actions.addElement(new Object[]{new Byte((byte) 21)});
						this.actions.addElement(new Object[]{new Byte((byte) 22)});
					}
					if (kindCode >= 26 && kindCode <= 32) {

						// lower crafting tiers, at most two below the current one and not under 26
						for (int floor = kindCode - 3, level = kindCode - 1; level > floor && level >= 26; --level) {

							// For kind 28, floor is 25 and levels 27 and 26 are added; for kind 26
							// the loop adds nothing; for kind 32 it adds 31 and 30.
							this.actions.addElement(new Object[]{new Byte((byte) level)});
						}
						this.actions.addElement(new Object[]{new Byte((byte) 87)});
						this.actions.addElement(new Object[]{new Byte((byte) 92)});
					} else if (kindCode == 81) {
						this.actions.addElement(new Object[]{new Byte((byte) 95)});
						this.actions.addElement(new Object[]{new Byte((byte) 97)});
						this.actions.addElement(new Object[]{new Byte((byte) 98)});
						this.actions.addElement(new Object[]{new Byte((byte) 82)});
						this.actions.addElement(new Object[]{new Byte((byte) 74)});
						this.actions.addElement(new Object[]{new Byte((byte) 76)});
					} else if (kindCode == 82) {
						this.actions.addElement(new Object[]{new Byte((byte) 73)});
						this.actions.addElement(new Object[]{new Byte((byte) 74)});
						this.actions.addElement(new Object[]{new Byte((byte) 75)});
					} else if (kindCode == 83) {
						// The player level chooses between the pair 110 and 111 (above 10) or the
						// single code 109.
						if (GameState.instance.level > 10) {
							this.actions.addElement(new Object[]{new Byte((byte) 110)});
							this.actions.addElement(new Object[]{new Byte((byte) 111)});
						} else
							this.actions.addElement(new Object[]{new Byte((byte) 109)});
					} else if (kindCode == 80) {

						this.actions.addElement(new Object[]{new Byte((byte) 36)});
						this.actions.addElement(new Object[]{new Byte((byte) 37)});
						this.actions.addElement(new Object[]{new Byte((byte) 56)});
						this.actions.addElement(new Object[]{new Byte((byte) 35)});
					} else if (kindCode == 40) {

						this.actions.addElement(new Object[]{new Byte((byte) 39)});
						this.actions.addElement(new Object[]{new Byte((byte) 60)});
						this.actions.addElement(new Object[]{new Byte((byte) 61)});
						this.actions.addElement(new Object[]{new Byte((byte) 62)});
						this.actions.addElement(new Object[]{new Byte((byte) 63)});
						this.actions.addElement(new Object[]{new Byte((byte) 64)});
					} else if (kindCode == 48) {

						this.actions.addElement(new Object[]{new Byte((byte) 49)});
						this.actions.addElement(new Object[]{new Byte((byte) 65)});
					} else if (kindCode == 41) {
						this.actions.addElement(new Object[]{new Byte((byte) 43)});
						this.actions.addElement(new Object[]{new Byte((byte) 44)});
						this.actions.addElement(new Object[]{new Byte((byte) 45)});
						this.actions.addElement(new Object[]{new Byte((byte) 46)});
						this.actions.addElement(new Object[]{new Byte((byte) 42)});
					} else if (kindCode == 53) {

						this.actions.addElement(new Object[]{new Byte((byte) 54)});
						this.actions.addElement(new Object[]{new Byte((byte) 100)});
						this.actions.addElement(new Object[]{new Byte((byte) 71)});
						this.actions.addElement(new Object[]{new Byte((byte) 72)});
						this.actions.addElement(new Object[]{new Byte((byte) 105)});
						this.actions.addElement(new Object[]{new Byte((byte) 106)});
						this.actions.addElement(new Object[]{new Byte((byte) 107)});
					} else if (kindCode == 55) {
						this.actions.addElement(new Object[]{new Byte((byte) 71)});
						this.actions.addElement(new Object[]{new Byte((byte) 72)});
					} else if (kindCode == 56) {
						this.actions.addElement(new Object[]{new Byte((byte) 78)});
						this.actions.addElement(new Object[]{new Byte((byte) 36)});
						this.actions.addElement(new Object[]{new Byte((byte) 37)});
					} else if (kindCode == 58) {
						this.actions.addElement(new Object[]{new Byte((byte) 59)});
						this.actions.addElement(new Object[]{new Byte((byte) 70)});
					} else if (kindCode == 67) {

						this.actions.addElement(new Object[]{new Byte((byte) 68)});
						this.actions.addElement(new Object[]{new Byte((byte) 69)});
						this.actions.addElement(new Object[]{new Byte((byte) 77)});
						this.actions.addElement(new Object[]{new Byte((byte) 74)});
					} else if (kindCode == 84) {

						this.actions.addElement(new Object[]{new Byte((byte) 85)});
						this.actions.addElement(new Object[]{new Byte((byte) 86)});
						this.actions.addElement(new Object[]{new Byte((byte) 88)});
						this.actions.addElement(new Object[]{new Byte((byte) 89)});
						this.actions.addElement(new Object[]{new Byte((byte) 90)});
						this.actions.addElement(new Object[]{new Byte((byte) 91)});
						this.actions.addElement(new Object[]{new Byte((byte) 102)});
					} else if (kindCode == 79) {
						this.actions.addElement(new Object[]{new Byte((byte) 120)});
					} else if (kindCode == 99) {
						this.actions.addElement(new Object[]{new Byte((byte) 74)});
					} else if (kindCode == 93) {
						this.actions.addElement(new Object[]{new Byte((byte) 94)});
						this.actions.addElement(new Object[]{new Byte((byte) 101)});
					}
			}
		}
		// Every kind except 104 ends with code 104, kind 10 included.
		this.actions.addElement(new Object[]{new Byte((byte) 104)});

		// Code 57 is offered only while the account name has fewer than three characters.
		if (GameState.accountName.length() < 3) {
			this.actions.addElement(new Object[]{new Byte((byte) 57)});
		}
		// The reply comes back through readData type 41, which appends ActionItem entries with
		// code 0 to this same actions vector.
		if (this.kind < 0)
			ClientCore.connection.request(this, 41);
	}


	/**
	 * With false, only the shown lists are emptied and loaded stays set, so buildActions will not
	 * refill them. With true, the entry is marked for a full rebuild and its cached targets are
	 * dropped, but actions is left until buildActions clears it.
	 */
	public final void clear(boolean invalidate) {
		if (!invalidate) {
			if (this.actions != null)
				this.actions.removeAllElements();
			if (this.chatLines != null)
				this.chatLines.removeAllElements();
		} else {

			this.loaded = false;
			// Removing the cache entry makes the next refresh find no targets and send its request
			// again.
			menuCache.remove(new Short(this.code));
			this.targets = null;
		}
	}


	/**
	 * Replaces any earlier record with a new one built from this entry's code, rank, title, mode,
	 * value and slot; setState and updateState need this record to exist.
	 */
	public final void buildRecord(ActionSink sink) {
		this.record = new MenuRecord();
		// The record is set up with type byte 2 before the name is set and attach runs with its
		// appearance.
		RecordSetup.init(this.record, (byte) 2, this.code, this.rank);
		this.record.name = this.title;
		RecordSetup.attach(this.record, this.mode, this.value, this.record.appearance, sink);
		this.record.selectedSlot = this.record.baseSlot = this.slot;
		this.record.menuMode = this.mode;
		this.record.menuValue = this.value;
	}


	/**
	 * Parses a server reply of the given type. Counts are read with in.read(), so they range from
	 * 0 to 255, and end of stream gives -1, which makes the loop body never run.
	 */
	public final void readData(int type, DataInputStream in) {
		try {
			switch (type) {
				case 26: {
					int count = in.read();

					// Creates the list if needed, or empties it in place so the cached vector
					// stays shared.
					if (this.targets == null) {
						this.targets = new Vector();
					} else {
						this.targets.removeAllElements();
					}
					for (int k = 0; k < count; k++) {
						SkillEntry skillEntry = new SkillEntry();
						skillEntry.readData(type, in);
						this.targets.addElement(skillEntry);
					}
					break;
				}
				case 34: {
					int count = in.read();
					// targets must already exist here; refresh puts a vector in this.targets and
					// in menuCache before it sends request 34.
					this.targets.removeAllElements();
					for (int k = 0; k < count; k++) {
						ActionItem actionItem = new ActionItem();
						actionItem.id = in.readShort();
						actionItem.name = ClientCore.readString(in);
						actionItem.note = ClientCore.readString(in);
						this.targets.addElement(actionItem);
						// Each parsed item gets status 18, and its label shows the note text.
						actionItem.status = 18;
						actionItem.label.setText(actionItem.note);
					}
					// When the open chat menu has id 147 (the event that runAction codes 47 and 66
					// raise), it is pointed at the new list with the cursor reset to 0.
					if (ChatState.menu.id == 147) {
						ChatState.menu.cursor = 0;
						ChatState.menu.data = this.targets;
						return;
					}
					break;
				}
				case 41: {
					int count = in.read();
					for (int k = 0; k < count; k++) {
						ActionItem actionItem = new ActionItem();
						// The first byte of each entry is passed as the sub-type to
						// ActionItem.readData, which reads the rest.
						actionItem.readData(in.read(), in);
						// indexOf matches by equals, so an equal item already in the registry is
						// found even though it is a different object.
						int known = ActionItem.registry.indexOf(actionItem);
						// Items with status 0 or 6 are always added as new; other items are added
						// only if the registry knows them, and then the registry's instance is
						// used. Items that match neither case are dropped.
						if (actionItem.status == 0 || actionItem.status == 6) {
							this.actions.addElement(new Object[]{new Byte((byte) 0), actionItem});
						} else if (known >= 0) {
							// use the already known instance of this item
							actionItem = (ActionItem) ActionItem.registry.elementAt(known);
							this.actions.addElement(new Object[]{new Byte((byte) 0), actionItem});
						}

					}
					// Recomputes state from the ActionItem entries just added; this writes
					// record.status, so buildRecord must have run.
					updateState();
					return;
				}
				case 121: {
					int count = in.read();

					if (this.targets == null) {
						this.targets = new Vector();
					} else {
						this.targets.removeAllElements();
					}

					for (int k = 0; k < count; k++) {
						int entryId = in.readInt();
						String entryName = ClientCore.readString(in);
						String entryDetail = ClientCore.readString(in);

						// Each entry carries an int id, a name and a detail string.
						ChatEntry chatEntry = new ChatEntry(entryId, entryName);
						chatEntry.detail = entryDetail;

						this.targets.addElement(chatEntry);
					}
					break;
				}
				case 52: {
					int count = in.read();
					for (int k = 0; k < count; k++) {

						ItemOption itemOption = new ItemOption();
						itemOption.item = new ChatItem();
						// State 99 marks a freshly listed trade option; runAction code 52 sets it
						// back to 99 before opening the list.
						itemOption.state = 99;
						itemOption.item.id = in.readInt();
						itemOption.item.name = ClientCore.readString(in);
						itemOption.item.type = in.readByte();
						itemOption.item.quality = in.readByte();
						// Masks to 0–65535, so a wire value of -1 becomes 65535.
						itemOption.item.amount = 65535 & in.readShort();

						(this.code == 0 ? ChatItem.tradeItems : this.targets).addElement(itemOption);
					}
					break;
				}
				case 83: {
					int count = in.read();

					for (int k = 0; k < count; k++) {
						String name = ClientCore.readString(in);
						short x = in.readShort();
						short y = in.readShort();
						// Appends without clearing; refresh sends this request only when targets
						// is missing or empty.
						this.targets.addElement(new Object[]{name, new Short(x), new Short(y)});
					}
					break;
				}
				case 104: {
					// Lines are replaced, not appended to, on every reply.
					this.chatLines.removeAllElements();

					int count = in.read();
					for (int k = 0; k < count; k++) {
						int entryId = in.readInt();
						// Numbers lines from 1, so the third line reads "3." followed by its text.
						String line = (new StringBuffer()).append(k + 1).append(".").append(ClientCore.readString(in)).toString();

						ChatEntry chatEntry = new ChatEntry(entryId, line);

						this.chatLines.addElement(new Object[]{new Byte((byte) 104), chatEntry});

					}
					break;
				}
				case 50: {
					// The shared store list is rebuilt from scratch; this entry's targets are not
					// touched.
					ChatItem.storeItems.removeAllElements();
					int count = in.read();
					for (int k = 0; k < count; k++) {

						ItemOption itemOption = new ItemOption();
						itemOption.item = new ChatItem();
						itemOption.item.id = in.readInt();
						itemOption.item.name = ClientCore.readString(in);
						itemOption.item.type = in.readByte();
						itemOption.state = in.readByte();
						itemOption.item.price = in.readInt();

						ChatItem.storeItems.addElement(itemOption);
					}
					break;
				}
				default:
					break;
			}
		} catch (Throwable throwable) {
			// Every failure, IOException included, reaches the caller unchanged even though
			// readData declares no checked exception; sneakyThrow never returns.
			throw sneakyThrow(throwable);
		}
	}

	// rethrows the original exception, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}



	/**
	 * Without a load it defers to buildActions. Otherwise it asks the server only when the cached
	 * targets are missing or empty.
	 */
	public final void refresh() {
		if (!this.loaded) {

			buildActions();
			return;
		}

		byte kindCode = (byte) Math.abs(this.kind);

		if (kindCode != 10) {

			this.targets = (Vector) menuCache.get(new Short(this.code));
			byte requestType;
			// Kinds 20 and 47 use request 34, kind 119 uses 121, and kinds 50, 52, 83 and 104 use
			// their own code; any other kind sends nothing.
			if (this.targets == null || this.targets.size() == 0) {
				requestType = -1;
				switch (kindCode) {
					case 20:
					case 47:
						requestType = 34;
						break;
					case 50:
					case 104:
					case 52:
					case 83:
						requestType = kindCode;
						break;

					case 119:
						requestType = 121;
						break;
				}
				if (requestType != -1) {
					if (this.targets == null) {
						this.targets = new Vector();
					}
					// The vector is cached before the request goes out, so the reply fills the
					// vector that later lookups return. Replies 50 and 104 write elsewhere, so for
					// those kinds targets stays empty and each refresh sends again.
					menuCache.put(new Short(this.code), this.targets);

					ClientCore.connection.request(this, requestType);
				}
			}
		}
	}


	/**
	 * Runs the action at index, which must be within actions. Returns false only when actions is
	 * empty; every other path returns true.
	 */
	public final boolean runAction(int index) {
		// Command 0 is sent before anything else, on every call, the empty case included.
		ClientCore.sendCommand(null, 0);

		if (this.actions.size() <= 0)
			return false;

		byte action;
		// Codes 40 (when the player level is at most 10), 41, 44, 45 and 46 break out of the
		// switch and go through the team check; code 42 breaks the labelled block and skips that
		// check. Both paths end at the confirmation dialog.
		confirm:
		{
			Object[] entry = (Object[]) this.actions.elementAt(index);
			switch (action = ((Byte) entry[0]).byteValue()) {
				case 0: {
					ActionItem actionItem = (ActionItem) entry[1];
					ActionHandler.handleEvent(23, actionItem);

					// Status 2 also activates the item with this entry's code, after the event has
					// been handled.
					if (actionItem.status == 2)
						ActionItem.activate(actionItem, 1, this.code);
					return true;
				}
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					if (ClientCore.player.getProfile().sect < 2) {
						// Stores the negated code, so action 3 sets sect to -3 and the dialog
						// shows sectNames[1].
						ClientCore.player.getProfile().sect = (byte) -action;
						ClientCore.showDialog(58, -1,
								new StringBuffer()
										.append("Chi\u0309 ho\u0323c \u0111c 1 pha\u0301i<\u989c\u827240f651>")
										.append(sectNames[action - 2]).append("<\u989c\u8272ffffff>ba\u0323n ho\u0323c?")
										.toString(), 1);
					}
					return true;
				case 20:
					ChatState.inputText = "";
					ActionHandler.handleEvent(139, new Object[]{new int[]{-20, 29}, "T\u00ean guid:"});
					return true;
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
					// Dialog 33 gets 1 to 5 here, for codes 21 to 25; code 33 below continues the
					// series with 6.
					ClientCore.showDialog(33, action - 20,
							new StringBuffer().append("Ba\u0323n").append(guildNames[action - 21])
									.append(" Na\u0300y\uff1f").toString(), 1);
					return true;
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32: {
					MarketItem marketItem = new MarketItem();
					// Action 26 gives level 15, 29 gives 45 and 32 gives 75, matching the number
					// actionLabel puts in front of these codes.
					marketItem.craftLevel = (byte) (15 + (action - 26) * 10);
					// Old results are cleared before the request so the reply starts from an empty
					// list.
					MarketItem.results.removeAllElements();
					ClientCore.connection.send(marketItem, 130);
					ActionHandler.handleEvent(221, null);
					return true;
				}
				case 33:
					ClientCore.showDialog(33, 6, "Ba\u0323n mu\u00f4\u0301n th\u00f4ng ba\u0301o\uff1f", 1);
					return true;
				case 35:
					ActionHandler.handleEvent(136, null);
					return true;
				case 36:
					// Cached state and pending text are cleared before events 18 and 103 open
					// their screens.
					ActionHandler.clearCachedState();
					ActionHandler.clearPendingText();
					ActionHandler.handleEvent(18, null);
					return true;
				case 37:
					ActionHandler.clearCachedState();
					ActionHandler.clearPendingText();
					ActionHandler.handleEvent(103, null);
					return true;
				case 38:
					// The member list is emptied before command 145 asks for it again.
					TeamState.members.removeAllElements();
					ClientCore.sendCommand(null, 145);
					ActionHandler.handleEvent(226, null);
					return true;
				case 39:
					ClientCore.showDialog(27, 10, "N\u00e2ng t\u00f4\u0309ng th\u00ea\u0309\uff1f", 1);
					return true;
				case 40:
					// Above level 10 only a notice is shown; otherwise the switch breaks into the
					// relation confirmation.
					if (ClientCore.player.level > 10) {
						ClientCore.showDialog(-1, 1, "Leve pha\u0309i nho\u0309 h\u01a1n 10!", -1);
						return true;
					}
					break;
				case 41:
				case 44:
				case 45:
				case 46:
					break;
				case 42:
					break confirm;
				case 43:
					// Sends the pair {6, 1}, since 43 - 37 is 6.
					ClientCore.sendCommand(new int[]{action - 37, 1}, 27);
					return true;
				case 47:
				case 66:
					if (this.targets == null) {
						return true;
					}
					// Event 147 opens the target list; a later type 34 reply refreshes the menu
					// while its id is still 147.
					ActionHandler.handleEvent(147, this.targets);
					return true;
				case 48:
					ClientCore.sendCommand(new Object[]{new Integer(-3), "gmsc"}, 138);
					return true;
				case 49:
					ClientCore.sendCommand(new Object[]{new Integer(-3), "gmcj"}, 138);
					return true;
				case 50:
					ActionHandler.handleEvent(95, null);
					try {
						// Pauses the calling thread for 50 ms after the event; an interruption is
						// ignored.
						Thread.sleep(50L);
					} catch (Exception exception) {
					}
					return true;
				case 52: {
					if (this.targets == null) {
						return true;
					}
					int size = this.targets.size();
					for (int i = 0; i < size; i++) {
						((ItemOption) this.targets.elementAt(i)).state = 99;
					}
					ChatState.menu = ActionHandler.push(ChatState.menu, this.targets, 125);
					return true;
				}
				case 53:
				case 54:
					// Sends 0 or 1; code 105 sends 2 with the same command 139.
					ClientCore.sendCommand(new Integer(action - 53), 139);
					return true;
				case 55:
					// Command 99 takes 6 here, 5 for code 100 and 7 for code 106.
					ClientCore.sendCommand(new Integer(6), 99);
					ActionHandler.handleEvent(17, null);
					return true;
				case 56:
					ClientCore.sendCommand(null, 111);
					ActionHandler.handleEvent(126, null);
					return true;
				case 58:
					ChatState.inputText = "";
					ActionHandler.handleEvent(139, new Object[]{new int[]{-3, 138}, "Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng:"});
					return true;
				case 59:
					ClientCore.sendCommand(new Object[]{new Integer(-3), "gmb"}, 138);
					return true;
				case 60:
				case 61:
				case 62:
				case 63:
				case 64:
				case 65:
					// Codes 60 to 65 send bytes 0 to 5; codes 109 to 111 send 7 to 9 with the same
					// command 57.
					ClientCore.sendCommand(new Byte((byte) (action - 60)), 57);
					return true;
				case 67:
				case 68:
					// Code 67 raises event 145 with 7, and code 68 raises event 146 with 8.
					ActionHandler.handleEvent(145 + (action - 67), new Integer(action - 67 + 7));
					return true;
				case 69:
					ActionHandler.handleEvent(30, null);
					return true;
				case 70:
					ClientCore.sendCommand(new Object[]{new Integer(-3), "gmr"}, 138);
					return true;
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
					// Codes 71 to 76 send bytes 1 to 6; code 107 sends 7 with the same command
					// 122.
					ClientCore.sendCommand(new Byte((byte) (action - 70)), 122);
					return true;
				case 77:
					ClientCore.sendCommand(new int[]{4, 0}, 117);
					return true;
				case 78: {
					// A standalone entry with code -2 and kind 104; loaded is set so refresh skips
					// buildActions and goes to the cache path, which requests type 104 when
					// nothing is cached for -2.
					MenuItem info = new MenuItem();
					info.code = -2;
					info.title = "Th\u00f4ng tin";
					info.kind = 104;
					info.value = -100;
					info.loaded = true;
					info.refresh();
					ActionHandler.handleEvent(148, info);
					return true;
				}
				case 79:
					ClientCore.sendCommand(new int[]{-1, 0, 0}, 135);
					ActionHandler.resetSelectionState();
					return true;
				case 80:
					ActionHandler.handleEvent(135, null);
					ClientCore.sendCommand(null, 89);
					return true;
				case 81:
					ClientCore.searchMode = 0;
					ChatState.inputText = "";
					ActionHandler.handleEvent(139, new Object[]{new int[]{-30, 38}, "T\u00ean guid:"});
					return true;
				case 82:
					ClientCore.sendCommand(new Integer(0), 87);
					return true;
				case 83:
					// Requires ChatState.menu.data to be an Object[] with at least two elements.
					ActionHandler.handleEvent(210, ((Object[]) ChatState.menu.data)[1]);
					return true;
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
				case 89:
				case 90:
				case 91:
				case 92:
				case 93:
				case 94:
					// Codes 84 to 94 pass 0 to 10; code 102 passes 12 to the same event 158.
					ActionHandler.handleEvent(158, new Integer(action - 84));
					return true;
				case 95:
				case 97:
				case 98:
					// Code 95 sends command 140, 97 sends 142 and 98 sends 143, each with the
					// selected id.
					ClientCore.sendCommand(new Short(ClientCore.selectedId), 140 + action - 95);
					if (action == 97)
						ActionHandler.handleEvent(238, null);
					return true;
				case 99:
					ClientCore.sendCommand(new Short(this.code), 144);
					return true;
				case 100:
					ClientCore.sendCommand(new Integer(5), 99);
					ActionHandler.handleEvent(137, null);
					return true;
				case 101:
					ClientCore.showDialog(1248, -1, "Ba\u0323n mu\u00f4\u0301n s\u01b0\u0309a t\u00e2\u0301t ca\u0309?", 1);
					return true;
				case 102:
					ActionHandler.handleEvent(158, new Integer(12));
					return true;
				case 104:
					// Chat lines are requested only while none are held; clear(false) empties them
					// so that the next run fetches again.
					if (this.chatLines.isEmpty())
						ClientCore.connection.send(this, 104);
					ActionHandler.handleEvent(138, this);
					return true;
				case 105:
					ClientCore.sendCommand(new Integer(2), 139);
					return true;
				case 106:
					ClientCore.sendCommand(new Integer(7), 99);
					ActionHandler.handleEvent(17, null);
					return true;
				case 107:
					ClientCore.sendCommand(new Byte((byte) 7), 122);
					return true;
				case 109:
				case 110:
				case 111:
					ClientCore.sendCommand(new Byte((byte) (6 + action - 108)), 57);
					return true;
				case 119:
					if (this.targets == null) {
						return true;
					}
					ActionHandler.handleEvent(141, this.targets);
					return true;
				case 120:
					ActionHandler.handleEvent(144, null);
					// Pending data and ByteUtil.active are reset before command 124 is sent.
					ClientCore.pendingList.removeAllElements();
					ByteUtil.active.releaseAll();
					ByteUtil.active.resetAll();
					ClientCore.sendCommand(null, 124);
					return true;
				default:
					// Codes without a case, including 57 which buildActions can add, do nothing
					// beyond the initial command.
					return true;
			}
			// relation actions other than 42 need a team first
			if (!GameState.instance.hasTeam) {
				ClientCore.showDialog(-1, 1,
						new StringBuffer().append("Nho\u0301m co\u0301 th\u00ea\u0309").append(relationNames[action - 40])
								.toString(), -1);
				return true;
			}
		}
		// Dialog 27 receives action - 37, so code 40 gives 3 and code 46 gives 9.
		ClientCore.showDialog(27, action - 37,
				new StringBuffer().append("Ba\u0323n mu\u00f4\u0301n").append(relationNames[action - 40])
						.append(" Na\u0300y\uff1f").toString(), 1);
		return true;
	}

	/**
	 * Returns the display text for an action code, or an empty string for any code without a case.
	 * Code 29, for example, yields "45" followed by the crafting text.
	 */
	public static String actionLabel(int id) {

		String label = "";
		switch ((byte) Math.abs(id)) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				// Before a sect is chosen the label names sectNames[id - 2]; afterwards it names
				// the chosen sect through sectNames[sect - 2].
				if (ClientCore.player.getProfile().sect < 2) {
					label = (new StringBuffer()).append("Ho\u0323c").append(sectNames[id - 2])
							.append("Vo\u0303 thu\u00e2\u0323t").toString();
					break;
				}
				label = (new StringBuffer()).append("Ba\u0323n pha\u0309i ho\u0323c")
						.append(sectNames[ClientCore.player.getProfile().sect - 2])
						.append("Vo\u0303 thu\u00e2\u0323t!").toString();
				break;
			case 20:
				label = "L\u00e2\u0323p guid";
				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				label = guildNames[id - 21];
				break;
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				label = (new StringBuffer()).append(15 + (id - 26) * 10).append("Ch\u00ea\u0301 ta\u0323o \u0111\u00f4\u0300").toString();
				break;
			case 33:
				label = "Chuy\u00ea\u0309n \u0111\u00ea\u0301n token";
				break;
			case 35:
				label = "Top";
				break;
			case 36:
				label = "Mu\u0323c \u0111\u00e2\u0301u gia\u0301";
				break;
			case 37:
				label = "\u0110\u00e2\u0301u gia\u0301";
				break;
			case 38:
				label = "Danh sa\u0301ch li\u00ean minh";
				break;
			case 39:
				label = "N\u00e2ng t\u00f4\u0309ng th\u00ea\u0309";
				break;
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
				label = relationNames[id - 40];
				break;
			case 47:
				label = "\u0110ang ti\u0300m";
				break;
			case 48:
				label = "H\u01b0\u01a1\u0301ng d\u00e2\u0303n c\u01b0\u01a1\u0301i";
				break;
			case 49:
				label = "L\u00e2\u0301y v\u01a1\u0323";
				break;
			case 50:
				label = "R\u01b0\u01a1ng \u0111\u00f4\u0300";
				break;
			case 52:
				label = "Giao di\u0323ch";
				break;
			case 53:
				label = "Vo\u0303 \u0111a\u0300i";
				break;
			case 54:
				label = "Tham gia \u0111\u00e2\u0301u vo\u0303";
				break;
			case 55:
				label = "S\u00f4\u0301 \u0111i\u00ea\u0309m";
				break;
			case 56:
				label = "Mua ba\u0301n";
				break;
			case 57:
				label = "\u0110\u0103ng ki\u0301";
				break;
			case 58:
				label = "Pha\u0301t ha\u0300nh b\u01a1\u0309i";
				break;
			case 59:
				label = "Ma\u0303 xa\u0301c.n";
				break;
			case 60:
				label = "Ho\u0323c";
				break;
			case 61:
				label = "P.th\u01b0\u01a1\u0309ng \u01b0u \u0111a\u0303i";
				break;
			case 62:
				label = "Th\u01b0\u01a1\u0309ng kinh nghi\u00ea\u0323m";
				break;
			case 63:
				label = "Nh\u00e2\u0323n th\u01b0\u01a1\u0309ng \u0111\u00ea\u0323 20";
				break;
			case 64:
				label = "Nh\u00e2\u0323n th\u01b0\u01a1\u0309ng \u0111\u00ea\u0323 30";
				break;
			case 65:
				label = "Trao \u0111\u00f4\u0309i";
				break;
			case 66:
				label = "Nhi\u00ea\u0323m vu\u0323 guid";
				break;
			case 67:
			case 68:
				label = tabLabels[id - 67];
				break;
			case 69:
				label = "Ds ke\u0309 thu\u0300";
				break;
			case 70:
				label = "C\u00e2\u0301p ba\u0301o";
				break;
			case 71:
				label = "Gia\u0309i tha\u0301ch th\u01b0\u0301c";
				break;
			case 72:
				label = "Gia\u0309i v\u00f4 \u0111i\u0323ch";
				break;
			case 73:
				label = "Chi\u00ea\u0301n guid";
				break;
			case 74:
				label = "Gia\u0309i th\u01b0\u01a1\u0309ng";
				break;
			case 75:
				label = "\u0110\u00f4\u0309i ti\u00eau \u0111\u00ea\u0300";
				break;
			case 76:
				label = "Th\u01b0\u01a1\u0309ng ha\u0300ng nga\u0300y";
				break;
			case 77:
				label = "\u0110a\u0303 thoa\u0301t c.thi";
				break;
			case 78:
				label = "Th\u00f4ng tin";
				break;
			case 79:
				label = "Tham gia gia\u0309 \u0111\u00e2\u0301u";
				break;
			case 80:
				label = "Cho\u0323n";
				break;
			case 81:
				label = "Ti\u0300m guid";
				break;
			case 82:
				label = "Va\u0300o chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng";
				break;
			case 83:
				label = "Xa phu";
				break;
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
				label = gemNames[id - 84];
				break;
			case 95:
				label = "Tha\u0300nh ph\u00e2\u0300n chi\u0301nh";
				break;
			case 97:
				label = "Tin cu\u00f4\u0323c chi\u00ea\u0301n";
				break;
			case 98:
				label = "M\u01a1\u0309 cu\u00f4\u0323c chi\u00ea\u0301n";
				break;
			case 99:
				label = "Chuy\u00ea\u0309n \u0111\u00ea\u0301n token";
				break;
			case 100:
				label = "Vi\u0323 tri\u0301 gm";
				break;
			case 101:
				label = "S\u01b0\u0309a t\u00e2\u0301t ca\u0309 \u0111\u00f4\u0300";
				break;
			case 102:
				label = "E\u0301p ngoc ng\u01b0\u0323a";
				break;
			case 104:
				label = "Tro\u0300 chuy\u00ea\u0323n";
				break;
			case 105:
				label = "Cu\u00f4\u0323c thi vo\u0303";
				break;
			case 106:
				label = "Gia\u0309i show";
				break;
			case 107:
				label = "P.th\u01b0\u01a1\u0309ng bang";
				break;
			case 109:
				label = "Nh\u00e2\u0323n ng\u01b0\u0323a";
				break;
			case 110:
				label = "N\u00e2ng c\u00e2\u0301p ng\u01b0\u0323a";
				break;
			case 111:
				label = "N\u00e2ng ng\u01b0\u0323a chi\u00ea\u0301n";
				break;
			case 119:
				label = "Trao \u0111\u00f4\u0309i";
				break;
			case 120:
				label = "Gia\u0309 \u0111\u00e2\u0301u";
				break;
			default:
				break;
		}
		return label;
	}

	/**
	 * Indexed by id - 67 for codes 67 and 68.
	 */
	public static final String[] tabLabels = {"Du\u0303ng si\u0303", "Danh sa\u0301ch"};


	/**
	 * Codes 84 to 94 use the first eleven entries, indices 0 to 10.
	 */
	public static final String[] gemNames = {"T\u00f4\u0309ng h\u01a1\u0323p ng.li\u00ea\u0323u",
			"\u0110u\u0323c l\u00f4\u0303", "Kha\u0309m \u0111a\u0301 quy\u0301", "Tha\u0301o \u0111a\u0301 quy\u0301",
			"T\u0103ng c\u01b0\u01a1\u0300ng item", "T\u00f4\u0309ng h\u01a1\u0323p \u0111a\u0301 quy\u0301",
			"N\u00e2ng c\u00e2\u0301p \u0111\u00f4\u0300", "E\u0301p \u0111\u00f4\u0300",
			"Tha\u0301o \u0111\u00f4\u0300", "S\u01b0\u0309a t\u01b0\u0300ng \u0111\u00f4\u0300",
			"S\u01b0\u0309a \u0111\u00f4\u0300 \u0111\u0103\u0323c bi\u00ea\u0323t",
			"S\u01b0\u0309a t\u00e2\u0301t ca\u0309 \u0111\u00f4\u0300", "E\u0301p ngoc ng\u01b0\u0323a"};


	/**
	 * Indexed by action - 2 for codes 2 to 9, and by sect - 2 once a sect is set.
	 */
	public static final String[] sectNames = {"Thi\u00ea\u0301u l\u00e2m", "T\u01b0\u01a1ng d\u01b0\u01a1ng", "Nga mi",
			"M\u00f4\u0323 dung", "S\u01b0\u0323 nghi\u00ea\u0323p", "S\u01b0\u0323 nghi\u00ea\u0323p",
			"S\u01b0\u0323 nghi\u00ea\u0323p", "S\u01b0\u0323 nghi\u00ea\u0323p"};


	public static Vector pool = new Vector();

	public static LruCache smallCache = new LruCache((byte) 16);

	/**
	 * Shared by all entries: maps Short(code) to that entry's targets vector and is filled by
	 * refresh.
	 */
	public static LruCache menuCache = new LruCache((byte) 32);
	public static LruCache tinyCache = new LruCache((byte) 16);

	/**
	 * Keeps state and record.status equal; the record must already exist.
	 */
	public final void setState(byte newState) {
		this.record.status = newState;
		this.state = newState;
	}

	/**
	 * Derives state from the code-0 ActionItem entries. Any status 2 wins at once; otherwise any
	 * status 3, 0, 6 or 7 gives 0; otherwise any status 1, 8 or 10 gives 1; otherwise -1.
	 */
	public final void updateState() {
		int result = -1;
		if (this.actions == null)
			return;
		int count = this.actions.size();
		if (count == 0)
			this.state = (byte) -1;
		for (int i = 0; i < count; i++) {
			Object[] entry = (Object[]) this.actions.elementAt(i);

			if (((Byte) entry[0]).byteValue() == 0) {

				ActionItem actionItem = (ActionItem) entry[1];
				if (actionItem.status == 2) {
					this.state = 2;
					this.record.status = 2;
					return;
				}
				// Setting 0 is not limited by result, so statuses 1 then 3 end at 0, and statuses
				// 3 then 1 also stay at 0.
				if (actionItem.status == 3 || actionItem.status == 0 || actionItem.status == 6 || actionItem.status == 7) {
					result = 0;
					continue;
				}
				if ((actionItem.status == 1 || actionItem.status == 8 || actionItem.status == 10) && result == -1)
					result = 1;
			}
		}
		// An empty list also ends here with -1, which is written to record.status too.
		this.state = (byte) result;
		this.record.status = (byte) result;
	}

	/**
	 * For every type except 50 the entry's code goes out as a short; for type 50 nothing is
	 * written.
	 */
	public final void writeData(int type, DataOutputStream out) throws IOException {
		if (type != 50) {
			out.writeShort(this.code);
		}
	}
}
