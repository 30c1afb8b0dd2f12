/**
 * Fills a MenuRecord and hands it to the screen that shows it.
 */
public final class RecordSetup {

	/**
	 * Only type, code and rank are set; name, slots and status keep their values.
	 */
	public static void init(MenuRecord record, byte type, short code, byte rank) {
		record.type = type;
		record.code = code;
		record.rank = rank;
	}

	/** The look (mode, value, appearance) is drawn as text here, so only the record is handed on. */
	public static void attach(MenuRecord record, byte mode, byte value, byte appearance, ActionSink sink) {
		sink.addRecord(record);
	}
}
