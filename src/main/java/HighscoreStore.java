/*
 * Keeps a record of 16-bit scores in the "Highscore" record store, using index as the record id.
 * Each method opens the store, creating it if needed, and closes it before a normal return.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class HighscoreStore {
    private RecordStore rs;
    private int index;

    public HighscoreStore(int index) {
	this.index = index;
    }

    public final byte[] readScores() throws RecordStoreException {
	rs = RecordStore.openRecordStore("Highscore", true);

	// Returns null when the record does not exist yet.
	if(rs.getNumRecords() < index) {
	    rs.closeRecordStore();
	    return null;
	}
	
	byte data[] = rs.getRecord(index);
	rs.closeRecordStore();
	return data;
    }

    public final boolean updateScore(int score, int slot) throws RecordStoreException {
	rs = RecordStore.openRecordStore("Highscore", true);

	if(rs.getNumRecords() < index) {
	    rs.closeRecordStore();
	    return false;
	}
	
	byte data[] = rs.getRecord(index);
	
	// Slots are 1-based with two little-endian bytes each, so slot 3 uses bytes 4 and 5; negative
	// bytes get 256 added to undo sign extension.
	int oldLower = data[(slot - 1) << 1];
	int oldUpper = data[((slot - 1) << 1) + 1];
	if(oldLower < 0) oldLower += 256;
	if(oldUpper < 0) oldUpper += 256;
	int oldScore = oldLower | (oldUpper << 8);

	// The lower score wins: with 10000 stored and a new score of 85, bytes 0x55 and 0x00 are
	// written. A true result means the record exists, not that it changed.
	if(oldScore > score) {
	    data[(slot - 1) << 1] = (byte)score;
	    data[((slot - 1) << 1) + 1] = (byte)((score >> 8) & 0xFF);
	    rs.setRecord(index, data, 0, data.length);
	}
	rs.closeRecordStore();
	return true;
    }
}
