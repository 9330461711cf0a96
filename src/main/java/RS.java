import javax.microedition.rms.RecordStore;

public class RS{
	//deletes the store, so that the next save is its record 1; none before the first save
	public static void delete(String name){try {RecordStore.deleteRecordStore(name);}catch(Exception e){;}}
	/**
	 * Creates the store when absent; null on any failure.
	 */
	public static RecordStore open(String name){try {return RecordStore.openRecordStore(name, true);}catch(Exception e){return null;}}
	public static int add(RecordStore rs, String s){
		// Record ids start at 1, so 0 never names a record and marks a failed add.
		try {byte b[] = s.getBytes(); return rs.addRecord(b, 0, b.length);}catch(Exception e){return 0;}
	}
	public static void close(RecordStore rs){try {rs.closeRecordStore();}catch(Exception e){;}}
	/**
	 * An empty string for a missing id or a null store.
	 */
	public static String get(RecordStore rs, int id){try {return new String(rs.getRecord(id));}catch(Exception e){return "";}}
}
