/**
 * What shows the NPCs' records; the main screen is one.
 */
public interface ActionSink {

	/**
	 * Ui's version appends the record, so records keep the order in which they are added.
	 */
	void addRecord(MenuRecord record);
}
