/*
 * Exercises the client's text-input paths end to end. A test reaches a menu with ClientHarness key
 * and fire, edit opens Tribe.form on a field, and enter sets the text and gives the form a
 * command. The test then checks the stored value, the menu's lines and the frame the server
 * received. hex rebuilds the bytes the connection writes for a string, so an expected frame body
 * can be written as a fixed prefix plus hex of the text. Each test starts from ClientHarness.home.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12 to 16: input menus, amounts and prices, prompts, chat, emoticons and items in chat. */
public class InputJobsTest {
	static final InputForm form = Tribe.form;

	@BeforeClass
	public static void start() throws Exception {
		ClientHarness.start();
	}

	/** FIRE on an input menu's row: the form opens on that field. */
	static void edit(int row) throws Exception {
		// After FIRE, waits until the form is the current display, so setString is not applied
		// before the form shows.
		ClientHarness.fire(row);
		shows(Tribe.form);
	}

	/** Types text and gives command to the form. */
	static void enter(String text, javax.microedition.lcdui.Command command) {
		// Sets the text directly, then calls commandAction as LCDUI would when a soft key is
		// pressed.
		Tribe.form.inputField.setString(text);
		Tribe.form.commandAction(command, Tribe.form);
	}

	static String lines() {
		// Tests compare against Vector's toString, such as "[<输入文字Rong>, Ok]".
		return ClientCore.chatWindow.lines.toString();
	}

	/** text as the connection writes it. */
	static String hex(String text) throws Exception {
		// writeUTF writes a two-byte length before the modified UTF-8 bytes, so hex("Rong") is
		// "0004526f6e67" and hex("hi") is "00026869".
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(text);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes.toByteArray())
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	static void shows(Object screen) throws Exception {
		ClientHarness.await(() -> ClientCore.display.getCurrent() == screen);
	}

	@Test
	public void aTextFieldIsEditedStoredShownAndSent() throws Exception {
		// FIRE on root row 0 opens the NPC menu, and row 0 of that menu opens menu 139.
		ClientHarness.home(0);
		ClientHarness.key(Canvas.FIRE);
		ClientHarness.fire(0);
		assertEquals(139, ChatState.menu.id);
		edit(0);
		assertEquals("T\u00ean guid:", Tribe.form.getTitle());
		enter("Rong", InputForm.okCommand);
		assertEquals("Rong", ChatState.pmText);
		// The accepted text shows in the field's line after its tag, ahead of the Ok row.
		assertEquals("[<输入文字Rong>, Ok]", lines());
		shows(Tribe.screen);
		edit(0);
		// Back drops the typed "Ho" and leaves pmText as it was.
		enter("Ho", InputForm.backCommand);
		assertEquals("Rong", ChatState.pmText);
		ClientHarness.fire(1);
		// Row 1 sends type 29 as four bytes followed by writeUTF of the stored text, then returns
		// to menu 148.
		assertEquals("ffffffec" + hex("Rong"), ClientHarness.sent(29));
		assertEquals(148, ChatState.menu.id);
	}

	@Test
	public void amountsAreCappedAndPricesClampedIntoTheirLines() throws Exception {
		ClientHarness.home(8);
		ClientHarness.key(Canvas.FIRE);
		ClientHarness.fire(0);
		// Waits for the market answer before picking its only result.
		ClientHarness.await(() -> MarketItem.results.size() == 1);
		ClientHarness.fire(0);
		assertEquals(131, ChatState.menu.id);
		edit(0);
		// 2500 is held to 2000 in field 0, and 0 is raised to 1 in field 1.
		enter("2500", InputForm.okCommand);
		edit(1);
		enter("0", InputForm.okCommand);
		assertEquals("[<输入数字2000>, <输入数字1>]", lines());
		edit(0);
		// Here 999999 in field 0 ends up as 150000.
		enter("999999", InputForm.okCommand);
		assertEquals("[<输入数字150000>, <输入数字1>]", lines());
		// An empty entry is refused and the form stays on screen.
		enter("", InputForm.okCommand);
		shows(Tribe.form);

		// Event 41 with a source amount of 5 limits the field to 2 characters and caps the entry
		// at that amount, so 9 becomes 5.
		ItemOption source = new ItemOption();
		source.amount = 5;
		ByteUtil.selectedOption = new ItemOption();
		ActionHandler.handleEvent(41, new Object[]{null, source});
		edit(0);
		assertEquals(2, Tribe.form.inputField.getMaxSize());
		enter("9", InputForm.okCommand);
		assertEquals("[<输入数字5>]", lines());
	}

