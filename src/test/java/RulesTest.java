/*
 * Checks client rules one at a time, against the shared client from ClientHarness.start, because
 * the rules read and change its static state. npc builds a bare MenuItem with code 77 and the
 * given kind, builds its record and then its actions. Bytes writes answers with DataOutputStream
 * the way the server does, and ClientHarness.bytes feeds them to readData. The tests cover action
 * lists by kind, quest status folding, list answers, request routing, LruCache eviction, tooltip
 * marks, use rules, and InputForm limits and tag expansion. Static fields that are changed are
 * restored in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest {

	@BeforeClass
	public static void start() throws Exception {
		ClientHarness.start();
	}

	static MenuItem npc(int kind) {
		MenuItem npc = new MenuItem();
		npc.code = 77;
		npc.kind = (byte) kind;
		// buildRecord gets a callback that does nothing. buildActions then fills actions from kind
		// and the current player.
		npc.buildRecord(record -> { });
		npc.buildActions();
		return npc;
	}

	static String codes(MenuItem npc) {
		StringBuilder codes = new StringBuilder();
		// Each action is an Object[] with its code at index 0, giving strings such as "28 27 26 87
		// 92 104".
		for (Object entry : npc.actions)
			codes.append(((Object[]) entry)[0]).append(' ');
		return codes.toString().trim();
	}

	/** Bytes written by the test, as the server sends them. */
	static final class Bytes {
		/**
		 * out writes into bytes, and get returns everything written so far.
		 */
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		byte[] get() {
			return bytes.toByteArray();
		}
	}

	@Test
	public void actionsDependOnKindLevelAndAccountName() throws Exception {
		// Each kind gets its own codes, always ending in 104. Kinds 10 and 104 get only 104.
		assertEquals("28 27 26 87 92 104", codes(npc(28)));
		assertEquals("26 87 92 104", codes(npc(26)));
		assertEquals("32 31 30 87 92 104", codes(npc(32)));
		assertEquals("83 110 111 104", codes(npc(83)));
		assertEquals("104", codes(npc(104)));
		assertEquals("104", codes(npc(10)));
		// At level 10 with an empty account name, kind 83 gets 109 and 57 instead of 110 and 111.
		// finally sets the level back to 12 and restores the saved name.
		ClientCore.player.level = 10;
		String account = GameState.accountName;
		GameState.accountName = "";
		try {
			assertEquals("83 109 104 57", codes(npc(83)));
			assertEquals("104", codes(npc(104)));
		} finally {
			ClientCore.player.level = 12;
			GameState.accountName = account;
		}
		// Setting kind to 41 and building again gives "56 78 36 37 104".
		MenuItem built = npc(56);
		built.kind = 41;
		built.buildActions();
		assertEquals("56 78 36 37 104", codes(built));
	}

	@Test
	public void questStatusFoldsTwoFirstThenZeroThenOne() {
		// Case k pairs statuses[k] with folded[k]. A 2 anywhere gives 2, otherwise a 0 gives 0, as
		// in {1, 0}. No items give -1, and the single statuses 5, 8 and 7 give -1, 1 and 0.
		int[][] statuses = {{}, {5}, {8}, {1, 0}, {0, 1}, {3, 10}, {1, 2, 0}, {7}};
		int[] folded = {-1, -1, 1, 0, 0, 0, 2, 0};
		for (int k = 0; k < statuses.length; k++) {
			MenuItem npc = npc(10);
			for (int status : statuses[k]) {
				ActionItem item = new ActionItem();
				item.status = (byte) status;
				// The entry has the {code, item} shape of actions, with the item at index 1.
				npc.actions.addElement(new Object[]{new Byte((byte) 0), item});
			}
			npc.updateState();
			assertEquals("case " + k, folded[k], npc.state);
			assertEquals(folded[k], npc.record.status);
		}
	}

	@Test
	public void questItemsAreKeptByStatusOrByTheRegistry() throws Exception {
		ActionItem known = (ActionItem) ActionItem.registry.elementAt(0);
		Bytes reply = new Bytes();
		// Answer layout: a count byte, then for each item a byte, a short id, two UTF strings and
		// a status byte.
		reply.out.writeByte(4);
		// Ids 502, 504 and 505 with statuses 1, 6 and 0, plus the known id with status 3.
		Object[][] items = {{502, 1}, {504, 6}, {(int) known.id, 3}, {505, 0}};
		for (Object[] item : items) {
			reply.out.writeByte(1);
			reply.out.writeShort((Integer) item[0]);
			reply.out.writeUTF("name");
			reply.out.writeUTF("note");
			reply.out.writeByte((Integer) item[1]);
		}
		MenuItem npc = npc(10);
		npc.readData(41, ClientHarness.bytes(reply.get()));
		assertEquals(4, npc.actions.size());
		assertEquals(504, ((ActionItem) ((Object[]) npc.actions.elementAt(1))[1]).id);
		assertSame(known, ((Object[]) npc.actions.elementAt(2))[1]);
		// All four entries are kept, the known id reuses the registry object, and the folded state
		// comes out as 2.
		assertEquals(2, npc.state);
	}

	@Test
	public void listAnswersFillTheirVectors() throws Exception {
		MenuItem npc = npc(10);
		Bytes skills = new Bytes();
		// A type-26 answer is a count, then a short and a UTF name, and the name becomes row 0 of
		// targets.
		skills.out.writeByte(1);
		skills.out.writeShort(9);
		skills.out.writeUTF("Kiếm pháp");
		npc.readData(26, ClientHarness.bytes(skills.get()));
		assertEquals("Kiếm pháp", Ui.rowText(npc.targets.elementAt(0)));

		// Menu 147 is pushed with cursor 3, so the type-34 answer can be seen to become its data
		// and reset the cursor to 0.
		ChatState.menu = ActionHandler.push(ChatState.menu, null, 147);
		ChatState.menu.cursor = 3;
		Bytes list = new Bytes();
		list.out.writeByte(1);
		list.out.writeShort(7);
		list.out.writeUTF("Tìm");
		list.out.writeUTF("Ở đông");
		npc.readData(34, ClientHarness.bytes(list.get()));
		assertSame(npc.targets, ChatState.menu.data);
		assertEquals(0, ChatState.menu.cursor);
		ActionItem found = (ActionItem) npc.targets.elementAt(0);
		// A type-34 entry (a short and two strings) gets status 18, with the second string as its
		// label line.
		assertEquals(18, found.status);
		assertEquals("[Ở đông]", found.label.lines.toString());

		npc.code = 0;
		ChatItem.tradeItems.removeAllElements();
		Bytes goods = new Bytes();
		goods.out.writeByte(1);
		goods.out.writeInt(400);
		goods.out.writeUTF("Vải");
		goods.out.writeByte(1);
		goods.out.writeByte(2);
		// The short -2 comes back as amount 65534, because it is read unsigned.
		goods.out.writeShort(-2);
		npc.readData(52, ClientHarness.bytes(goods.get()));
		assertEquals(65534, ((ItemOption) ChatItem.tradeItems.elementAt(0)).item.amount);

		// The type-104 answer replaces the old lines and numbers each one from 1, giving "1.Chào".
		npc.chatLines.addElement("old");
		Bytes lines = new Bytes();
		lines.out.writeByte(1);
		lines.out.writeInt(3);
		lines.out.writeUTF("Chào");
		npc.readData(104, ClientHarness.bytes(lines.get()));
		assertEquals("1.Chào", Ui.rowText(npc.chatLines.elementAt(0)));
		assertEquals(1, npc.chatLines.size());
	}

	@Test
	public void eachAnswerGoesToTheFirstTargetAwaitingItsType() throws Exception {
		// first has code 2 and second code 1, and each gets the list for its own code. So answers
		// reach the requests in the order they were made, whatever the codes.
		MenuItem second = new MenuItem(), first = new MenuItem();
		first.code = 2;
		second.code = 1;
		first.targets = new Vector();
		second.targets = new Vector();
		ClientCore.connection.request(first, 34);
		ClientCore.connection.request(second, 34);
		// Waiting on second is enough, because its answer follows first's.
		ClientHarness.await(() -> second.targets.size() == 1);
		assertEquals("Tìm A Phúc", Ui.rowText(first.targets.elementAt(0)));
		assertEquals("Nhiệm vụ guid", Ui.rowText(second.targets.elementAt(0)));
	}

	@Test
	public void cacheDropsTheLeastRecentlyUsed() {
		LruCache cache = new LruCache((byte) 2);
		cache.put("a", "1");
		cache.put("b", "2");
		// Reading "a" marks it recently used, so putting "c" into the capacity-2 cache evicts "b".
		cache.get("a");
		cache.put("c", "3");
		assertNull(cache.get("b"));
		assertEquals("1", cache.get("a"));
		// Overwriting "a" also marks it recently used, so "d" evicts "c".
		cache.put("a", "4");
		cache.put("d", "5");
		assertNull(cache.get("c"));
		assertEquals("4", cache.get("a"));
		cache.remove("a");
		assertNull(cache.get("a"));
	}

	@Test
	public void tooltipMarksLevelAndDurabilityAndShowsOtherTypesAsText() {
		// Element 4 is the sword on bag row 17.
		ChatItem sword = ((ItemOption) ChatItem.items.elementAt(4)).item;
		ItemInfo.describeItem(-1, sword);
		Vector lines = Ui.tooltip.lines;
		// With -1, level 20 and durability 8/50 are drawn red, and colour goes back to white after
		// the level.
		assertEquals("<颜色ff0000>c\u00e2\u0301p20<颜色ffffff>", lines.elementAt(3));
		assertEquals("<颜色ff0000>\u0110.b\u00ea\u0300n8/50", lines.lastElement());
		int before = lines.size();
		// A call with 1 appends after the existing lines, starting with a magenta line.
		ItemInfo.describeItem(1, sword);
		assertEquals("<颜色ff00ff>ko \u0111\u01b0\u01a1\u0323c trang bi\u0323", lines.elementAt(before));

		ChatItem paper = new ChatItem();
		paper.name = "Thư";
		paper.type = 22;
		paper.attributes = "Gửi A Mai".toCharArray();
		// A type-22 item shows its attributes as a text line after its name, kind and price, while
		// type 21 with 2 shows only its kind line.
		ItemInfo.describeItem(-1, paper);
		assertEquals("[<颜色ffffff>Thư, <颜色ffffff>请帖, Gia\u0301" + "0, Gửi A Mai]", lines.toString());
		paper.type = 21;
		paper.attributes = null;
		lines.removeAllElements();
		ItemInfo.describeItem(2, paper);
		assertEquals("[<颜色ffffff>商城道具]", lines.toString());
	}

	@Test
	public void useRulesBySectBlockAndCooldown() throws Exception {
		ChatItem gear = new ChatItem();
		gear.id = 9;
		gear.attributes = new char[]{1};
		Profile profile = ClientCore.player.getProfile();
		// Each case is {type, sect, allowed}: type 69 needs sect 3, type 52 sect 3, type 46 sect
		// 5, and type 61 is allowed with sect 2. A refusal leaves a message and success leaves
		// none.
		int[][] cases = {{69, 3, 1}, {69, 2, 0}, {61, 2, 1}, {52, 3, 1}, {52, 2, 0}, {46, 5, 1}, {46, 4, 0}};
		try {
			for (int[] use : cases) {
				gear.type = (byte) use[0];
				profile.sect = (byte) use[1];
				ClientCore.messages.lines.removeAllElements();
				assertEquals("type " + use[0] + " sect " + use[1], use[2] == 1, ItemInfo.useItem(gear));
				assertEquals(use[2] == 1, ClientCore.messages.lines.isEmpty());
			}
		} finally {
			profile.sect = 0;
		}
		// home clears the queue, so the later sent(78) finds only frames from this test.
		ClientHarness.home(0);
		gear.type = 9;
		assertTrue(ItemInfo.useItem(gear));
		gear.type = 3;
		// Type 3 is used only after the MP cooldown has run out, and a second use straight after
		// is refused.
		ClientHarness.await(() -> ClientCore.mpPotionCooldown[0] == ClientCore.mpPotionCooldown[1]);
		ClientCore.hpPotionCooldown[0]--;
		assertTrue(ItemInfo.useItem(gear));
		assertFalse(ItemInfo.useItem(gear));
		// Before the type-1 marker, the server receives one type-78 frame with body 00000009 and
		// nothing else.
		ClientCore.sendCommand(null, 1);
		assertEquals("00000009", ClientHarness.sent(78));
		ClientHarness.sent(1);
		assertEquals("[]", ClientHarness.server.received.toString());
	}

	@Test
	public void inputFormFitsEachMenuAndExpandsOnlyTagsThatFit() throws Exception {
		// Each row holds an event, a field index, the expected title, the max size and the
		// constraints.
		Object[][] menus = {
				{18, 0, "Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng", 2, TextField.NUMERIC},
				{18, 1, "Nh\u00e2\u0323p t\u00ean ha\u0300ng", 50, TextField.ANY},
				{103, 1, "Nh\u00e2\u0323p gia\u0301", 8, TextField.NUMERIC},
				{163, 0, "Th\u00f4ng tin", 40, TextField.ANY}};
		InputForm form = Tribe.form;
		for (Object[] menu : menus) {
			ClientHarness.home(0);
			ActionHandler.handleEvent((Integer) menu[0], null);
			InputForm.setupInputForm((Integer) menu[1], form);
			assertEquals(menu[2], form.getTitle());
			assertEquals(menu[3], form.inputField.getMaxSize());
			assertEquals(menu[4], form.inputField.getConstraints());
		}
		// Back from the form returns to menu 163, and does so again after event 70.
		form.commandAction(InputForm.backCommand, form);
		assertEquals(163, ChatState.menu.id);
		ActionHandler.handleEvent(70, null);
		InputForm.setupInputForm(0, form);
		form.commandAction(InputForm.backCommand, form);
		assertEquals(163, ChatState.menu.id);

		// The field starts from inputText "12" but shows "1". OK stores the entry in pmText with 键
		// appended, and inputText is cleared afterwards.
		ChatState.inputText = "12";
		ChatState.menu = ActionHandler.push(ChatState.menu, null, 134);
		ActionHandler.handleEvent(139, new Object[]{new int[]{-3, 138}, "S\u00f4\u0301"});
		InputForm.setupInputForm(0, form);
		assertEquals("1", form.inputField.getString());
		form.inputField.setString("7");
		form.commandAction(InputForm.okCommand, form);
		assertEquals("7\u952e", ChatState.pmText);
		ChatState.inputText = "";

		// <99> becomes [99], and <表情30> becomes [表情30], while <表情5> is left as it is. A tag that
		// would push a long text past the limit of 40 is dropped, and an empty 表情 tag becomes
		// [表情].
		assertEquals("[99]", InputForm.expandTags("<99>", 40));
		assertEquals("[\u8868\u60c530]", InputForm.expandTags("<\u8868\u60c530>", 40));
		assertEquals("x<\u8868\u60c55>y", InputForm.expandTags("x<\u8868\u60c55>y", 40));
		String side = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
		assertEquals(side, InputForm.expandTags(side + "<3>", 40));
		assertEquals("[\u8868\u60c5]", InputForm.expandTags("<\u8868\u60c5>", 40));
	}
}
