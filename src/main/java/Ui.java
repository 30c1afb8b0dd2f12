/*
 * The main canvas. rows() picks the list for the screen on top, paint draws it with the cursor row
 * highlighted, and keyPressed moves the cursor or passes the row under it to fire. fire opens
 * screens through ActionHandler or sends commands. Input menus use ClientCore.chatWindow's lines
 * as rows, and ChatState.entries tells fire which line holds which field. A timer thread runs
 * every three seconds, and the connection's reader thread also repaints.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * The main screen. It draws the screen on top of ChatState.menu as rows under a cursor: the root
 * shows the NPCs, the bag and a chat row; an NPC's menu (148) its actions; a list screen its
 * data's names; an input menu the lines of ClientCore.chatWindow. UP and DOWN move, FIRE acts,
 * Back closes the screen. It also takes the answers of dialogs and of the emoticon list.
 */
public final class Ui extends Canvas implements ActionSink, CommandListener {
	/**
	 * Filled by select. When it is not empty, paint puts the cursor row at the top and draws the
	 * tooltip over the rows below it.
	 */
	public static TextPanel tooltip = new TextPanel();
	public static final Command backCommand = new Command("Quay la\u0323i", Command.BACK, 1);
	public static final Command yesCommand = new Command("\u0110\u00f4\u0300ng y\u0301", Command.OK, 1);
	public static final Command noCommand = new Command("Hu\u0309y", Command.CANCEL, 1);
	/** The NPCs' records, in the order of ClientCore.npcs. */
	public final Vector records = new Vector();

	public Ui() {
		addCommand(backCommand);
		setCommandListener(this);
		// every few seconds potions are ready again and the pending lists are asked for
		new Timer().schedule(new TimerTask() {
			public void run() {
				// Making both values equal marks the potion ready again.
				ClientCore.hpPotionCooldown[0] = ClientCore.hpPotionCooldown[1];
				ClientCore.mpPotionCooldown[0] = ClientCore.mpPotionCooldown[1];
				ItemInfo.refreshLists();
			}
		}, 3000, 3000);
	}

	public final void addRecord(MenuRecord record) {
		this.records.addElement(record);
	}

	/** The rows of the screen on top; null when it has none. */
	public final Vector rows() {
		// Called on every key, paint and select. The root list is built fresh each time, while
		// other ids return the shared Vector itself, which fire and paint index by cursor.
		MenuScreen menu = ChatState.menu;
		switch (menu.id) {
			// NPC records come first, so a record's row index is also its index in
			// ClientCore.npcs. For example, with 3 NPCs and 2 items, rows 0 to 2 are NPCs, 3 and 4
			// are items, and 5 is the chat row.
			case 0: {
				Vector rows = new Vector();
				for (int k = 0; k < this.records.size(); k++)
					rows.addElement(this.records.elementAt(k));
				for (int k = 0; k < ChatItem.items.size(); k++)
					rows.addElement(ChatItem.items.elementAt(k));
				// This row is neither a record nor an item, so fire's last branch opens 163.
				rows.addElement(MenuItem.actionLabel(104));
				return rows;
			}
			case 148: {
				// a menu without actions (the player's information, 78) shows its chat lines
				Object[] data = (Object[]) menu.data;
				return data[0] != null ? (Vector) data[0] : ((MenuItem) data[1]).chatLines;
			}
			case 138:
				return ((MenuItem) menu.data).chatLines;
			case 210:
				return ((MenuItem) menu.data).targets;
			case 23:
				return ((ActionItem) menu.data).label.lines;
			case 95:
				return ChatItem.storeItems;
			case 198:
				return ChatItem.items;
			case 221:
				return MarketItem.results;
			case 226:
				return TeamState.members;
			default:
				// fire relies on getting this very Vector back, comparing it by identity to tell
				// that the screen is an input menu.
				if (ActionHandler.fieldLines(menu.id) != null)
					return ClientCore.chatWindow.lines;
				// A null result counts as zero rows in keyPressed and paint.
				return menu.data instanceof Vector ? (Vector) menu.data : null;
		}
	}

