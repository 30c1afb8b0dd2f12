/*
 * Boots one client session that every test class shares. start runs GameServer on a daemon thread
 * at a free port, writes a temporary JAD whose Server-URL points at that port, and launches the
 * Tribe MIDlet headless in MicroEmulator on the system class loader. The static helpers then drive
 * the client: await polls a condition, key waits for the display before pressing, and sent takes
 * frames out of server.received. Call home before any step whose frames are checked, so that older
 * frames cannot be matched.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game server stand-in on a free loopback port with the shipped world, and the client
 * (the MIDlet Tribe) in MicroEmulator against it, once for all tests.
 */
final class ClientHarness {
	/**
	 * Null until the first start; once it is set, later calls to start return at once.
	 */
	static GameServer server;

	static synchronized void start() throws Exception {
		// Being synchronized and checking this field lets a second test class reuse the running
		// server and emulator rather than bind another port.
		if (server != null)
			return;
		// Port 0 lets the server pick a free port, which port() reads back for the JAD line.
		server = new GameServer(0, "stubs/world.txt");
		Thread serve = new Thread(server::serve);
		// A daemon thread, so the serve loop does not keep the JVM alive after the tests end.
		serve.setDaemon(true);
		serve.start();
		File jad = File.createTempFile("tribe", ".jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write("Server-URL: socket://localhost:" + server.port() + "\n");
		}
		Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", jad.getPath(), "Tribe"});
		// Startup counts as done once the client holds 8 chat items and the first NPC's state is
		// 2, so every test starts from a loaded world.
		await(() -> ChatItem.items.size() == 8 && npc(1).state == 2);
	}

	/**
	 * Polls every 20 ms for up to 5 s. A condition that throws fails the test at once, and one
	 * still false after the deadline fails with "timed out".
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** Back to the root screen, cursor on row, with every frame sent so far received and dropped. */
	static void home(int row) throws Exception {
		// Follows the parent links up to the root menu, which drops any screens a test left open.
		while (ChatState.menu.parent != null)
			ChatState.menu = ChatState.menu.parent;
		ChatState.menu.cursor = row;
		// The type-1 frame acts as a marker: waiting for it before clearing lets the frames sent
		// earlier land and be dropped, instead of arriving later and being taken by a test's sent.
		ClientCore.sendCommand(null, 1);
		sent(1);
		server.received.clear();
	}

	/** Presses a key once the display has shown what earlier steps asked for. */
	static void key(int gameAction) throws Exception {
		CountDownLatch shown = new CountDownLatch(1);
		// callSerially runs the countdown after the display's pending work, so the key reaches the
		// screen that earlier steps produced and not one still being set up.
		ClientCore.display.callSerially(shown::countDown);
		shown.await();
		// keyPressed takes the canvas's key code, so the game action is first mapped through
		// getKeyCode.
		Tribe.screen.keyPressed(Tribe.screen.getKeyCode(gameAction));
	}

	/** FIRE on row of the screen on top. */
	static void fire(int row) throws Exception {
		ChatState.menu.cursor = row;
		key(Canvas.FIRE);
	}

	static MenuItem npc(int code) {
		// NPC codes count from 1 and elements from 0, so npc(1) is element 0.
		return (MenuItem) ClientCore.npcs.elementAt(code - 1);
	}

	/** The texts of the rows of the screen on top. */
	static String rows() {
		StringBuilder text = new StringBuilder();
		for (Object row : Tribe.screen.rows().toArray())
			text.append(Ui.rowText(row)).append('\n');
		return text.toString();
	}

	/** Takes the oldest frame of type the server received, waiting for one; its body in hex. */
	static String sent(int type) throws Exception {
		// A one-slot array lets the lambda hand its match out.
		String[] found = new String[1];
		await(() -> {
			// Holding received's lock during the scan and removal keeps them from interleaving
			// with frames added by the serve thread.
			synchronized (server.received) {
				for (String frame : server.received)
					if (frame.startsWith(type + " ")) {
						server.received.remove(frame);
						// For example, "138 fffffffd0008..." yields "fffffffd0008...".
						found[0] = frame.substring(frame.indexOf(' ') + 1);
						return true;
					}
			}
			return false;
		});
		return found[0];
	}

	/** The text of the alert on screen. */
	static String alert() throws Exception {
		// Waits for an Alert and reads its text, then puts the game canvas back and waits until it
		// shows, so later key calls reach the canvas.
		await(() -> ClientCore.display.getCurrent() instanceof Alert);
		String text = ((Alert) ClientCore.display.getCurrent()).getString();
		ClientCore.display.setCurrent(Tribe.screen);
		await(() -> ClientCore.display.getCurrent() == Tribe.screen);
		return text;
	}

	/**
	 * Wraps hand-built answer bytes so they can be fed to readData.
	 */
	static DataInputStream bytes(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}
}
