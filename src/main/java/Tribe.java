/*
 * The client starts once: it builds the canvas and the input form, gives the form's commands a
 * placeholder, and builds a 30-entry emoticon list. It then shows the canvas and opens the
 * connection, whose reader thread feeds the screens from then on.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, the start: it makes the screens and connects to the game server named by the
 * MIDlet property Server-URL (socket://localhost:7777 when unset).
 */
public final class Tribe extends MIDlet {
	public static Ui screen;
	public static InputForm form;

	protected final void startApp() {
		// startApp runs again after a pause, and this check keeps a second screen and connection
		// from being made.
		if (screen != null)
			return;
		ClientCore.display = Display.getDisplay(this);
		screen = new Ui();
		form = new InputForm();
		// MicroEmulator's removeCommand throws on null where MIDP does nothing, so the commands that
		// setupInputForm removes first start as one that is never added
		InputForm.okCommand = InputForm.backCommand = InputForm.emoticonCommand = InputForm.postCommand =
				InputForm.extraCommand = InputForm.pmAreaCommand = InputForm.chatRecordCommand =
				InputForm.pmGuideCommand = InputForm.pmGroupCommand = InputForm.pmTradeCommand =
				new Command("", Command.SCREEN, 1);
		List emoticons = new List("\u8868\u60c5", List.IMPLICIT);
		// Entries 0 to 29; Ui.commandAction makes a tag from the selected index.
		for (int n = 0; n < 30; n++)
			emoticons.append("\u8868\u60c5" + n, null);
		emoticons.addCommand(Ui.backCommand);
		emoticons.setCommandListener(screen);
		ClientCore.emoticonDisplay = emoticons;
		ClientCore.display.setCurrent(screen);
		String url = getAppProperty("Server-URL");
		// The Connection registers itself in ClientCore, so the object needn't be kept.
		// Tribe.screen must already exist, because the reader thread repaints it.
		new Connection(url != null ? url : "socket://localhost:7777");
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