	/** What a row shows. */
	public static String rowText(Object row) {
		if (row instanceof MenuRecord) {
			MenuRecord record = (MenuRecord) row;
			return record.status < 0 ? record.name : record.name + " [" + record.status + "]";
		}
		if (row instanceof ItemOption) {
			String name = ((ItemOption) row).item.name;
			// The name is prefixed with a colour tag, so drawLine draws it in the colour the
			// quality gives.
			return "<\u989c\u8272" + ItemInfo.getQualityColor(name) + ">" + name;
		}
		if (row instanceof ActionItem)
			return ((ActionItem) row).name;
		if (row instanceof ChatEntry)
			return ((ChatEntry) row).label;
		if (row instanceof SkillEntry)
			return ((SkillEntry) row).name;
		if (row instanceof Object[]) {
			// an action {code} or {0, ActionItem}, a chat line {104, ChatEntry}, a destination {name, x, y}
			Object[] entry = (Object[]) row;
			if (entry[0] instanceof String)
				return (String) entry[0];
			// {0, ActionItem} shows the item's name through recursion, while a one-element entry
			// must hold a Byte action code.
			return entry.length > 1 ? rowText(entry[1]) : MenuItem.actionLabel(((Byte) entry[0]).byteValue());
		}
		// Strings show as themselves and null shows as "null".
		return String.valueOf(row);
	}

	/** A message stays until the next key. */
	protected final void keyPressed(int keyCode) {
		// Any key clears the message.
		ClientCore.messages.lines.removeAllElements();
		MenuScreen menu = ChatState.menu;
		Vector rows = rows();
		// With null or empty rows the cursor cannot go down, and FIRE does nothing because 0 < 0
		// is false.
		int count = rows == null ? 0 : rows.size();
		int action = getGameAction(keyCode);
		// The cursor stays in 0..count-1: with 4 rows, DOWN stops at 3.
		if (action == UP && menu.cursor > 0)
			menu.cursor--;
		else if (action == DOWN && menu.cursor < count - 1)
			menu.cursor++;
		else if (action == FIRE && menu.cursor < count)
			fire(menu, rows.elementAt(menu.cursor));
		select();
		repaint();
	}

	private void fire(MenuScreen menu, Object row) {
		switch (menu.id) {
			case 0:
				if (row instanceof MenuRecord) {
					// This index is valid only because rows() puts records first, aligned with
					// npcs.
					MenuItem npc = (MenuItem) ClientCore.npcs.elementAt(menu.cursor);
					// refresh runs before handleEvent reads the NPC's actions into screen 148's
					// data.
					npc.refresh();
					ActionHandler.handleEvent(148, npc);
				} else if (row instanceof ItemOption) {
					ItemInfo.useItem(((ItemOption) row).item);
				} else {
					// The chat row opens 163, a single empty field.
					ActionHandler.handleEvent(163, null);
				}
				return;
			case 148:
				// With no actions the rows are chat lines, and FIRE does nothing.
				if (((Object[]) menu.data)[0] != null)
					((MenuItem) ((Object[]) menu.data)[1]).runAction(menu.cursor);
				return;
			case 141:
				ChatState.extra = (ChatEntry) row;
				ActionHandler.handleEvent(70, null);
				return;
			case 198:
				ActionHandler.resetSelectionState();
				// The screen closes first, then "<n>" with the picked index goes into the form
				// held in pending; cursor 2 gives "<2>". Here pending must be an InputForm.
				append((InputForm) ChatState.pending, "<" + menu.cursor + ">");
				return;
			case 95:
				edit((ItemOption) row, 98);
				return;
			case 221:
				edit((ItemOption) row, 131);
				return;
		}
		// From here on, only input menus go further, recognised by identity with the shared chat
		// window vector.
		if (rows() != ClientCore.chatWindow.lines)
			return;
		for (int k = 0; k < ChatState.entries.size(); k++) {
			Object[] entry = (Object[]) ChatState.entries.elementAt(k);
			// The entry whose line equals the cursor gives the field index that InputForm edits.
			if (((Integer) entry[1]).intValue() == menu.cursor) {
				InputForm.setupInputForm(((Integer) entry[0]).intValue(), Tribe.form);
				return;
			}
		}
		// the Ok line, the last one
		if (menu.cursor != ClientCore.chatWindow.lines.size() - 1)
			return;
		if (ClientCore.promptMode) {
			// Prompt mode is cleared before resetSelectionState, so the menu reopened below gets
			// no question line or prompt Ok line.
			ClientCore.promptMode = false;
			ClientCore.sendCommand(ClientCore.inputValue, 196);
			ActionHandler.resetSelectionState();
		} else if (menu.id == 139) {
			// data[0] must be an int[] {target id, command}. For example, {5, 30} sends int 5 and
			// the text as command 30.
			int[] target = (int[]) ((Object[]) menu.data)[0];
			ClientCore.sendCommand(new Object[]{new Integer(target[0]), ChatState.pmText}, target[1]);
			ActionHandler.resetSelectionState();
		}
	}

