/*
 * Walks NPC features from the root screen. open presses FIRE on an NPC's row, asserts that menu
 * 148 opened, and returns the MenuItem that menu carries. Tests then fire rows, wait for server
 * answers to fill the screen, and check frames through ClientHarness.sent, alerts through alert,
 * and state in ClientCore and MenuItem. Changes to shared player fields are undone in finally. The
 * last test has the server resend the NPC frames and checks that the old NPCs are cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 to 6: an NPC's menu, quest status, lists, actions, dialogs and clearing, from the start. */
public class NpcJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		ClientHarness.start();
	}

	/** FIRE on NPC code on the root screen: its menu (148) opens. */
	private static MenuItem open(int code) throws Exception {
		ClientHarness.home(code - 1);
		ClientHarness.key(Canvas.FIRE);
		assertEquals(148, ChatState.menu.id);
		// menu.data is an Object[] whose element 1 is the NPC.
		return (MenuItem) ((Object[]) ChatState.menu.data)[1];
	}

	@Test
	public void npcMenuShowsActionsByKindAndTheServersQuestItems() throws Exception {
		// The menu carries the same object held in ClientCore.npcs.
		assertSame(ClientHarness.npc(1), open(1));
		String rows = ClientHarness.rows();
		// kind -20: the guild actions, the shared 104, then the quest items with status 2 and 0
		assertTrue(rows, rows.startsWith("L\u00e2\u0323p guid\nNhi\u00ea\u0323m vu\u0323 guid\n"));
		assertTrue(rows, rows.endsWith("Tro\u0300 chuy\u00ea\u0323n\nTìm thuốc\nGặp trưởng thôn\n"));
		assertEquals(13, ClientHarness.npc(1).actions.size());
	}

	@Test
	public void questStatusIsFoldedAndShownOnTheRoot() throws Exception {
		ClientHarness.home(0);
		assertEquals(2, ClientHarness.npc(1).state);
		assertEquals(2, ClientHarness.npc(1).record.status);
		// The first NPC's row shows its state 2 in brackets, while the second row shows only a
		// name.
		assertEquals("Thầy đồ [2]", Ui.rowText(Tribe.screen.rows().elementAt(0)));
		assertEquals("Bà tìm người", Ui.rowText(Tribe.screen.rows().elementAt(1)));
	}

	@Test
	public void eachListKindAsksItsTypeAndItsListScreenShowsTheAnswer() throws Exception {
		// Each row holds an NPC code, the expected "type body" request, the menu id opened, and
		// the rows shown.
		Object[][] kinds = {
				{2, "34 0002", 147, "Tìm A Phúc\nTìm A Quý\n"},
				{3, "50 ", 95, "<\u989c\u8272ffffff>Bình máu lớn\n<\u989c\u8272ffffff>Khiên gỗ\n"},
				{4, "52 0004", 125, "<\u989c\u8272ffffff>Vải lụa\n<\u989c\u8272ffffff>Sắt\n"},
				{5, "83 0005", 210, "Kinh thành\nBến cảng\n"},
				{6, "104 0006", 138, "1.Chào ngươi trẻ!\n2.Đường lên núi có sói.\n"},
				{7, "121 0007", 141, "Tiểu Long\nA Mai\n"}};
		for (Object[] kind : kinds) {
			// Row 0 of each of these NPC menus is its list action.
			open((Integer) kind[0]);
			ClientHarness.fire(0);
			assertEquals(kind[2], ChatState.menu.id);
			// The rows fill only when the answer arrives, so waiting on them also means the
			// request was sent.
			ClientHarness.await(() -> ClientHarness.rows().equals(kind[3]));
			String request = (String) kind[1];
			// "34 0002" splits into type 34 and body "0002", and "50 " gives an empty body.
			int type = Integer.parseInt(request.substring(0, request.indexOf(' ')));
			assertEquals(request, type + " " + ClientHarness.sent(type));
		}
		// NPC 2's list is cached in menuCache under its code as a Short.
		assertSame(ClientHarness.npc(2).targets, MenuItem.menuCache.get(new Short((short) 2)));
		assertEquals(99, ((ItemOption) ClientHarness.npc(4).targets.elementAt(1)).state);
		// The amount is read unsigned, as 65535.
		assertEquals(65535, ((ItemOption) ClientHarness.npc(4).targets.elementAt(1)).item.amount);
	}

	@Test
	public void actionsSendTheirCommandsAndOpenTheirScreens() throws Exception {
		open(9);
		ClientHarness.fire(0);
		// Each action sends its own type and body, then the screen it opens is checked.
		assertEquals("23", ClientHarness.sent(130));
		assertEquals(221, ChatState.menu.id);
		ClientHarness.await(() -> ClientHarness.rows().contains("Kiếm sắt"));

		open(11);
		ClientHarness.fire(1);
		assertEquals("", ClientHarness.sent(124));
		assertEquals(144, ChatState.menu.id);

		open(12);
		ClientHarness.fire(1);
		assertEquals("fffe", ClientHarness.sent(104));
		MenuItem info = (MenuItem) ((Object[]) ChatState.menu.data)[1];
		assertEquals("Th\u00f4ng tin", info.title);
		ClientHarness.await(() -> ClientHarness.rows().equals("1.Cấp 12\n"));

		open(8);
		ClientHarness.fire(1);
		assertEquals("0000000600000001", ClientHarness.sent(27));

		open(1);
		ClientHarness.fire(8);
		// Action 8 of NPC 1 raises a confirmation alert, and dialogId 33 and dialogArg 1 are set
		// while it waits.
		assertEquals("Ba\u0323nThoa\u0301t guid Na\u0300y\uff1f", ClientHarness.alert());
		assertEquals(33, ClientCore.dialogId);
		assertEquals(1, ClientCore.dialogArg);
	}

	@Test
	public void relationActionsCheckLevelAndTeam() throws Exception {
		open(13);
		ClientHarness.fire(0);
		// NPC 13's relation action is refused by a level check, shown as an alert.
		assertEquals("Leve pha\u0309i nho\u0309 h\u01a1n 10!", ClientHarness.alert());

		open(8);
		ClientHarness.fire(0);
		assertEquals("Nho\u0301m co\u0301 th\u00ea\u0309\u0110\u0103ng ki\u0301 k\u00ea\u0301t h\u00f4n", ClientHarness.alert());
		// With no team, NPC 8's action only alerts. hasTeam is set to get past that check and is
		// reset in finally, because the client is shared.
		ClientCore.player.hasTeam = true;
		try {
			ClientHarness.fire(0);
			assertEquals("Ba\u0323n mu\u00f4\u0301n\u0110\u0103ng ki\u0301 k\u00ea\u0301t h\u00f4n Na\u0300y\uff1f", ClientHarness.alert());
			assertEquals(4, ClientCore.dialogArg);
		} finally {
			ClientCore.player.hasTeam = false;
		}
	}

	@Test
	public void confirmingTheSectSendsItAndChangesTheSectLabels() throws Exception {
		open(10);
		// The first row joins the action label and the sect name.
		assertEquals("Ho\u0323cT\u01b0\u01a1ng d\u01b0\u01a1ngVo\u0303 thu\u00e2\u0323t", ClientHarness.rows().split("\n")[0]);
		ClientHarness.fire(0);
		ClientHarness.await(() -> ClientCore.display.getCurrent() != Tribe.screen);
		assertEquals("Chi\u0309 ho\u0323c \u0111c 1 pha\u0301iT\u01b0\u01a1ng d\u01b0\u01a1ngba\u0323n ho\u0323c?",
				((Alert) ClientCore.display.getCurrent()).getString());
		// The sect stays -3 until yes is pressed. yes sends type 58, sets the sect to 3, and
		// changes action label 5.
		assertEquals(-3, ClientCore.player.getProfile().sect);
		try {
			Tribe.screen.commandAction(Ui.yesCommand, ClientCore.display.getCurrent());
			assertEquals("00000003", ClientHarness.sent(58));
			assertEquals(3, ClientCore.player.getProfile().sect);
			assertEquals("Ba\u0323n pha\u0309i ho\u0323cT\u01b0\u01a1ng d\u01b0\u01a1ngVo\u0303 thu\u00e2\u0323t!", MenuItem.actionLabel(5));
		} finally {
			// Reset to 0, so other tests see a profile with no sect.
			ClientCore.player.getProfile().sect = 0;
		}
	}

	@Test
	public void theNpcFrameSentAgainClearsAndReplacesTheNpcsHeld() throws Exception {
		MenuItem old = open(6);
		// the answer to the lists' request (104) comes before the frames pushed after home's sync
		ClientHarness.home(0);
		// Frames 4 and 3 are pushed with "*", and the wait lasts until the old NPC is gone and 13
		// new NPCs and 13 records are held.
		ClientHarness.server.push(4, "*");
		ClientHarness.server.push(3, "*");
		ClientHarness.await(() -> !ClientCore.npcs.contains(old) && ClientCore.npcs.size() == 13
				&& Tribe.screen.records.size() == 13);
		assertEquals(22, Tribe.screen.rows().size());
		// The old NPC is emptied: its actions, lines and list are cleared and its cache entry is
		// removed.
		assertEquals(0, old.actions.size());
		assertEquals(0, old.chatLines.size());
		assertNull(old.targets);
		assertNull(MenuItem.menuCache.get(new Short((short) 6)));
		open(6);
		// Because of that, opening NPC 6 again sends a fresh 104 request.
		assertEquals("0006", ClientHarness.sent(104));
	}
}
