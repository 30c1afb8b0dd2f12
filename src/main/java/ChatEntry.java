/**
 * A chat target or chat line: target is the id the server gave, label what the list shows.
 */
public final class ChatEntry {
	public int target;
	public String label;
	public String detail;

	public ChatEntry(int target, String label) {
		// detail is left null; only target and label are set here.
		this.target = target;
		this.label = label;
	}
}
