// A stand-in for the game server, not the real one. It serves one client at a time on a loopback
// port a small world read from a text file, answers the client's requests from that file, and
// prints every frame it receives. Lines typed on its console ("type key") push a frame group.
//
// The file: one entry a line, "type|key|field|field...", '#' lines are comments. Entries with the
// same type and key form a frame: a count byte, then each entry's fields. A field is a letter and
// a value: b byte, h short, i int, u UTF text, a comma list of chars (a count byte, then the chars).
// Groups keyed * are sent on connect, in file order. A request (a type in REQUESTS) is answered by
// the group of its type keyed by the request body: a short (an NPC code), a byte (a craft level),
// or - for an empty body; a group the file lacks goes out with no entries.
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
	static final List<Integer> REQUESTS = Arrays.asList(34, 41, 47, 50, 52, 83, 94, 104, 121, 130, 145);

	/** "type|key" to its entries, in file order. */
	private final Map<String, List<String[]>> groups = new LinkedHashMap<>();
	private final ServerSocket listener;
	private DataOutputStream client;
	/** Every frame received, as printed: the type, then the body in hex. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());

	public GameServer(int port, String world) throws IOException {
		for (String line : Files.readAllLines(Paths.get(world), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] fields = line.split("\\|");
			groups.computeIfAbsent(fields[0] + "|" + fields[1], group -> new ArrayList<>())
					.add(Arrays.copyOfRange(fields, 2, fields.length));
		}
		listener = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return listener.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("game server stand-in on port " + server.port());
		new Thread(server::serve).start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null; ) {
			String[] words = line.trim().split(" +");
			if (words.length == 2)
				server.push(Integer.parseInt(words[0]), words[1]);
		}
	}

	public void serve() {
		while (true) {
			try (Socket socket = listener.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				synchronized (this) {
					client = new DataOutputStream(socket.getOutputStream());
					for (String group : groups.keySet())
						if (group.endsWith("|*"))
							push(Integer.parseInt(group.substring(0, group.indexOf('|'))), "*");
				}
				while (true) {
					int type = in.readShort();
					byte[] body = new byte[in.readUnsignedShort()];
					in.readFully(body);
					StringBuilder hex = new StringBuilder();
					for (byte b : body)
						hex.append(String.format("%02x", b));
					String frame = type + " " + hex;
					System.out.println("received " + frame);
					received.add(frame);
					if (REQUESTS.contains(type)) {
						DataInputStream key = new DataInputStream(new java.io.ByteArrayInputStream(body));
						push(type, body.length == 2 ? "" + key.readShort() : body.length == 1 ? "" + key.readByte() : "-");
					}
				}
			} catch (IOException e) {
				System.out.println("client gone: " + e);
			}
		}
	}

	/** Sends the group type|key to the client as one frame. */
	public synchronized void push(int type, String key) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		List<String[]> entries = groups.getOrDefault(type + "|" + key, Collections.emptyList());
		body.writeByte(entries.size());
		for (String[] entry : entries) {
			for (String field : entry) {
				String value = field.substring(1);
				switch (field.charAt(0)) {
					case 'b': body.writeByte(Integer.parseInt(value)); break;
					case 'h': body.writeShort(Integer.parseInt(value)); break;
					case 'i': body.writeInt(Integer.parseInt(value)); break;
					case 'u': body.writeUTF(value); break;
					case 'a':
						String[] chars = value.isEmpty() ? new String[0] : value.split(",");
						body.writeByte(chars.length);
						for (String c : chars)
							body.writeChar(Integer.parseInt(c));
						break;
					default: throw new IOException("bad field " + field);
				}
			}
		}
		client.writeShort(type);
		client.writeShort(bytes.size());
		client.write(bytes.toByteArray());
		client.flush();
	}
}
