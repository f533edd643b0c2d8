package galmeVia.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps named files in MIDP record stores. A file's bytes are split over stores named by a running
 * number, and an index of all files is kept in both FileTblR and FileTblT.
 */
public final class RecordFileStore {
	/**
	 * Last store number used; written as the first int of the index so numbering continues after a
	 * restart.
	 */
	private static int recordCounter = 0;
	private static Vector entries = new Vector();

	/**
	 * वर्तमान में खुले स्"टोर करना
	 */
	protected static RecordStore currentStore;

	public RecordFileStore() {
		loadIndex();
	}

	/**
	 * वर्तमान में एक रिकॉर्ड स्"टोर बंद करना है
	 */
	private static void closeStore() {
		try {
			currentStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * नाम की फ़ाइल को मिटाएँ
	 * @param name :रिकॉर्ड स्"टोर का नाम मिटाना
	 * @return: सफल होने पर सत्य लौटाया जाएगा, अन्यथा, असत्य
	 */
	public final synchronized boolean deleteFile(String name) {
		// Removes the entry, deletes its stores not listed under another name, then rewrites the
		// index.
		if (exists(name)) {
			for (int i = 0; i < entries.size(); i++) {
				if (name.equals(((RecordEntry) entries.elementAt(i)).name)) {
					// Looked up before removeElementAt, while the entry is still in the list.
					RecordEntry entry = findEntry(name);
					entries.removeElementAt(i);
					deleteRecords(entry);
				}
			}
			return saveIndex();
		}
		return false;
	}

	/**
	 * जाँचें कि नाम की फ़ाइल मौजूद है
	 * 
	 * @return: वापसी का नाम रिकॉर्ड स्टोर मौजूद हो तो सच
	 */
	public static synchronized boolean exists(String name) {
		if (name == null)
			return false;
		if (entries.size() > 0) {
			for (int i = 0; i < entries.size(); i++) {
				if (name.equals(((RecordEntry) entries.elementAt(i)).name)) {
					return true;
				}
			}
		} else
			return false;
		return false;
	}

	/**
	 * नाम की फ़ाइल की प्रविष्टि लौटाएँ
	 */
	private static synchronized RecordEntry findEntry(String name) {
		RecordEntry entry = null;
		for (int i = 0; i < entries.size(); i++) {
			if (name.equals(((RecordEntry) entries.elementAt(i)).name)) {
				entry = (RecordEntry) entries.elementAt(i);
				break;
			}
		}
		return entry;

	}

	/**
	 * जाँचें कि रिकॉर्ड ID किसी दूसरी फ़ाइल में भी है
	 */
	private static synchronized boolean isRecordShared(int recordID,
			String name) {
		RecordEntry entry = null;
		for (int i = 0; i < entries.size(); i++) {
			entry = (RecordEntry) entries.elementAt(i);
			// Entries with the same name are skipped, so only other files count.
			if (!entry.name.equals(name))
				for (int r = 0; r < entry.recordIds.size(); r++) {
					if (recordID == Integer.parseInt(entry.recordIds.elementAt(r)
							.toString()))
						return true;
				}
		}
		return false;
	}

	/**
	 * FileTblR से सूची लोड करें; वह खाली हो तो FileTblT से
	 */
	private synchronized void loadIndex() {
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			// Index layout: counter int, entry count int, then per entry name UTF, ID count int,
			// that many IDs, size int, timestamp long. openStore creates an empty store if none
			// exists. The list is static, so a later instance (the MIDlet started again in the same
			// VM) drops what it holds and takes the stored index.
			entries.removeAllElements();
			openStore("FileTblR");
			RecordEnumeration re = currentStore.enumerateRecords(null, null,
					false);
			if (!re.hasNextElement()) {
				re.destroy();
				closeStore();
				openStore("FileTblT");
				re = currentStore.enumerateRecords(null, null, false);
			}
			if (re.hasNextElement()) {
				bais = new ByteArrayInputStream(re.nextRecord());
				dis = new DataInputStream(bais);

				int entryCount, idCount, size;
				String name;
				long stamp;
				recordCounter = dis.readInt();
				entryCount = dis.readInt();
				Vector ids;
				for (int i = 0; i < entryCount; i++) {
					name = dis.readUTF();
					idCount = dis.readInt();
					ids = new Vector();
					for (int z = 0; z < idCount; z++) {
						ids.addElement(new Integer(dis.readInt()));
					}
					size = dis.readInt();
					stamp = dis.readLong();
					RecordEntry entry = new RecordEntry(name, idCount, ids, size,
							stamp);
					entries.addElement(entry);
				}
				bais.close();
				dis.close();
			}
			re.destroy();
			closeStore();
		} catch (Exception e) {
		}
	}

	/**
	 * नाम recordStore खुलता है
	 * @param: नाम एक recordStore का नाम खोलना है
	 * @return: सच है अगर ऐसा अथवा वास्तव में recordStore का पता लगाया जा सकता
	 */
	private static boolean openStore(String name) {
		try {
			currentStore = RecordStore.openRecordStore(name, true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * नाम के रिकॉर्ड स्"टोर से बाइट सरणी पढ़ें
	 * @वापसी: वापसी बाइट सरणी
	 */
	public final synchronized byte[] readBytes(String path) {
		byte data[] = null;
		RecordEnumeration re = null;
		RecordEntry entry = null;
		int offset = 0;
		if (!exists(path))
			return data;
		entry = findEntry(path);
		// Buffer sized from the stored size; chunks fill it in order, e.g. 7000 bytes as 3000 at
		// 0, 3000 at 3000, 1000 at 6000.
		data = new byte[entry.size];
		try {
			for (int i = 0; i < entry.recordIds.size(); i++) {
				int recordID = 0;
				openStore(entry.recordIds.elementAt(i).toString());
				re = currentStore.enumerateRecords(null, null, false);
				// Each chunk store holds one record, so the first ID is the chunk.
				recordID = re.nextRecordId();
				currentStore.getRecord(recordID, data, offset);
				offset += currentStore.getRecordSize(recordID);
				re.destroy();
				closeStore();
			}
		} catch (Exception e) {
			// Any failed chunk read discards the whole file.
			return null;
		}
		return data;
	}

	/**
	 * नाम का एक नाम फ़ाइल के डेटा के साथ एक DataInputStream लौटाती है 
	 */
	public final synchronized DataInputStream openStream(String path) {
		DataInputStream dis;
		byte data[] = readBytes(path);
		if (data == null)
			return null;
		dis = new DataInputStream(new ByteArrayInputStream(data));
		return dis;
	}

	/**
	 * पथ को फ़ाइल का स्ट्रिंग लौटाओ जबकि पथRecord स्"टोर का नाम
	 */
	public final synchronized String readString(String path) {
		try {
			byte data[] = readBytes(path);
			// Null data makes the constructor throw, so a missing file also returns null.
			return new String(data, "UTF-8");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * प्रविष्टि के रिकॉर्ड स्टोर मिटाएँ, जो किसी दूसरी फ़ाइल में न हों
	 */
	private synchronized void deleteRecords(RecordEntry entry) {
		if (entry == null)
			return;

		String name = entry.name;
		try {
			int recordId;
			for (int i = 0; i < entry.recordIds.size(); i++) {
				recordId = Integer
						.parseInt(entry.recordIds.elementAt(i).toString());
				// Stores still listed under another name are kept.
				if (!isRecordShared(recordId, name))
					RecordStore.deleteRecordStore(recordId + "");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * सूची को FileTblR और FileTblT दोनों में लिखें
	 */
	private synchronized boolean saveIndex() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		RecordEnumeration re = null;
		try {

			/**
			 * मूल रिकॉर्ड्स को मिटाएँ
			 */

			openStore("FileTblR");
			// Emptied first so the store holds a single record, the whole index.
			re = currentStore.enumerateRecords(null, null, false);
			while (re.hasNextElement())
				currentStore.deleteRecord(re.nextRecordId());

			int count = 0, size = 0;
			String name = null;
			long stamp = 0;
			Vector ids = null;
			dos.writeInt(recordCounter);
			count = entries.size();
			dos.writeInt(count);

			if (entries.size() > 0) {
				for (int i = 0; i < entries.size(); i++) {
					name = ((RecordEntry) entries.elementAt(i)).name;
					// loadIndex reads back recordCount IDs, so it must equal recordIds.size().
					count = ((RecordEntry) entries.elementAt(i)).recordCount;
					ids = ((RecordEntry) entries.elementAt(i)).recordIds;
					size = ((RecordEntry) entries.elementAt(i)).size;
					stamp = ((RecordEntry) entries.elementAt(i)).timestamp;
					dos.writeUTF(name);
					dos.writeInt(count);
					for (int r = 0; r < ids.size(); r++) {
						dos.writeInt(Integer.parseInt(ids.elementAt(r)
								.toString()));
					}
					dos.writeInt(size);
					dos.writeLong(stamp);
				}
			}
			dos.flush();
			byte data[] = baos.toByteArray();
			currentStore.addRecord(data, 0, data.length);
			re.destroy();
			closeStore();

			// The same index is also kept in FileTblT; loadIndex falls back
			// to it when FileTblR is empty.

			openStore("FileTblT");
			re = currentStore.enumerateRecords(null, null, false);
			while (re.hasNextElement())
				currentStore.deleteRecord(re.nextRecordId());
			currentStore.addRecord(data, 0, data.length);
			re.destroy();
			closeStore();
			baos.close();
			dos.close();

		} catch (Exception e) {
			// A failed write reports false, with the store it was writing closed.
			closeStore();
			return false;
		}
		return true;
	}

	/**
	 * डेटा को 3000 बाइट के टुकड़ों में नए रिकॉर्ड स्टोर में लिखें
	 * @रिटर्न: रिटर्न सक्सेस
	 */
	public final synchronized boolean writeFile(String path, byte data[]) {
		int chunkCount = 0;
		int length = data.length;
		int i = 0;
		int offset = 0;
		Vector ids = new Vector();
		int maxRecordSize = 3000;
		// One more chunk than whole 3000-byte blocks: 7000 bytes gives 3 (3000, 3000, 1000); 6000
		// gives 3 with an empty last record; 0 gives one empty record.
		chunkCount = (length / maxRecordSize) + 1;

		try {
			while (i < chunkCount) {
				recordCounter++;
				openStore(recordCounter + "");
				if (i == chunkCount - 1)
					currentStore.addRecord(data, offset, length
							- offset);
				else
					currentStore.addRecord(data, offset,
							maxRecordSize);
				offset += maxRecordSize;
				closeStore();
				i++;
				ids.addElement(new Integer(recordCounter));
			}
		} catch (Exception e) {
			closeStore();
			return false;
		}
		long stamp = System.currentTimeMillis();
		// The old entry goes only after all new chunks are written, so a failed write returns
		// false and leaves the old file indexed. New stores are not yet in entries, so deleteFile
		// cannot remove them.
		if (exists(path))
			deleteFile(path);
		entries.addElement(new RecordEntry(path, chunkCount, ids, length, stamp));
		return saveIndex();
	}
}
