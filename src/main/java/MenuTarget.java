/*
 * The two sides of a request and answer with the server. Connection.send calls writeData into a
 * buffer and queues the target under the type. The reader thread later calls readData with the
 * matching answer frame.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the connection writes a request from and reads the server's answer into: a frame of type
 * carries writeData's bytes out, and the answer of the same type is handed to readData.
 */
public interface MenuTarget {

	/**
	 * This cannot throw IOException, so implementations catch read errors themselves, as
	 * MarketItem does.
	 */
	void readData(int type, DataInputStream in);

	void writeData(int type, DataOutputStream out) throws IOException;
}