	/** Opens the count (98) or price (131) menu for one item of a list. */
	private static void edit(ItemOption row, int id) {
		// A fresh option shares the row's item, so menu 98 shows the item's count and menu 131 its
		// ttl and this option's level, 0 at first, without touching the list's own option.
		ByteUtil.selectedOption = new ItemOption();
		ByteUtil.selectedOption.item = row.item;
		// The new screen's data is {the list's data, the row}.
		ActionHandler.handleEvent(id, new Object[]{ChatState.menu.data, row});
	}

	/** Adds a tag to the form's text where it fits, and shows the form again. */
	private static void append(InputForm form, String tag) {
		TextField field = form.inputField;
		// The tag goes in only if it fits whole. With a maximum of 100 and 98 characters already,
		// a 4-character tag is dropped, and the form shows either way.
		if (field.size() + tag.length() <= field.getMaxSize())
			field.insert(tag, field.size());
		ClientCore.display.setCurrent(form);
	}

	/** The tooltip of the bag item under the cursor: compared with the worn one of its type. */
	public final void select() {
		tooltip.lines.removeAllElements();
		MenuScreen menu = ChatState.menu;
		Vector rows = rows();
		// Only the root, where rows is never null, and only a bag row get a tooltip; the id test
		// short-circuits first on other screens, where rows may be null.
		if (menu.id != 0 || menu.cursor >= rows.size() || !(rows.elementAt(menu.cursor) instanceof ItemOption))
			return;
		ItemOption option = (ItemOption) rows.elementAt(menu.cursor);
		for (int k = 0; k < ChatItem.items.size(); k++) {
			ItemOption worn = (ItemOption) ChatItem.items.elementAt(k);
			// A worn item is never compared with itself; an unworn one is compared with the first
			// worn item of the same type.
			if (worn.state == 1 && option.state != 1 && worn.item.type == option.item.type) {
				ItemInfo.compareItems(worn.item, option.item);
				return;
			}
		}
		// With no worn match, the item is described alone, passing 0 when it is worn and -1
		// otherwise.
		ItemInfo.describeItem(option.state == 1 ? 0 : -1, option.item);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// For the emoticon list, SELECT appends a tag with the chosen index to the form, and any
		// other command returns to the form; return keeps the canvas from showing.
		if (displayable == ClientCore.emoticonDisplay) {
			if (command == List.SELECT_COMMAND)
				append(Tribe.form, "<\u8868\u60c5" + ((List) displayable).getSelectedIndex() + ">");
			else
				ClientCore.display.setCurrent(Tribe.form);
			return;
		}
		if (command == yesCommand) {
			// dialog 58 confirms the sect that runAction keeps negated
			if (ClientCore.dialogId == 58) {
				Profile profile = ClientCore.player.getProfile();
				// For example, a stored sect of -4 becomes 4 in the profile and is sent as the
				// argument.
				ClientCore.dialogArg = profile.sect = (byte) -profile.sect;
			}
			// Every yes sends dialogArg as a 4-byte int with dialogId as the command.
			ClientCore.sendCommand(new Integer(ClientCore.dialogArg), ClientCore.dialogId);
		} else if (command == backCommand) {
			// Back on prompt 196 ends prompt mode first, so the menu reopened below shows no
			// question line.
			if (ChatState.menu.id == 196)
				ClientCore.promptMode = false;
			ActionHandler.resetSelectionState();
		}
		// Every other command, including no, ends with the canvas shown and the tooltip refreshed.
		ClientCore.display.setCurrent(this);
		select();
		repaint();
	}

