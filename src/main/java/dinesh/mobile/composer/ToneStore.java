package dinesh.mobile.composer;

import dinesh.mobile.sms.ringtone.RingtoneProgrammingLanguage;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Single instance holding tone names and tones in two parallel vectors whose indices must stay in
 * step.
 */
class ToneStore {
	private static ToneStore toneStore;
	private static Vector names = new Vector();
	private static Vector tones = new Vector();

	private static final String RSNAME = "tones";

	static ToneStore getToneStore() {
		if (toneStore == null) toneStore = new ToneStore();

		return toneStore;
	}


	/**
	 * Record layout is one length byte, that many name bytes, then the tone bytes; records are
	 * read in order from id 1.
	 */
	private ToneStore() {
		try {
			// open the recordstore, pickout all the tones and their names.
			// Store them in vectors
			RecordStore recordStore = RecordStore.openRecordStore(RSNAME,
									      true);
			int count = recordStore.getNumRecords();
			for (int i = 0; i < count; i++) {
				// Record ids are assumed to run 1 to count, which holds because updateRecordStore
				// recreates the store before writing.
				byte []record = recordStore.getRecord(i + 1);

				int xpos = 0;

				// read namelength
				byte []name = new byte[record[xpos++]];

				// read name
				System.arraycopy(record, xpos, name, 0, name.length);
				xpos += name.length;

				// read tone stream
				byte []tone = new byte[record.length - 1 - name.length];
				System.arraycopy(record, xpos, tone, 0, tone.length);

				// convert the name to string
				String toneName = new String(name);

				// add the tonename/tone to the respective vector
				names.addElement(toneName);
				tones.addElement(new RingtoneProgrammingLanguage(tone));
			}

			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			ErrorScreen.showError("Open RMS Error");
		} catch (IOException e) {
			ErrorScreen.showError("Corrupt Store");
		} catch (Throwable t) {
			ErrorScreen.showError("Store Unavailable");
		}
	}


	synchronized String getName(RingtoneProgrammingLanguage tone) {
		int index = tones.indexOf(tone);
		return (index != -1) ? (String)names.elementAt(index) : null;
	}


	/**
	 * Wraps from the last name to the first; a name not found gives index -1 and so returns the
	 * first name.
	 */
	synchronized String getNextName(String toneName) {
		// get index of toneName
	        int index = names.indexOf(toneName);

		// return the next index.
		return (index != names.size() - 1) ?
			(String)names.elementAt(index + 1) : (String)names.elementAt(0);
	}


	/**
	 * Wraps from the first name to the last; a name not found gives index -1 and elementAt throws.
	 */
	synchronized String getPreviousName(String toneName) {
		// get index of toneName
	        int index = names.indexOf(toneName);

		// return the previous index.
		return (index != 0) ?
			(String)names.elementAt(index - 1) :
			(String)names.elementAt(names.size() - 1);
	}


	synchronized RingtoneProgrammingLanguage getTone(String toneName) {
		int index = names.indexOf(toneName);
		return (index != -1) ? (RingtoneProgrammingLanguage)tones.elementAt(index) :
			null;
	}


	synchronized String[] getNames() {      
		String []toneNames = new String[0];
		
		if (names.size() > 0) {
			toneNames = new String[names.size()];
			names.copyInto(toneNames);
		}
		
		return toneNames;
	}

	
	// update with the new toneName and new tone. Checks
	// for duplicate toneName in the store
	synchronized void update(String toneName, RingtoneProgrammingLanguage tone) {
		// Names are stored lower-cased and matched case-insensitively, so differently cased names
		// replace the same entry.
		toneName = toneName.toLowerCase();
		int index;

		// look for the toneName, if found replace the tone
		for (index = 0; index < names.size(); index++) {
			if (toneName.equals(((String)names.elementAt(index)).toLowerCase())) {
				tones.setElementAt(tone, index);
				break;
			}
		}
		
		// if not found add new entry.
		if (index == names.size()) {
			// New tones go to the front, so the list shows the newest first.
			names.insertElementAt(toneName, 0);
			tones.insertElementAt(tone, 0);
		}
	}

	// rename toneName to newToneName if toneName is
	// found in the store
	synchronized void update(String toneName, String newToneName) {
		toneName = toneName.toLowerCase();
		int index;

		for (index = 0; index < names.size(); index++)
			if (toneName.equals(((String)names.elementAt(index)).toLowerCase()))
				break;

		if (index != names.size())
			names.setElementAt(newToneName.toLowerCase(), index);
	}


	/**
	 * The name must exist; indexOf returns -1 otherwise and removeElementAt throws.
	 */
	synchronized void removeEntry(String toneName) {
		int index = names.indexOf(toneName);
		names.removeElementAt(index);
		tones.removeElementAt(index);
	}
		
	
	synchronized void removeEntries(String []toneNames) {
		for (int i = 0; i < toneNames.length; i++) {
			int index = names.indexOf(toneNames[i]);
			names.removeElementAt(index);
			tones.removeElementAt(index);
		}
	}


	/**
	 * Rewrites the whole store from the vectors, so record order and ids follow vector order. If
	 * the new records cannot all be written, the records stored before are written back.
	 */
	synchronized void updateRecordStore() {
		RecordStore recordStore = null;
		byte [][]stored = null;
		try {
			// keep the stored records
			recordStore = RecordStore.openRecordStore(RSNAME, true);
			byte [][]records = new byte[recordStore.getNumRecords()][];
			for (int i = 0; i < records.length; i++)
				records[i] = recordStore.getRecord(i + 1);
			recordStore.closeRecordStore();
			recordStore = null;

			// delete the record store
			RecordStore.deleteRecordStore(RSNAME);
			stored = records;
			
			// reopen the record store for writing
			recordStore = RecordStore.openRecordStore(RSNAME, true);
			
			// add each toneName and tone to the store
			for (int i = 0; i < names.size(); i++) {
				// get toneName as bytes
				String name = (String)names.elementAt(i);
				byte []nameBytes = name.getBytes();
				
				// get tone as bytes
				byte []toneBytes = ((RingtoneProgrammingLanguage)tones.
						    elementAt(i)).getBytes();
				byte []data = new byte [1 + nameBytes.length + toneBytes.length];
				int xpos = 0;
				
				// write toneName length
				data[xpos++] = (byte)nameBytes.length;

				// write toneName
				System.arraycopy(nameBytes, 0, data, xpos, nameBytes.length);
				xpos += nameBytes.length;

				// write tone
				System.arraycopy(toneBytes, 0, data, xpos, toneBytes.length);
				
				// write data to record store
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			ErrorScreen.showError("Update RMS Error!");
			e.printStackTrace();
			try {
				// write back the records stored before, in place of those written
				if (recordStore != null)
					recordStore.closeRecordStore();
				recordStore = null;
				if (stored != null) {
					RecordStore.deleteRecordStore(RSNAME);
					recordStore = RecordStore.openRecordStore(RSNAME, true);
					for (int i = 0; i < stored.length; i++)
						recordStore.addRecord(stored[i], 0, stored[i].length);
				}
			} catch (RecordStoreException x) {
				x.printStackTrace();
			}
		} finally {
			// close record store
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
}
