/*
 * Checks how bag items from the loaded world are shown and used. point puts the cursor on a root
 * row by pressing DOWN from the row above, which rebuilds Ui.tooltip, and returns the tooltip's
 * lines. item reaches the ChatItem behind a bag row. Tests compare tooltip text, draw an icon into
 * an offscreen image, call the ItemInfo rules directly, and use items with FIRE, then read
 * ClientCore.messages or the frames the server got.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7 to 11: a bag item's tooltip, comparison, icon, use, and the pending lists. */
public class ItemJobsTest {
	/** Root rows: the 13 NPCs, then the bag. */
	static final int POTION = 13, FOOD = 15, WORN_SWORD = 16, SWORD = 17, SECT_COAT = 18, PET = 19, GIFT = 20;

	@BeforeClass
	public static void start() throws Exception {
		ClientHarness.start();
	}

	/** Moves the cursor onto a root row, as the player does. */
	static String point(int row) throws Exception {
		// home stops on the row above, so the DOWN key is what selects the row and builds its
		// tooltip. home also empties the frame queue.
		ClientHarness.home(row - 1);
		ClientHarness.key(Canvas.DOWN);
		StringBuilder text = new StringBuilder();
		// Ui.tooltip is shared and rebuilt on every move, so reading it at once gives this row's
		// text.
		for (Object line : Ui.tooltip.lines)
			text.append(line).append('\n');
		return text.toString();
	}

	static ChatItem item(int row) {
		// Bag rows start at POTION, so row 13 is items element 0 and SWORD (17) is element 4.
		return ((ItemOption) ChatItem.items.elementAt(row - POTION)).item;
	}

	@Test
	public void tooltipDescribesPotionsFoodEquipmentAndPets() throws Exception {
		assertEquals("<颜色ffffff>Bình máu\n<颜色ffffff>加血药\nGia\u0301" + "10\n<颜色ffffff>c\u00e2\u0301p1<颜色ffffff>\nT\u0103ng+50\n",
				point(POTION));
		// Only the end of the food tooltip is checked: two green stat lines and a duration line.
		assertTrue(point(FOOD).endsWith("<颜色55e947>S\u01b0\u0301c ma\u0323nh 5\n<颜色55e947>Tri\u0301 tu\u00ea\u0323 3\n<颜色fdf656>持续时间 60\n"));
		// The worn sword is marked as current gear and lists its stats, gem slots, upgrade,
		// binding and durability.
		assertEquals("<颜色ff00ff>当前装备\n<颜色40f651>好汉的 Kiếm\n<颜色ffffff>T\u00f4\u0309ng thi\u00ea\u0301t bi\u0323\nGia\u0301200\n"
				+ "<颜色ffffff>c\u00e2\u0301p5<颜色ffffff>\nT\u00e2\u0301n c\u00f4ng 10\nThu\u0309 4\nDame 30\n"
				+ "<颜色45f7f3>\u0111a\u0301/l\u00f4\u0303  <增效20><增效0>\n<颜色40f651>\u0110a\u0301 T\u0103ng ma\u0301u +3\n"
				+ "<颜色ffffff>n\u00e2ng c\u00e2\u0301p tri\u0300nh \u0111\u00f4\u0323" + "1\n<颜色ffffff>\u0110a\u0303 ra\u0300ng bu\u00f4\u0323c\n"
				+ "<颜色ffffff>\u0110.b\u00ea\u0300n40/50\n", point(WORN_SWORD));
		assertEquals("<颜色ffffff>Sói con\n<颜色ffffff>s\u01b0\u0301c ma\u0323nh<颜色00ff00>4\n<颜色ffffff>sa\u0301ng ta\u0323o<颜色00ff00>2\n"
				+ "<颜色ffffff>th\u00ea\u0309 l\u01b0\u0323c <颜色00ff00>6\n<颜色ffffff>ne\u0301 tra\u0301nh<颜色00ff00>1\n"
				+ "<颜色ffffff>exp  <颜色ffff00>120\n<颜色ffffff>\u0111i\u00ea\u0309m l\u00ean c\u00e2\u0301p <颜色ffff00>3\n", point(PET));
	}

	@Test
	public void equipmentIsComparedWithTheWornOneOfItsType() throws Exception {
		// Unworn gear shows the worn item of its type first, then each stat as "worn >> this". A
		// stat only one side has shows 0 on the other side.
		assertEquals("<颜色ff00ff>当前装备\n<颜色40f651>好汉的 Kiếm\n<颜色ffffff>T\u00f4\u0309ng thi\u00ea\u0301t bi\u0323\n"
				+ "<颜色ff00ff>so sa\u0301nh\n<颜色f69140>宗师的 Kiếm\n<颜色ffffff>T\u00f4\u0309ng thi\u00ea\u0301t bi\u0323\n"
				+ "<颜色ffffff>c\u00e2\u0301p 5 >> 20\nT\u00e2\u0301n c\u00f4ng 10 >> 25\nThu\u0309 4 >> 8\nDame 30 >> 60\nNe\u0301 tra\u0301nh 0 >> 2\n"
				+ "<颜色40f651>T\u0103ng ma\u0301u 0 >> 50\n<颜色40f651>\u0111a\u0301 T\u0103ng ma\u0301u 3 >> 5\n<颜色40f651>\u0111a\u0301 S\u01b0\u0301c ma\u0323nh 0 >> 7\n"
				+ "<颜色ffffff>n\u00e2ng c\u00e2\u0301p tri\u0300nh \u0111\u00f4\u0323" + "1 >> 0\n<颜色ffffff>\u0110a\u0303 ra\u0300ng bu\u00f4\u0323c >> Ch\u01b0a ra\u0300ng bu\u00f4\u0323c\n"
				+ "<颜色ffffff>\u0110.b\u00ea\u0300n40/50 >> 8/50\n", point(SWORD));
		// Two non-gear items cannot be compared, so only one red line is left.
		ItemInfo.compareItems(item(POTION), item(FOOD));
		assertEquals("[<颜色ff0000>ko so sa\u0301nh \u0111c!]", Ui.tooltip.lines.toString());
	}

