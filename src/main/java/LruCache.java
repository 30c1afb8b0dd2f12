/*
 * Values are kept in a Hashtable and recency in a Vector of keys, and every key is in both. For
 * example, with capacity 2, putting a and b, getting a, then putting c drops b.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * A map that keeps at most capacity entries. get and put make an entry the most recently used;
 * a put past the capacity drops the least recently used one.
 */
public final class LruCache {
	private final int capacity;
	private final Hashtable values = new Hashtable();
	/** Keys, the least recently used first. */
	private final Vector order = new Vector();

	public LruCache(byte capacity) {
		this.capacity = capacity;
	}

	public final Object get(Object key) {
		Object value = this.values.get(key);
		// A Hashtable holds no null values, so null means a miss, and a miss leaves the order
		// unchanged.
		if (value != null) {
			this.order.removeElement(key);
			this.order.addElement(key);
		}
		return value;
	}

	public final void put(Object key, Object value) {
		// Removing the key first means a repeated put refreshes the key instead of adding it
		// twice, and the size check counts only the other keys.
		remove(key);
		if (this.order.size() >= this.capacity) {
			// Index 0 is the least recently used key.
			remove(this.order.elementAt(0));
		}
		this.values.put(key, value);
		this.order.addElement(key);
	}

	public final void remove(Object key) {
		this.values.remove(key);
		this.order.removeElement(key);
	}
}
