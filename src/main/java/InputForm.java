/*
 * Shows one shared text-entry screen for the selected menu field, then writes the entered text
 * back into shared chat and menu state. setupInputForm must run first. It copies the id/position
 * pairs from ChatState.entries into indexes and positions, and it picks the title, prefill, length
 * limit and input constraint from the current menu id and target. It also records the target in
 * selectedIndex and rebuilds the command set. commandAction then branches on command type and menu
 * id to store the text in the matching ChatState or ByteUtil field, reopen the menu or send chat
 * text, and return to Tribe.screen. Chat sends pass through expandTags and stripBrackets before
 * sendCommand.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A Form that is its own CommandListener. All routing state lives in static fields, so only the
 * most recent setup's state is valid at any time.
 */
public final class InputForm extends Form implements CommandListener
{
	/**
	 * Target id from the last setupInputForm call. commandAction compares it with indexes to
	 * decide which field receives the text.
	 */
	public static int selectedIndex = 0;
	/**
	 * Element 0 of each ChatState.entries row, in row order, so indexes[k] is the id of the k-th
	 * row.
	 */
	public static int[] indexes;
	/**
	 * Element 1 of each row, in the same order as indexes. The 131/132 handler uses positions[0]
	 * and positions[1] as the chat-window lines to overwrite.
	 */
	public static int[] positions;
	/**
	 * Each command field holds the instance most recently added. setupInputForm removes all of
	 * them before creating new ones, so commands from an earlier menu are detached first.
	 */
	public static Command okCommand;
	public static Command backCommand;
	public static Command emoticonCommand;
	public static Command postCommand;
	public static Command extraCommand;
	public static Command pmAreaCommand;
	public static Command chatRecordCommand;
	public static Command pmGuideCommand;
	public static Command pmGroupCommand;
	public static Command pmTradeCommand;
	/**
	 * Two shared fields, one per constraint; the form shows one of them, and its content and max
	 * size carry over between setups until overwritten.
	 */
	public static TextField anyInput;
	public static TextField numberInput;
	/**
	 * The field currently appended to this form; commandAction reads the entered string from it.
	 */
	public TextField inputField;