	@Test
	public void iconIsTheTileOfTheLowByteAndQualityRulesGiveTheirValues() throws Exception {
		// A sheet on which only tile 5 of the top row is painted red.
		Image sheet = Image.createImage(192, 192);
		Graphics tiles = sheet.getGraphics();
		tiles.setColor(0xff0000);
		tiles.fillRect(5 * IconPainter.SIZE, 0, IconPainter.SIZE, IconPainter.SIZE);
		Image shown = Image.createImage(IconPainter.SIZE, IconPainter.SIZE);
		// Swaps the real sheet out and restores it in finally, so later drawing is unaffected even
		// if drawItemIcon throws.
		Image blank = IconPainter.sheet;
		IconPainter.sheet = sheet;
		ChatItem item = new ChatItem();
		// The low byte of 0x105 is 5, so the drawn tile should be the red one.
		item.iconId = 0x105;
		try {
			ItemInfo.drawItemIcon(shown.getGraphics(), 0, 0, item);
		} finally {
			IconPainter.sheet = blank;
		}
		int[] pixel = new int[1];
		// Reads the pixel at (6,6), inside the drawn tile, and masks off alpha.
		shown.getRGB(pixel, 0, 1, 6, 6, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);

		// The leading prefix sets the colour: "宗师的 Kiếm" gives f69140, "宗师的 好汉的" gives 40f651, and
		// a name with no prefix gives white.
		assertEquals("f69140", ItemInfo.getQualityColor("宗师的 Kiếm"));
		assertEquals("40f651", ItemInfo.getQualityColor("宗师的 好汉的"));
		assertEquals("ffffff", ItemInfo.getQualityColor("Kiếm"));
		assertEquals(4, ItemInfo.getQualityLevel("神秘的 Áo"));
		assertEquals(0, ItemInfo.getQualityLevel("好汉的 Áo"));
		assertTrue(ItemInfo.isSpecialEquip(item(SWORD)));
		assertFalse(ItemInfo.isSpecialEquip(item(WORN_SWORD)));
		// Digits are grouped in threes with spaces, and the minus sign stays in front.
		assertEquals("1 234 567", ItemInfo.formatNumber(1234567));
		assertEquals("-123 456", ItemInfo.formatNumber(-123456));
	}

	@Test
	public void usingAnItemChecksLevelSectAndCooldownThenSendsIt() throws Exception {
		// FIRE on the sword is refused for level, with a red message.
		point(SWORD);
		ClientHarness.key(Canvas.FIRE);
		assertEquals("[Ko \u0111u\u0309 c\u00e2\u0301p\uff01]", ClientCore.messages.lines.toString());
		assertEquals(0xff0000, ClientCore.messages.colour);
		point(SECT_COAT);
		ClientHarness.key(Canvas.FIRE);
		assertEquals("[Ko phu\u0300 h\u01a1\u0323p\uff01]", ClientCore.messages.lines.toString());

		// The potion is used only once both cooldown values are equal, so the first FIRE is
		// allowed.
		ClientHarness.await(() -> ClientCore.hpPotionCooldown[0] == ClientCore.hpPotionCooldown[1]);
		point(POTION);
		ClientHarness.key(Canvas.FIRE);
		// The allowed use sends type 78 with a four-byte body. A second FIRE right after hits the
		// cooldown message.
		assertEquals("00000064", ClientHarness.sent(78));
		ClientHarness.key(Canvas.FIRE);
		assertEquals("[药品冷却中！]", ClientCore.messages.lines.toString());

		point(GIFT);
		ClientHarness.key(Canvas.FIRE);
		// Using the gift sends type 117 with two ints.
		assertEquals("000000010000006b", ClientHarness.sent(117));
	}

	@Test
	public void pendingListsAreAskedForOnlyWhileNotEmpty() throws Exception {
		// Both lists are emptied first, so the first refresh has nothing to ask for.
		Pending.requests.removeAllElements();
		Pending.queries.removeAllElements();
		ClientHarness.home(0);
		ItemInfo.refreshLists();
		// Type-1 marker as in home: once it arrives, an empty queue shows that refreshLists sent
		// nothing.
		ClientCore.sendCommand(null, 1);
		ClientHarness.sent(1);
		assertEquals("[]", ClientHarness.server.received.toString());

		Pending.queries.addElement("query");
		ItemInfo.refreshLists();
		// A non-empty queries list sends an empty type-94 frame, and a non-empty requests list an
		// empty type-47 frame.
		assertEquals("", ClientHarness.sent(94));
		Pending.requests.addElement("request");
		ItemInfo.refreshLists();
		assertEquals("", ClientHarness.sent(47));
	}
}
