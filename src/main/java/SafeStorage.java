/*
 * Each value is kept alone in a record store named after it. saveInt and saveString encode with
 * DataOutputStream, and loadInt and loadString decode what loadBytes returns. Failures are logged
 * and swallowed. loadBytes then returns null, and loadInt and loadString turn that into 0 and "".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/* The Code Safe's record stores: one store a name, holding one record. */
public final class SafeStorage {

	public static void saveBytes(byte[] data, String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The store's single record is taken to be record 1, the id that the first addRecord
			// gets. Overwriting it keeps one record per name instead of adding one on each save.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			Main.logMessage("save " + name + ": " + e);
		}
	}

	public static byte[] loadBytes(String name) {
		try {
			// With false, a missing store is not created. The open throws instead, and the method
			// returns null after logging.
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			Main.logMessage("load " + name + ": " + e);
			return null;
		}
	}

	public static void deleteBytes(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			Main.logMessage("delete " + name + ": " + e);
		}
	}

	public static boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when the MIDlet has no stores, so names is checked before
		// it is indexed.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static void saveInt(int value, String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// A failed write is ignored, and whatever bytes were written still get saved.
			new DataOutputStream(bytes).writeInt(value);
		} catch (Exception e) {
		}
		saveBytes(bytes.toByteArray(), name);
	}

	public static int loadInt(byte[] data) {
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public static void saveString(String value, String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeUTF(value);
		} catch (Exception e) {
		}
		saveBytes(bytes.toByteArray(), name);
	}

	public static String loadString(byte[] data) {
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
		} catch (Exception e) {
			return "";
		}
	}
}
