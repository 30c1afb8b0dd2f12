/*
 * Display lines are held here with one default colour. Ui draws each line piece by piece, and a
 * colour tag changes the colour partway through a line. setText and show replace all lines with
 * one.
 */
import java.util.Vector;

/**
 * Lines of text for the screen: the tooltip, the chat window, the messages and an action item's
 * label. A line may hold colour tags such as <\u989c\u8272ff0000>.
 */
public final class TextPanel {
	public final Vector lines = new Vector();
	/** The colour the lines are drawn in where no tag says otherwise. */
	public int colour = 0xffffff;

	/**
	 * A note stays a single row however long it is, because it is never split into lines.
	 */
	public final void setText(String text) {
		this.lines.removeAllElements();
		this.lines.addElement(text);
	}

	public final void addLine(String line) {
		this.lines.addElement(line);
	}

	/** Shows one message in the given colour. */
	public final void show(String text, int colour) {
		setText(text);
		// The colour applies to the whole panel until something sets it again.
		this.colour = colour;
	}
}
