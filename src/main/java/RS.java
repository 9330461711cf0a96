import javax.microedition.rms.RecordStore;

public class RS{
	//deletes the store, so that the next save is its record 1; none before the first save
	public static void L(String name){try {RecordStore.deleteRecordStore(name);}catch(Exception e){;}}
	public static RecordStore j(String name){try {return RecordStore.openRecordStore(name, true);}catch(Exception e){return null;}}
	public static int L(RecordStore rs, String s){
		try {byte b[] = s.getBytes(); return rs.addRecord(b, 0, b.length);}catch(Exception e){return 0;}
	}
	public static void L(RecordStore rs){try {rs.closeRecordStore();}catch(Exception e){;}}
	public static String j(RecordStore rs, int id){try {return new String(rs.getRecord(id));}catch(Exception e){return "";}}
}
