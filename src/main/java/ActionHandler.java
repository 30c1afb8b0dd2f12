/**
 * Opens and closes the screens. A screen is a MenuScreen on the stack whose top is ChatState.menu;
 * an input menu (an id InputForm knows) shows its fields as lines of ClientCore.chatWindow.
 */
public final class ActionHandler {

	/**
	 * Builds a screen whose cursor and scroll start at 0; it does not change ChatState.menu, so
	 * the caller must make the result the new top.
	 */
	public static MenuScreen push(MenuScreen parent, Object data, int id) {
		MenuScreen menu = new MenuScreen();
		menu.parent = parent;
		menu.data = data;
		menu.id = id;
		return menu;
	}

	/** Opens screen event with arg as its data. An NPC's menu (148) shows {actions, the NPC}. */
	public static void handleEvent(int event, Object arg) {
		// Screen 148 gets {actions, npc} so that Ui.rows and Ui.fire can read the action list from
		// data[0] and the NPC from data[1].
		if (event == 148)
			arg = new Object[]{((MenuItem) arg).actions, arg};
		// Copying inputText first means the single field of menu 139 shows that text when openMenu
		// builds its line.
		if (event == 139)
			ChatState.pmText = ChatState.inputText;
		// The new screen goes on top before openMenu runs, because openMenu reads
		// ChatState.menu.data for a prompt's question line.
		ChatState.menu = push(ChatState.menu, arg, event);
		// A non-null field list marks an input menu, so only those rebuild the shared chat window
		// lines.
		if (fieldLines(event) != null)
			openMenu(event);
		// This brings the canvas back when the event came from the input form, the emoticon list
		// or an alert.
		ClientCore.display.setCurrent(Tribe.screen);
		Tribe.screen.repaint();
	}

	/**
	 * Rebuilds the input menu's lines from the texts it edits, with one entry per field. A prompt
	 * puts its question above the field; a prompt and menu 139 end with an Ok line that sends.
	 */
	public static void openMenu(int id) {
		String[] fields = fieldLines(id);
		TextPanel window = ClientCore.chatWindow;
		// Both vectors are emptied together so that every entry's line number points into the
		// lines built here and not into a previous menu's lines.
		window.lines.removeAllElements();
		ChatState.entries.removeAllElements();
		// In prompt mode menu.data must be the question String, as handleFrame passes it for frame
		// 196.
		if (ClientCore.promptMode)
			window.addLine((String) ChatState.menu.data);
		for (int k = 0; k < fields.length; k++) {
			ChatState.entries.addElement(new Object[]{new Integer(k), new Integer(window.lines.size())});
			window.addLine(fields[k]);
		}
		// The Ok line is always last, and Ui.fire sends only when the cursor is on the last line.
		if (id == 139 || ClientCore.promptMode)
			window.addLine("Ok");
		Tribe.screen.repaint();
	}

	/** Closes the screen on top, back to the one under it; an input menu shows its own lines again. */
	public static void resetSelectionState() {
		// The root has no parent, so closing at the root keeps the root on top.
		if (ChatState.menu.parent != null)
			ChatState.menu = ChatState.menu.parent;
		// All input menus share one chat window, so the menu now on top rebuilds its own fields
		// over the lines of the menu just closed.
		if (fieldLines(ChatState.menu.id) != null)
			openMenu(ChatState.menu.id);
		Tribe.screen.repaint();
	}

	/** Empties what the auction list (menu 18) kept. */
	public static void clearCachedState() {
		// Menu 196 shows captchaText and menu 197 shows serialText, so those fields become empty
		// as well.
		ChatState.serialText = ChatState.captchaText = "";
	}

	/** Empties what the auction (menu 103) kept. */
	public static void clearPendingText() {
		// noteText is also menu 35's field and amountText is also menu 236's field, so both menus
		// are cleared too.
		ChatState.noteText = ChatState.amountText = "";
	}

	/** The field lines of an input menu, from the values InputForm stores; null for other ids. */
	static String[] fieldLines(int id) {
		// The ids that show an amount, count, price or level read this option, so it must be set
		// before they open; Ui.edit sets it for 98 and 131.
		ItemOption option = ByteUtil.selectedOption;
		switch (id) {
			case 18:
				return new String[]{text(ChatState.serialText), text(ChatState.captchaText)};
			case 35:
				return new String[]{text(ChatState.noteText)};
			case 41:
			case 43:
			case 93:
			case 96:
			case 97:
				return new String[]{number(option.amount)};
			case 48:
			case 70:
			case 163:
				return new String[]{text("")};
			case 98:
				return new String[]{number(option.item.count)};
			case 103:
				return new String[]{text(ChatState.noteText), text(ChatState.amountText)};
			case 131:
			case 132:
				// A ttl of 5 is shown as 5000, while the level is shown as stored.
				return new String[]{number(option.item.ttl * 1000), number(option.level)};
			case 139:
			case 233:
				return new String[]{text(ChatState.pmText)};
			case 152:
				return new String[]{text(ChatState.titleText), text(ChatState.postText)};
			case 191:
				return new String[]{text(ChatState.accountText), text(ChatState.passwordText), text(ChatState.phoneText)};
			case 192:
				return new String[]{text(ChatState.accountText), text(ChatState.passwordText)};
			case 194:
				return new String[]{text(ChatState.nickname)};
			case 196:
				return new String[]{text(ChatState.captchaText)};
			case 197:
				return new String[]{text(ChatState.serialText), text(ChatState.cardPassword)};
			case 205:
				// ChatState.pending must hold an Integer index into labels while menu 205 is open.
				return new String[]{text(ChatState.labels[((Integer) ChatState.pending).intValue()])};
			case 208:
				return new String[]{text(ChatState.oldPassword), text(ChatState.newPassword), text(ChatState.confirmPassword)};
			case 236:
				return new String[]{text(ChatState.amountText)};
			case 237:
				return new String[]{text(ChatState.contentText)};
			case 243:
				return new String[]{text(ChatState.payTexts[0])};
			case 245:
				return new String[]{text(ChatState.newPassword), text(ChatState.confirmPassword)};
			case 246:
				return new String[]{text(ChatState.oldPassword)};
			default:
				return null;
		}
	}

	private static String text(String value) {
		// text("ab") gives the input tag prefix followed by "ab>". Both prefixes here are four
		// characters long, and Ui.drawLine drops them and draws "[ab]".
		return "<\u8f93\u5165\u6587\u5b57" + value + ">";
	}

	private static String number(int value) {
		return "<\u8f93\u5165\u6570\u5b57" + value + ">";
	}
}