	@Test
	public void aPromptAnswerIsWrittenAboveTheOkLineAndSent() throws Exception {
		ClientHarness.home(21);
		ClientHarness.key(Canvas.FIRE);
		// The pushed type-196 frame makes the client open menu 196 with a prompt line, an empty
		// text line and Ok.
		ClientHarness.server.push(196, "ask");
		ClientHarness.await(() -> ChatState.menu.id == 196 && lines().equals("[Nhập mã trong hình:, <输入文字>, Ok]"));
		ClientHarness.fire(0);
		assertEquals(196, ChatState.menu.id);
		edit(1);
		assertEquals("Nh\u00e2\u0323p ma\u0303", Tribe.form.getTitle());
		enter("ab12", InputForm.okCommand);
		assertEquals("ab12", ClientCore.inputValue);
		assertEquals("[Nhập mã trong hình:, <输入文字ab12>, Ok]", lines());
		ClientHarness.fire(2);
		// Ok sends a type-196 body that holds only writeUTF of the answer, then moves to menu 163
		// with its line empty again.
		assertEquals(hex("ab12"), ClientHarness.sent(196));
		assertEquals(163, ChatState.menu.id);
		assertEquals("[<输入文字>]", lines());
	}

	@Test
	public void chatIsSentOnEachChannelAndToAPickedTarget() throws Exception {
		ClientHarness.home(21);
		ClientHarness.key(Canvas.FIRE);
		assertEquals(163, ChatState.menu.id);
		edit(0);
		// Each channel command sends type 138 with its own four-byte prefix before the text.
		enter("xin chao", InputForm.pmAreaCommand);
		assertEquals("fffffffd" + hex("xin chao"), ClientHarness.sent(138));
		// Both "[3]" and "<3>" go out as "<图片265>", and the stray ">" in "a>b" goes out as "]".
		enter("[3]", InputForm.pmTradeCommand);
		assertEquals("fffffff9" + hex("<图片265>"), ClientHarness.sent(138));
		enter("a>b<3>", InputForm.pmTradeCommand);
		assertEquals("fffffff9" + hex("a]b<图片265>"), ClientHarness.sent(138));

		ClientHarness.home(6);
		ClientHarness.key(Canvas.FIRE);
		ClientHarness.fire(0);
		// Waits for the two-name target list, then row 0 opens menu 70.
		ClientHarness.await(() -> ClientHarness.rows().equals("Tiểu Long\nA Mai\n"));
		ClientHarness.fire(0);
		assertEquals(70, ChatState.menu.id);
		edit(0);
		enter("hi", InputForm.okCommand);
		// A message to a picked target carries prefix 00002329 instead of a channel prefix, and
		// the client returns to 148.
		assertEquals("00002329" + hex("hi"), ClientHarness.sent(138));
		assertEquals(148, ChatState.menu.id);

		// After event 48, the next text goes out with "gmm" in front of it.
		ActionHandler.handleEvent(48, null);
		edit(0);
		enter("abc", InputForm.okCommand);
		assertEquals("fffffffc" + hex("gmmabc"), ClientHarness.sent(138));
	}

	@Test
	public void emoticonsAndBagItemsGoIntoTheChatText() throws Exception {
		ClientHarness.home(21);
		ClientHarness.key(Canvas.FIRE);
		edit(0);
		// Text typed before the emoticon list opens stays in the field, and picking entry 7
		// appends "<表情7>".
		Tribe.form.inputField.setString("x");
		Tribe.form.commandAction(InputForm.emoticonCommand, Tribe.form);
		shows(ClientCore.emoticonDisplay);
		List emoticons = (List) ClientCore.emoticonDisplay;
		emoticons.setSelectedIndex(7, true);
		// The canvas handles SELECT on the list, which appends the emoticon and goes back to the
		// form.
		Tribe.screen.commandAction(List.SELECT_COMMAND, emoticons);
		// postCommand opens menu 198, where FIRE on row 3 appends "<3>" to the field.
		Tribe.form.commandAction(InputForm.postCommand, Tribe.form);
		assertEquals(198, ChatState.menu.id);
		ClientHarness.fire(3);
		assertEquals("x<表情7><3>", Tribe.form.inputField.getString());
		// chatRecordCommand sends the field as type 138, with "<3>" expanded as in chat.
		Tribe.form.commandAction(InputForm.chatRecordCommand, Tribe.form);
		assertEquals("fffffffc" + hex("x<表情7><图片265>"), ClientHarness.sent(138));
	}
}
