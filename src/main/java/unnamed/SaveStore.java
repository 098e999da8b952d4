/*
 * Keeps save slots in one MIDP record store, each record holding a UTF name followed by the bytes
 * SaveRecord.writeTo writes. The constructor and each write rescan the store into recordIds and
 * names, so slot indexes follow the enumeration order and may shift after a write; items are read
 * back from the store on demand. Every operation opens the store and closes it in a finally block.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

	private String name;
	private int capacity = 5;
	private boolean namesOnly;
	private int[] recordIds;
	private int count;
	private String[] names;
	private SaveRecord[] objects;

	public SaveStore(String recordStoreBaseName, int storeCount) {
		// Opens with room for 10 slots and caches names only.
		this(recordStoreBaseName, 10, true);
	}

	private SaveStore(String recordStoreBaseName, int storeCount, boolean cacheDescriptorsOnly) {
		this.name = recordStoreBaseName;
		this.capacity = storeCount;
		this.recordIds = new int[this.capacity];
		this.names = new String[storeCount];
		this.count = 0;
		this.namesOnly = true;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(this.name, true);
			loadRecords(rs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
					rse.printStackTrace();
				}
			}
		}
	}

	public final int getCount() {
		return count;
	}

	public final boolean addItem(SaveRecord object) {
		// Rejects a new record once the slot arrays are full, before touching the store.
		if (this.count >= this.recordIds.length) return false;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(this.name, true);
			int available = rs.getSizeAvailable();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(object.name);
			object.writeTo(dos);
			dos.close();
			byte[] data = bos.toByteArray();
			// The record must fit strictly within the space left; one exactly the size of the free
			// space is refused.
			if (available <= data.length) return false;
			rs.addRecord(data, 0, data.length);
			// Rescans so the new record gets a slot index and name.
			loadRecords(rs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}
	}

	public final boolean updateItem(int itemIndex, SaveRecord object) {
		if ((itemIndex < 0) || (itemIndex >= this.count)) return false;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(this.name, true);
			int available = rs.getSizeAvailable();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(object.name);
			object.writeTo(dos);
			dos.close();
			byte[] data = bos.toByteArray();
			if (available <= data.length) return false;
			// Overwrites the record id found by the last scan, so the index must come from the
			// current count.
			rs.setRecord(this.recordIds[itemIndex], data, 0, data.length);
			loadRecords(rs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}
	}

	public final String getName(int itemIndex) {
		if ((itemIndex >= 0) && (itemIndex < this.count)) return this.names[itemIndex];
		return null;
	}

	public final SaveRecord getItem(int itemIndex) {
		SaveRecord result = null;
		if ((itemIndex >= 0) && (itemIndex < this.count)) {
			if (!this.namesOnly) return this.objects[itemIndex];
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(this.name, true);
				byte[] data = rs.getRecord(this.recordIds[itemIndex]);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				// Skips the stored name; the cached one is passed instead and the rest of the
				// stream goes to SaveRecord.
				dis.readUTF();
				result = new SaveRecord(this.names[itemIndex], dis);
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					try {
						rs.closeRecordStore();
					} catch (RecordStoreException rse) {
						rse.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	private final void loadRecords(RecordStore rs) throws Exception {
		this.count = 0;
		// MIDP leaves the order of this enumeration unspecified, so slot indexes are not tied to
		// insertion order.
		RecordEnumeration re = rs.enumerateRecords(null, null, false);
		while (re.hasNextElement()) {
			// Records beyond capacity are left out of count and cannot be read through this class.
			if (this.count >= this.recordIds.length) break;
			int recordId = re.nextRecordId();
			this.recordIds[this.count] = recordId;
			byte[] data = rs.getRecord(recordId);
			// An empty record still takes a slot and counts, but its names entry keeps whatever it
			// held before.
			if ((data != null) && (data.length > 0)) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				this.names[this.count] = dis.readUTF();
				if (!this.namesOnly) {
					this.objects[this.count] = new SaveRecord(this.names[this.count], dis);
				}
				dis.close();
			}
			this.count++;
		}
		re.destroy();
	}
}
