/*
 * The UI state shared by ActionHandler and Ui lives here: the top of the screen stack, the
 * field-to-line map of the open input menu, and every text an input menu edits. fieldLines turns
 * these texts into field lines each time it is called.
 */
import java.util.Vector;

/**
 * The screen on top and the texts the input menus edit.
 */
public final class ChatState {
	/** The screen on top; the root (id 0) has no parent. */
	public static MenuScreen menu = new MenuScreen();
	/** The current input menu's fields: Object[]{Integer id, Integer line in the chat window}. */
	public static Vector entries = new Vector();

	/**
	 * Every text starts as "", so a field draws as empty brackets before anything is typed;
	 * clearCachedState and clearPendingText set them back to "".
	 */
	public static String oldPassword = "", newPassword = "", confirmPassword = "", contentText = "",
			amountText = "", serialText = "", cardPassword = "", captchaText = "", noteText = "",
			accountText = "", passwordText = "", phoneText = "", nickname = "", pmText = "", titleText = "",
			postText = "";
	/**
	 * Menu 243 reads only payTexts[0], and menu 205 picks its element of labels through the
	 * Integer in pending.
	 */
	public static String[] payTexts = {""};
	public static String[] labels = {""};
	/** Menu 205: an Integer index into labels. "Post \u0111\u00f4\u0300": the form the picked item goes to. */
	public static Object pending;
	/** Shown under the field in image prompt mode. */
	public static javax.microedition.lcdui.Item appendItem;
	/** The chat target picked on screen 141, sent to on menu 70. */
	public static ChatEntry extra;
	/**
	 * These are indices into ByteUtil.busy; resetAll sets activeSlot back to pmAreaId.
	 */
	public static int pmAreaId = 0, pmGuideId = 1, pmGroupId = 2, extraId = 3;
	public static int activeSlot;
	/** The text menu 139 starts with. */
	public static String inputText = "";
}
