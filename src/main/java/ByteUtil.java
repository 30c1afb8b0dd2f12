/**
 * Small shared helpers and the chat slots. busy is indexed by the slots named in ChatState; the
 * one instance, active, frees and resets them before the arena.
 */
public final class ByteUtil {
	/** The same window as ClientCore.chatWindow. */
	public static final TextPanel chatWindow = ClientCore.chatWindow;
	/**
	 * There is one flag per chat slot, indexed by ChatState's pmAreaId to extraId (0 to 3).
	 */
	public static final boolean[] busy = new boolean[4];
	/** The item option an amount, count or price menu edits. */
	public static ItemOption selectedOption;
	/**
	 * The instance holds no fields of its own; its methods change only static state.
	 */
	public static final ByteUtil active = new ByteUtil();

	/** true for a non-empty run of digits. */
	public static boolean isNumeric(String text) {
		// Only ASCII 0 to 9 count: "12" is true, while "" and "-3" are false. A true result does
		// not mean the value fits in an int.
		if (text.length() == 0)
			return false;
		for (int k = 0; k < text.length(); k++) {
			if (text.charAt(k) < '0' || text.charAt(k) > '9')
				return false;
		}
		return true;
	}

	/** Frees every chat slot. */
	public final void releaseAll() {
		for (int k = 0; k < busy.length; k++)
			busy[k] = false;
	}

	/** Puts the chat back on its first slot. */
	public final void resetAll() {
		// pmAreaId is 0, the first slot.
		ChatState.activeSlot = ChatState.pmAreaId;
	}
}
