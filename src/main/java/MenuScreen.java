/**
 * One screen of the stack whose top is ChatState.menu: its id, the row under the cursor, what it
 * shows (data), the screen under it, and the chat channel and scroll it keeps.
 */
public final class MenuScreen {
	public int id;
	/**
	 * An index into Ui.rows(). It starts at 0 on a new screen and is kept while screens above are
	 * opened and closed.
	 */
	public int cursor;
	public Object data;
	public MenuScreen parent;
	public int channel;
	public int scroll;
}