	/**
	 * Configures screen for targetIndex under the current menu and shows it. Defaults are an empty
	 * prefill, a fixed title, a 50-character limit and ANY input, and the branches below override
	 * them.
	 */
	public static void setupInputForm(final int targetIndex, final InputForm screen) {
		String text = "";
		String title = "Th\u00f4ng tin";
		String okLabel = "Ok";
		int maxSize = 50;
		int inputMode = TextField.ANY;
		// Both arrays are sized to the entry count. Any branch that reads indexes[k] needs at
		// least k+1 entries, or it throws ArrayIndexOutOfBoundsException.
		InputForm.indexes = new int[ChatState.entries.size()];
		InputForm.positions = new int[ChatState.entries.size()];
		int i = 0;
		while (i < InputForm.indexes.length) {
			final Object[] array = (Object[])ChatState.entries.elementAt(i);
			// Each row is an Object[] whose first two elements are cast to int, unboxing an
			// Integer.
			InputForm.indexes[i] = (int)array[0];
			InputForm.positions[i] = (int)array[1];
			++i;
		}
		// A text or image prompt replaces every menu-specific setting with its own title and an
		// 8-character limit.
		if (ClientCore.promptMode && (ClientCore.textPrompt || ClientCore.imagePrompt)) {
			title = "Nh\u00e2\u0323p ma\u0303";
			maxSize = 8;
		}
		else {
			// Most cases pick settings by comparing targetIndex with indexes[k]. A target that
			// matches none keeps the defaults, apart from any maxSize set for the whole case.
			switch (ChatState.menu.id) {
				default: {
					break;
				}
				// Three targets (old, new and confirm password), each limited to 16 characters and
				// prefilled from ChatState.
				case 208: {
					maxSize = 16;
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p la\u0323i mk";
						text = ChatState.oldPassword;
						break;
					}
					if (targetIndex == InputForm.indexes[1]) {
						title = "Nh\u00e2\u0323p mk";
						text = ChatState.newPassword;
						break;
					}
					if (targetIndex == InputForm.indexes[2]) {
						title = "Nh\u00e2\u0323p mk";
						text = ChatState.confirmPassword;
						break;
					}
					break;
				}
				case 237: {
					if (targetIndex == InputForm.indexes[0]) {
						title = "N\u00f4\u0323i dung";
						// When the test fails, text keeps its empty default, so the field shows
						// either contentText or nothing.
						if (ChatState.contentText != "") {
							text = ChatState.contentText;
							break;
						}
					}
					break;
				}
				case 236: {
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p ti\u00ea\u0300n";
						maxSize = 8;
						inputMode = TextField.NUMERIC;
						if (ChatState.amountText != "") {
							text = ChatState.amountText;
							break;
						}
						break;
					}
					else {
						break;
					}
				}
				// Applies to every target: numeric entry of up to 8 digits with no prefill.
				case 233: {
					title = "Nh\u00e2\u0323p gia\u0301";
					maxSize = 8;
					inputMode = TextField.NUMERIC;
					break;
				}
				case 197: {
					if (targetIndex == InputForm.indexes[0]) {
						title = "Seri/the\u0309";
						text = ChatState.serialText;
					}
					else if (targetIndex == InputForm.indexes[1]) {
						title = "\u5145\u503c\u5361\u5bc6\u7801";
						text = ChatState.cardPassword;
					}
					break;
				}
				case 245: {
					maxSize = 16;
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p mk";
						text = ChatState.newPassword;
						break;
					}
					if (targetIndex == InputForm.indexes[1]) {
						title = "Nh\u00e2\u0323p mk";
						text = ChatState.confirmPassword;
						break;
					}
					break;
				}
				case 246: {
					maxSize = 16;
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p la\u0323i mk";
						text = ChatState.oldPassword;
						break;
					}
					break;
				}
				// Any target gets the same title and captchaText prefill with the default limit.
				case 196: {
					title = "\u9a8c\u8bc1\u7801";
					text = ChatState.captchaText;
					break;
				}
				case 35: {
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p ti\u00ea\u0300n";
						maxSize = 8;
						inputMode = TextField.NUMERIC;
						if (ChatState.noteText != "") {
							text = ChatState.noteText;
							break;
						}
						break;
					}
					else {
						break;
					}
				}
				case 98: {
					maxSize = 8;
					inputMode = TextField.NUMERIC;
					title = "Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng";
					break;
				}
				// Two-digit numeric entry; commandAction later caps the parsed value at the
				// option's amount.
				case 41:
				case 43:
				case 93:
				case 96:
				case 97: {
					maxSize = 2;
					inputMode = TextField.NUMERIC;
					title = "Nh\u00e2\u0323p s\u00f4\u0301";
					break;
				}
				// Account and password use the first two targets. Menu 191 adds a phone field at
				// index 2 when there are three entries, or a 5-character nickname at 2 and a phone
				// field at 3 when there are four.
				case 191:
				case 192: {
					if (targetIndex == InputForm.indexes[0]) {
						maxSize = 16;
						title = "Ta\u0300i khoa\u0309n";
						text = ChatState.accountText;
					}
					else if (targetIndex == InputForm.indexes[1]) {
						maxSize = 16;
						title = "M\u00e2\u0323t kh\u00e2\u0309u";
						text = ChatState.passwordText;
					}
					if (ChatState.menu.id == 191) {
						if (ChatState.entries.size() == 3) {
							if (targetIndex == InputForm.indexes[2]) {
								maxSize = 11;
								inputMode = TextField.NUMERIC;
								title = "Sdt";
								text = ChatState.phoneText;
							}
						}
						else if (ChatState.entries.size() == 4) {
							if (targetIndex == InputForm.indexes[2]) {
								title = "\u6635\u79f0";
								maxSize = 5;
								text = ChatState.nickname;
							}
							else if (targetIndex == InputForm.indexes[3]) {
								maxSize = 11;
								inputMode = TextField.NUMERIC;
								title = "Sdt";
								text = ChatState.phoneText;
							}
						}
						break;
					}
					break;
				}
				// First target takes up to two digits; the second keeps the default 50-character
				// ANY input with no prefill.
				case 18: {
					if (targetIndex == InputForm.indexes[0]) {
						maxSize = 2;
						title = "Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng";
						inputMode = TextField.NUMERIC;
						break;
					}
					if (targetIndex == InputForm.indexes[1]) {
						title = "Nh\u00e2\u0323p t\u00ean ha\u0300ng";
					}
					break;
				}
				case 194: {
					title = "\u6635\u79f0";
					maxSize = 5;
					text = ChatState.nickname;
					break;
				}
				// The title is element 1 of the menu's data array. Under parent 134 the entry is
				// one digit; commandAction stores the digit plus a suffix character, so the
				// substring keeps only the digit, e.g. a stored "3" plus suffix prefills "3".
				case 139: {
					title = (String)((Object[])ChatState.menu.data)[1];
					text = ChatState.pmText;
					if (ChatState.menu.parent.id == 134) {
						maxSize = 1;
						inputMode = TextField.NUMERIC;
						if (text.length() > 0) {
							text = text.substring(0, 1);
							break;
						}
						break;
					}
					else {
						// A title equal to this literal limits the entry to 5 characters; any
						// other title keeps 50.
						if (title.equals("T\u00ean \uff1a")) {
							maxSize = 5;
							break;
						}
						break;
					}
				}
				case 152: {
					if (targetIndex == InputForm.indexes[0]) {
						title = "\u6807\u9898";
						text = ChatState.titleText;
						maxSize = 16;
					}
					else if (targetIndex == InputForm.indexes[1]) {
						title = "\u53d1\u5e03\u4fe1";
						text = ChatState.postText;
					}
					break;
				}
				// payTexts[0] is used as the prefill only when it is not empty.
				case 243: {
					title = "\u652f\u4ed8\u91d1\u94b1";
					maxSize = 8;
					inputMode = TextField.NUMERIC;
					if (ChatState.payTexts[0].equals("")) {
						break;
					}
					text = ChatState.payTexts[0];
					break;
				}
				case 205: {
					maxSize = 4;
					title = "P.ba\u0309n hack speed x2 by Mr_quill";
					// ChatState.pending is cast to int and used as the index into labels, the same
					// slot commandAction writes back to.
					text = ChatState.labels[(int)ChatState.pending];
					break;
				}
				case 103: {
					maxSize = 8;
					inputMode = TextField.NUMERIC;
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p gia\u0301";
						break;
					}
					if (targetIndex == InputForm.indexes[1]) {
						title = "Nh\u00e2\u0323p gia\u0301";
						break;
					}
					break;
				}
				// Both chat menus keep the default title and ANY input but allow 40 characters,
				// matching the 40-character limit sendText checks.
				case 70:
				case 163: {
					maxSize = 40;
					break;
				}
				case 48: {
					title = "Pm Guid";
					break;
				}
				// First target takes up to 6 digits and the second up to 2; commandAction clamps
				// them to 1..150 thousandths and 1..99.
				case 131:
				case 132: {
					if (targetIndex == InputForm.indexes[0]) {
						title = "Nh\u00e2\u0323p s\u00f4\u0301";
						maxSize = 6;
						inputMode = TextField.NUMERIC;
						break;
					}
					if (targetIndex == InputForm.indexes[1]) {
						title = "Nh\u00e2\u0323p s\u00f4\u0301";
						maxSize = 2;
						inputMode = TextField.NUMERIC;
						break;
					}
					break;
				}
			}
		}
		// The same form instance is reused across menus, so every command and item is detached
		// before the new configuration is added.
		screen.setTitle(title);
		screen.removeCommand(InputForm.okCommand);
		screen.removeCommand(InputForm.backCommand);
		screen.removeCommand(InputForm.emoticonCommand);
		screen.removeCommand(InputForm.postCommand);
		screen.removeCommand(InputForm.extraCommand);
		screen.removeCommand(InputForm.pmAreaCommand);
		screen.removeCommand(InputForm.chatRecordCommand);
		screen.removeCommand(InputForm.pmGuideCommand);
		screen.removeCommand(InputForm.pmGroupCommand);
		screen.removeCommand(InputForm.pmTradeCommand);
		screen.deleteAll();
		// A NUMERIC inputMode picks the numeric field; any other value picks the ANY field.
		screen.inputField = ((inputMode == TextField.NUMERIC) ? InputForm.numberInput : InputForm.anyInput);
		screen.append(screen.inputField);
		// setMaxSize truncates leftover content to the new limit. setString then throws
		// IllegalArgumentException if the prefill is longer than maxSize or breaks the field's
		// constraint, such as non-digits in the numeric field.
		screen.inputField.setMaxSize(maxSize);
		screen.inputField.setString(text);
		// Stored for commandAction, which matches it against indexes to route the result.
		InputForm.selectedIndex = targetIndex;
		if (ClientCore.promptMode) {
			// commandAction dispatches on the command type, and on the label for SCREEN commands.
			InputForm.okCommand = new Command(okLabel, Command.OK, 1);
			screen.addCommand(InputForm.okCommand);
			// An image prompt also shows ChatState.appendItem under the field when one is set.
			if (ClientCore.imagePrompt && ChatState.appendItem != null) {
				screen.append(ChatState.appendItem);
			}
		}
		else {
			// Menu 163 gets emoticon and post commands, plus one channel command for each flag
			// that is set. It gets no OK command, so its text leaves only through SCREEN commands.
			if (ChatState.menu.id == 163) {
				InputForm.emoticonCommand = new Command("\u8868\u60c5", Command.SCREEN, 1);
				InputForm.postCommand = new Command("Post \u0111\u00f4\u0300", Command.SCREEN, 1);
				screen.addCommand(InputForm.emoticonCommand);
				screen.addCommand(InputForm.postCommand);
				if (ChatState.extra != null) {
					InputForm.extraCommand = new Command(ChatState.extra.label, Command.SCREEN, 1);
					screen.addCommand(InputForm.extraCommand);
				}
				if (ClientCore.enabledFlags[6]) {
					InputForm.pmAreaCommand = new Command("Pm khu v\u01b0\u0323c", Command.SCREEN, 1);
					screen.addCommand(InputForm.pmAreaCommand);
				}
				if (ClientCore.enabledFlags[7]) {
					InputForm.chatRecordCommand = new Command("Chat th\u00ea\u0301 gi\u01a1\u0301i", Command.SCREEN, 1);
					screen.addCommand(InputForm.chatRecordCommand);
				}
				if (ClientCore.pmFlags != 0 && ClientCore.enabledFlags[8]) {
					InputForm.pmGuideCommand = new Command("Pm Guid", Command.SCREEN, 1);
					screen.addCommand(InputForm.pmGuideCommand);
				}
				if (GameState.instance.hasTeam) {
					InputForm.pmGroupCommand = new Command("Pm nho\u0301m", Command.SCREEN, 1);
					screen.addCommand(InputForm.pmGroupCommand);
				}
				if (ClientCore.enabledFlags[9]) {
					InputForm.pmTradeCommand = new Command("Pm tra\u0323i", Command.SCREEN, 1);
					screen.addCommand(InputForm.pmTradeCommand);
				}
			}
			else if (ChatState.menu.id == 70) {
				// Menu 70 gets only emoticon and post here, plus the OK command below.
				InputForm.emoticonCommand = new Command("\u8868\u60c5", Command.SCREEN, 1);
				InputForm.postCommand = new Command("Post \u0111\u00f4\u0300", Command.SCREEN, 1);
				screen.addCommand(InputForm.emoticonCommand);
				screen.addCommand(InputForm.postCommand);
			}
			else if (ChatState.menu.id == 152 && targetIndex == InputForm.indexes[1]) {
				// Only the second field of menu 152 offers the emoticon command next to OK.
				InputForm.emoticonCommand = new Command("\u8868\u60c5", Command.SCREEN, 1);
				screen.addCommand(InputForm.emoticonCommand);
			}
			if (ChatState.menu.id != 163) {
				InputForm.okCommand = new Command(okLabel, Command.OK, 1);
				screen.addCommand(InputForm.okCommand);
			}
		}
		// Every configuration ends with a cancel command. The form listens to its own commands
		// before it is shown.
		InputForm.backCommand = new Command("Quay la\u0323i", Command.CANCEL, 1);
		screen.addCommand(InputForm.backCommand);
		screen.setCommandListener(screen);
		ClientCore.display.setCurrent(screen);
	}

	public InputForm() {
		super("");
	}

	@Override
	public final void commandAction(final Command command, final Displayable displayable) {
		// OK stores the text, CANCEL returns to Tribe.screen, SCREEN commands are matched by
		// label, and any other type is ignored.
		final int commandType = command.getCommandType();
		if (commandType == Command.OK) {
			if (ClientCore.promptMode && (ClientCore.textPrompt || ClientCore.imagePrompt)) {
				// Prompt input replaces the chat window's second-to-last line, wrapped in a marker
				// prefix and '>', and skips all menu handling; the window needs at least two
				// lines.
				ClientCore.inputValue = this.inputField.getString();
				final StringBuffer sb = new StringBuffer();
				sb.append("<\u8f93\u5165\u6587\u5b57");
				sb.append(ClientCore.inputValue);
				sb.append(">");
				ClientCore.chatWindow.lines.setElementAt(sb.toString(), ClientCore.chatWindow.lines.size() - 2);
				ClientCore.display.setCurrent(Tribe.screen);
				return;
			}
			// Most cases store the text in the field chosen by selectedIndex, then reopen the same
			// menu so it shows the new value.
			final int id = ChatState.menu.id;
			switch (id) {
				case 236: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.amountText = this.inputField.getString();
					}
					// The menu cursor is set to 0 before the menu is reopened.
					ChatState.menu.cursor = 0;
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 233: {
					ChatState.pmText = this.inputField.getString();
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 237: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.contentText = this.inputField.getString();
					}
					ChatState.menu.cursor = 0;
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 245: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.newPassword = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.confirmPassword = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 208: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.oldPassword = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.newPassword = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[2]) {
						ChatState.confirmPassword = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 197: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.serialText = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.cardPassword = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 246: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.oldPassword = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 196: {
					ChatState.captchaText = this.inputField.getString();
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 18: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.serialText = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.captchaText = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				// Stores the nickname without reopening the menu; the display still switches to
				// Tribe.screen after the switch.
				case 194: {
					ChatState.nickname = this.inputField.getString();
					break;
				}
				case 191:
				case 192: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.accountText = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.passwordText = this.inputField.getString();
					}
					if (ChatState.menu.id == 191) {
						if (ChatState.entries.size() == 3) {
							if (InputForm.selectedIndex == InputForm.indexes[2]) {
								ChatState.phoneText = this.inputField.getString();
							}
						}
						else if (ChatState.entries.size() == 4) {
							if (InputForm.selectedIndex == InputForm.indexes[2]) {
								ChatState.nickname = this.inputField.getString();
							}
							else if (InputForm.selectedIndex == InputForm.indexes[3]) {
								ChatState.phoneText = this.inputField.getString();
							}
						}
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 41:
				case 43:
				case 93:
				case 96:
				case 97: {
					// Empty input returns and leaves the form shown. Otherwise the value is
					// parsed, cast to byte and capped at the option's amount. For example, typing
					// 12 with an amount of 5 stores 5, and the chat window's last line is
					// rewritten to show it.
					if (this.inputField.getString().length() == 0) {
						return;
					}
					final ItemOption option = (ItemOption)((Object[])ChatState.menu.data)[1];
					ByteUtil.selectedOption.amount = (byte)Integer.parseInt(this.inputField.getString());
					if (ByteUtil.selectedOption.amount > option.amount) {
						ByteUtil.selectedOption.amount = option.amount;
					}
					final int lastLine = ByteUtil.chatWindow.lines.size() - 1;
					final StringBuffer sb = new StringBuffer();
					sb.append("<\u8f93\u5165\u6570\u5b57");
					sb.append(String.valueOf(ByteUtil.selectedOption.amount));
					sb.append(">");
					ByteUtil.chatWindow.lines.setElementAt(sb.toString(), lastLine);
					break;
				}
				case 98: {
					if (this.inputField.getString().length() == 0) {
						return;
					}
					// Same flow for the item count, with no cap.
					ByteUtil.selectedOption.item.count = Integer.parseInt(this.inputField.getString());
					final int lastLine = ByteUtil.chatWindow.lines.size() - 1;
					final StringBuffer sb = new StringBuffer();
					sb.append("<\u8f93\u5165\u6570\u5b57");
					sb.append(String.valueOf(ByteUtil.selectedOption.item.count));
					sb.append(">");
					ByteUtil.chatWindow.lines.setElementAt(sb.toString(), lastLine);
					break;
				}
				case 70: {
					// The text is sent on the extra channel only when one is set; otherwise it is
					// discarded.
					if (ChatState.extra != null) {
						ActionHandler.resetSelectionState();
						ActionHandler.resetSelectionState();
						sendText(ChatState.extraId, ChatState.extra.target, this.inputField.getString());
					}
					break;
				}
				case 139: {
					// Under parent 134 a non-empty digit is stored with a suffix character
					// appended, and empty input leaves pmText unchanged. Other parents store the
					// text as typed.
					if (ChatState.menu.parent.id == 134) {
						final String entered = this.inputField.getString();
						if (entered.length() > 0) {
							ChatState.pmText = new StringBuffer().append(entered).append("\u952e").toString();
						}
					}
					else {
						ChatState.pmText = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 103: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.noteText = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.amountText = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 48: {
					// Sends the entered text after a fixed prefix, with target -4, as command 138.
					ClientCore.sendCommand(new Object[] { new Integer(-4), new StringBuffer().append("gmm").append(this.inputField.getString()).toString() }, 138);
					break;
				}
				case 131:
				case 132: {
					// Empty input stays on the form.
					if (this.inputField.getString().length() == 0) {
						return;
					}
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						// The first value is divided by 1000 and clamped to 1..150. For example,
						// 2500 gives ttl 2, and the line at positions[0] shows 2000; 500 gives 0,
						// which is raised to 1 and shown as 1000.
						ByteUtil.selectedOption.item.ttl = Integer.parseInt(this.inputField.getString()) / 1000;
						if (ByteUtil.selectedOption.item.ttl < 1) {
							ByteUtil.selectedOption.item.ttl = 1;
						}
						else if (ByteUtil.selectedOption.item.ttl > 150) {
							ByteUtil.selectedOption.item.ttl = 150;
						}
						final StringBuffer sb = new StringBuffer();
						sb.append("<\u8f93\u5165\u6570\u5b57");
						sb.append(ByteUtil.selectedOption.item.ttl * 1000);
						sb.append(">");
						ByteUtil.chatWindow.lines.setElementAt(sb.toString(), InputForm.positions[0]);
						break;
					}
					if (InputForm.selectedIndex == InputForm.indexes[1]) {
						// The second value is clamped to 1..99 and shown at the line given by
						// positions[1].
						ByteUtil.selectedOption.level = Integer.parseInt(this.inputField.getString());
						if (ByteUtil.selectedOption.level < 1) {
							ByteUtil.selectedOption.level = 1;
						}
						else if (ByteUtil.selectedOption.level > 99) {
							ByteUtil.selectedOption.level = 99;
						}
						final StringBuffer sb = new StringBuffer();
						sb.append("<\u8f93\u5165\u6570\u5b57");
						sb.append(String.valueOf(ByteUtil.selectedOption.level));
						sb.append(">");
						ByteUtil.chatWindow.lines.setElementAt(sb.toString(), InputForm.positions[1]);
						break;
					}
					break;
				}
				case 205: {
					ChatState.labels[(int)ChatState.pending] = this.inputField.getString();
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 152: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.titleText = this.inputField.getString();
					}
					else if (InputForm.selectedIndex == InputForm.indexes[1]) {
						ChatState.postText = this.inputField.getString();
					}
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 243: {
					ChatState.payTexts[0] = this.inputField.getString();
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
				case 35: {
					if (InputForm.selectedIndex == InputForm.indexes[0]) {
						ChatState.noteText = this.inputField.getString();
					}
					ChatState.menu.cursor = 0;
					ActionHandler.openMenu(ChatState.menu.id);
					break;
				}
			}
			// Every OK path that finishes the switch, including menu ids with no case, ends here
			// on Tribe.screen.
			ClientCore.display.setCurrent(Tribe.screen);
			return;
		}
		if (commandType == Command.CANCEL) {
			// Cancel on menu 70 also clears the selection state before leaving.
			if (ChatState.menu.id == 70) {
				ActionHandler.resetSelectionState();
			}
			ClientCore.display.setCurrent(Tribe.screen);
			return;
		}
		if (commandType != Command.SCREEN) {
			return;
		}
		final String label = command.getLabel();
		// SCREEN commands are identified by comparing their label with the literals used when they
		// were created in setupInputForm.
		if (label.equals("\u8868\u60c5")) {
			ClientCore.display.setCurrent(ClientCore.emoticonDisplay);
			return;
		}
		if (label.equals("Post \u0111\u00f4\u0300")) {
			// Post raises event 198, stores this form in ChatState.pending and goes back to the
			// main screen without sending.
			ActionHandler.handleEvent(198, null);
			ChatState.pending = this;
			ClientCore.display.setCurrent(Tribe.screen);
			return;
		}
		// Each channel label sets the menu channel, the slot and a fixed negative target. A label
		// that matches nothing returns without sending.
		int slot = 0;
		int target = 0;
		// The extra command is checked first, so if its label equals one of the fixed labels, this
		// branch runs.
		if (ChatState.extra != null && label.equals(ChatState.extra.label)) {
			ChatState.menu.channel = ChatState.extraId;
			slot = ChatState.extraId;
			target = ChatState.extra.target;
		}
		else if (label.equals("Pm khu v\u01b0\u0323c")) {
			ChatState.menu.channel = ChatState.pmAreaId;
			slot = ChatState.pmAreaId;
			target = -3;
		}
		else if (label.equals("Chat th\u00ea\u0301 gi\u01a1\u0301i")) {
			ChatState.menu.channel = ChatState.pmAreaId;
			slot = ChatState.pmAreaId;
			target = -4;
		}
		else if (label.equals("Pm Guid")) {
			ChatState.menu.channel = ChatState.pmGuideId;
			slot = ChatState.pmGuideId;
			target = -5;
		}
		else if (label.equals("Pm nho\u0301m")) {
			ChatState.menu.channel = ChatState.pmGroupId;
			slot = ChatState.pmGroupId;
			target = -1;
		}
		else {
			if (!label.equals("Pm tra\u0323i")) {
				return;
			}
			ChatState.menu.channel = ChatState.pmAreaId;
			slot = ChatState.pmAreaId;
			target = -7;
		}
		sendText(slot, target, this.inputField.getString());
	}

	/**
	 * Marks the slot active and not busy, resets scroll, then rewrites tags and replaces
	 * full-width brackets. Text of at most 40 characters after rewriting is sent as command 138
	 * and the screen returns to Tribe.screen; longer text is not sent and the form stays shown.
	 */
	private static void sendText(int slot, int target, String text) {
		ChatState.activeSlot = slot;
		// slot indexes ByteUtil.busy directly, so it must be within that array's bounds.
		ByteUtil.busy[slot] = false;
		ChatState.menu.scroll = 0;
		String expanded = expandTags(text, 40);
		String cleaned = stripBrackets(expanded);
		if (cleaned.length() <= 40) {
			ClientCore.sendCommand(new Object[]{
				new Integer(target),
				cleaned
			}, 138);
			ClientCore.display.setCurrent(Tribe.screen);
		}
	}

	// Turns <..> into [..], then rebuilds item and emoticon tags that fit within esize characters.
	public static String expandTags(String text, int esize) {
		int openIndex = text.indexOf("<");
		int closeIndex = text.indexOf(">");
		int loopCount = 0;
		while(true) {
			// Replacing '<' with '[' keeps the length unchanged, so closeIndex, found before this
			// loop, still points at the first '>'. Each loop stops after 100 replacements and
			// logs, leaving any further brackets unconverted.
			if (openIndex == -1) break;
			loopCount++;
			if (loopCount>100){
				ClientCore.logDebug(-1, 1, "chatshow0 error while break;", -1);
				break;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(text.substring(0, openIndex));
			sb.append("[");
			sb.append(text.substring(openIndex + 1, text.length()));
			text = sb.toString();
			openIndex = text.indexOf("<");
		}
		// The '>' loop mirrors the '<' loop and has its own counter.
		loopCount = 0;
		while(true) {
			if (closeIndex == -1) break;
			loopCount++;
			if (loopCount>100){
				ClientCore.logDebug(-1, 1, "chatshow1 error while break;", -1);
				break;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(text.substring(0, closeIndex));
			sb.append("]");
			sb.append(text.substring(closeIndex + 1, text.length()));
			text = sb.toString();
			closeIndex = text.indexOf(">");
		}
		// Scans [..] pairs from left to right. Numeric content is an index into ChatItem.items and
		// becomes an image tag holding that item's icon id; prefixed numeric content becomes an
		// emoticon tag.
		int pairCount = 0;
		openIndex = text.indexOf("[");
		closeIndex = text.indexOf("]", openIndex + 1);
		while (openIndex != -1 && closeIndex != -1) {
			pairCount++;
			if (pairCount>100){
				ClientCore.logDebug(-1, 1, "chatshow2 error while break;", -1);
				break;
			}
			String inner = text.substring(openIndex + 1, closeIndex);
			if (ByteUtil.isNumeric(inner)) {
				// Ids beyond the item list, and runs too long for an int, stop the rebuild here.
				if(inner.length() > 9) return text;
				int id = Integer.parseInt(inner);
				if(id >= ChatItem.items.size()) return text;
				ItemOption option = (ItemOption)ChatItem.items.elementAt(id);
				String side = text.substring(0, openIndex);
				String image = String.valueOf(option.item.iconId);
				// The tag's prefix and '>' add 4 characters to side and the id. For example, a
				// 30-character side and icon "123" give 37, which fits 40, so the tag is kept;
				// otherwise the text is cut to side.
				if(side.length()+4+image.length() <= esize){
					text = new StringBuffer().append(side)
									 		 .append("<图片").append(image).append(">")
											 .append(text.substring(closeIndex + 1, text.length()))
											 .toString();
				} else {
					// side ends before closeIndex + 1, so the next search finds no '[' and the
					// scan ends.
					text = side;
				}
			} else {
				//非数字时,只能用于处理表情码
				// Non-numeric content must be a two-character prefix followed by digits, and the
				// code must be below 30; anything else returns the text unchanged from here on.
				if(inner.length() <= 2) return text;
				if(!inner.substring(0, 2).equals("表情")) return text;
				String digits = inner.substring(2, inner.length());
				if(!ByteUtil.isNumeric(digits) || digits.length() > 9) return text;
				int code = Integer.parseInt(digits);
				String side = text.substring(0, openIndex);
				if(code < 30){
					// The size check counts the typed digits, while the tag is written from the
					// parsed code.
					if(side.length()+4+digits.length() <= esize){
						text = new StringBuffer().append(side)
												 .append("<表情").append(code).append(">")
												 .append(text.substring(closeIndex + 1, text.length()))
												 .toString();
					} else {
						text = side;
					}
				} else {
					return text;
				}
			}
			// The next search starts after the previous closeIndex in the rewritten text. A '['
			// found at index 0 ends the scan.
			openIndex = text.indexOf("[", closeIndex+1);
			if(openIndex == 0) break;
			closeIndex = text.indexOf("]", openIndex+1);
		}
		return text;
	}

	private static String stripBrackets(final String input) {
		// Each full-width bracket becomes one space, so the length is unchanged and the
		// 40-character check in sendText sees the same count.
		return input.replace('【', ' ').replace('】', ' ');
	}

	static {
		// Both shared fields start at capacity 50, the default maxSize. Each setup call resets the
		// limit.
		InputForm.anyInput = new TextField("", "", 50, TextField.ANY);
		InputForm.numberInput = new TextField("", "", 50, TextField.NUMERIC);
	}
}
