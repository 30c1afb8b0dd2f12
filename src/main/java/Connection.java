/*
 * The socket is read on one reader thread and written from the callers' threads. send writes a
 * target's request into a buffer, queues the target under the frame type and then writes the
 * frame. run reads each frame, pops the oldest target waiting on that type and calls its readData,
 * or passes the frame to ClientCore.handleFrame, and repaints after every frame. After any IO
 * failure out is null, so later writes do nothing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The link to the game server. A frame is a short type, an unsigned short length and that many
 * bytes, both ways. A request awaits the answer of its own type; the reader thread hands each
 * answer to the first target waiting for that type, and every other frame to ClientCore.
 */
public final class Connection implements Runnable {
	private DataInputStream in;
	private DataOutputStream out;
	/** Integer type to the Vector of targets awaiting it, the first asked first. */
	private final Hashtable waiting = new Hashtable();

	/** Becomes ClientCore.connection before its reader starts: the NPCs it builds send through it. */
	public Connection(String url) {
		ClientCore.connection = this;
		try {
			StreamConnection socket = (StreamConnection) Connector.open(url);
			this.in = socket.openDataInputStream();
			this.out = socket.openDataOutputStream();
			new Thread(this).start();
		} catch (IOException e) {
			// If the socket cannot open, no reader thread starts and every later write is skipped.
			lost(e);
		}
	}

	public final void request(MenuTarget target, int type) {
		send(target, type);
	}

	/** Sends target's request of type and routes the answer to target.readData. */
	public final void send(MenuTarget target, int type) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			target.writeData(type, new DataOutputStream(body));
		} catch (IOException e) {
			// a byte array does not fail
		}
		// The target is queued before the frame is written, so an answer that arrives at once
		// still finds it waiting.
		synchronized (this.waiting) {
			Vector queue = (Vector) this.waiting.get(new Integer(type));
			if (queue == null)
				this.waiting.put(new Integer(type), queue = new Vector());
			queue.addElement(target);
		}
		write(type, body.toByteArray());
	}

	public final void sendItem(Item item, int type) {
		ClientCore.sendCommand(new Integer(item.id), type);
	}

	/**
	 * The whole frame is written under one lock, so frames sent from the key, timer and reader
	 * threads never interleave.
	 */
	public final synchronized void write(int type, byte[] body) {
		if (this.out == null)
			return;
		try {
			this.out.writeShort(type);
			this.out.writeShort(body.length);
			this.out.write(body);
			this.out.flush();
		} catch (IOException e) {
			lost(e);
		}
	}

	public final void run() {
		try {
			while (true) {
				int type = this.in.readShort();
				// The length is unsigned, up to 65535, and readFully waits for the whole body.
				byte[] body = new byte[this.in.readUnsignedShort()];
				this.in.readFully(body);
				// Each frame is read from its own buffer, so a reader that takes fewer bytes than
				// were sent cannot shift the next frame.
				DataInputStream frame = new DataInputStream(new ByteArrayInputStream(body));
				MenuTarget target = null;
				synchronized (this.waiting) {
					Vector queue = (Vector) this.waiting.get(new Integer(type));
					if (queue != null && !queue.isEmpty()) {
						target = (MenuTarget) queue.elementAt(0);
						queue.removeElementAt(0);
					}
				}
				if (target != null)
					target.readData(type, frame);
				else
					ClientCore.handleFrame(type, frame);
				Tribe.screen.repaint();
			}
		} catch (IOException e) {
			// Any read error ends the reader thread; no frame is handled after it.
			lost(e);
		}
	}

	private void lost(IOException e) {
		// A null out makes write return at once from then on.
		this.out = null;
		ClientCore.logDebug(-1, 1, e.toString(), -1);
		ClientCore.messages.show("M\u00e2\u0301t k\u00ea\u0301t n\u00f4\u0301i", 0xff0000);
	}
}
