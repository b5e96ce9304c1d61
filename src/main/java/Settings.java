/*
 * Reads every record into values at construction, keyed by the text before the first '=', and
 * keeps each record's id so that putInt overwrites that record instead of adding another. getInt
 * reads only the table in memory. putInt updates the table before it touches the store, so a
 * failing store still leaves the new value in effect for the current run.
 */
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Integer settings kept in a RecordStore, one record of "key=value" a setting, so that they outlive
 * a restart of the MIDlet.
 */
public class Settings {
	
	private RecordStore store;
	private Hashtable values = new Hashtable();
	/**
	 * Record ids are kept as strings, one per key, taken either from the enumeration or from
	 * addRecord.
	 */
	private Hashtable recordIds = new Hashtable();
	
	public Settings() {
		
		try
		{
			store = RecordStore.openRecordStore("settings", true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			while (records.hasNextElement())
			{
				int id = records.nextRecordId();
				String record = new String(store.getRecord(id));
				// Splitting at the first '=' keeps any later '=' as part of the value.
				int split = record.indexOf('=');
				String key = record.substring(0, split);
				values.put(key, record.substring(split + 1));
				recordIds.put(key, Util.intToString(id));
			}
		}
		catch (Exception e)
		{
			// Without a store the settings last until the MIDlet ends.
		}
	}
	
	/** The stored value, 0 for a key never stored. */
	int getInt(String key) {
		
		String value = (String)values.get(key);
		return value == null ? 0 : Util.parseInt(value);
	}
	
	void putInt(String key, int value) {
		
		values.put(key, Util.intToString(value));
		try
		{
			byte[] record = (key + "=" + value).getBytes();
			String id = (String)recordIds.get(key);
			if (id == null)
			{
				recordIds.put(key, Util.intToString(store.addRecord(record, 0, record.length)));
			}
			else
			{
				store.setRecord(Util.parseInt(id), record, 0, record.length);
			}
		}
		catch (Exception e)
		{
			// The value is kept for this run only.
		}
	}
}