	protected final void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		int lineHeight = g.getFont().getHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		MenuScreen menu = ChatState.menu;
		Vector rows = rows();
		int count = rows == null ? 0 : rows.size();
		// with a tooltip the cursor row goes on top and the tooltip under it
		int first = tooltip.lines.isEmpty() ? Math.max(0, menu.cursor - height / lineHeight / 2) : menu.cursor;
		// Drawing stops at the last row or the bottom of the screen, whichever comes first.
		for (int k = first, y = 0; k < count && y < height; k++, y += lineHeight) {
			Object row = rows.elementAt(k);
			int x = 2;
			if (k == menu.cursor) {
				g.setColor(0x404080);
				g.fillRect(0, y, width, lineHeight);
			}
			if (row instanceof ItemOption) {
				ItemInfo.drawItemIcon(g, x, y, ((ItemOption) row).item);
				// Item rows shift their text SIZE + 2 = 14 pixels right to leave room for the
				// icon.
				x += IconPainter.SIZE + 2;
			}
			drawLine(g, rowText(row), x, y, 0xffffff);
		}
		// The tooltip starts one line down, under the cursor row. Messages start at the top and
		// are drawn last, so they cover the rows.
		drawPanel(g, tooltip, lineHeight, lineHeight);
		drawPanel(g, ClientCore.messages, 0, lineHeight);
	}

	private static void drawPanel(Graphics g, TextPanel panel, int y, int lineHeight) {
		for (int k = 0; k < panel.lines.size(); k++, y += lineHeight) {
			g.setColor(0x202020);
			// Each panel line gets a dark background across the clip width before its text is
			// drawn.
			g.fillRect(0, y, g.getClipWidth(), lineHeight);
			drawLine(g, (String) panel.lines.elementAt(k), 2, y, panel.colour);
		}
	}

	/** Draws a line, taking a colour tag as the colour of what follows and an input tag as a [field]. */
	private static void drawLine(Graphics g, String line, int x, int y, int colour) {
		// Each pass draws the text up to the next tag, then acts on the tag: a colour tag sets the
		// colour for the pieces after it, an input tag appends "[value]" to the piece, and any
		// other tag, such as "<3>", is drawn back as it was.
		int start = 0;
		while (start < line.length()) {
			int open = line.indexOf('<', start);
			int close = open < 0 ? -1 : line.indexOf('>', open);
			// When no complete tag remains, the rest is drawn as plain text, and start passes the
			// end of the line, which ends the loop.
			if (close < 0)
				open = close = line.length();
			String part = line.substring(start, open);
			String tag = open < close ? line.substring(open + 1, close) : "";
			if (tag.startsWith("\u8f93\u5165"))
				part += "[" + tag.substring(4) + "]";
			else if (tag.length() > 0 && !tag.startsWith("\u989c\u8272"))
				part += "<" + tag + ">";
			g.setColor(colour);
			g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
			// x advances by the drawn width, so the next piece follows on the same line.
			x += g.getFont().stringWidth(part);
			if (tag.startsWith("\u989c\u8272"))
				colour = Integer.parseInt(tag.substring(2), 16);
			start = close + 1;
		}
	}
}
