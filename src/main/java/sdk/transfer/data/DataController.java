/*
 * Contract between a sync engine and a per-type data source: wiring a listener and state,
 * producing encoded batches, taking written-back results, flushing them, and reporting status,
 * progress and counts.
 */
package sdk.transfer.data;

import android.content.Context;

import sms.sync.model.SyncCounter;

public interface DataController {

	public enum DataStatus {
		/**
		 * The numeric values skip 2.
		 */
		DATA_STATUS_POST(0), DATA_STATUS_ERROR(1), DATA_TATUS_DATANULL(3), DATA_STATUS_END(4);

		private int i;

		DataStatus(int i) {
			this.i = i;
		}

		public int toInt() {
			return i;
		}
	}

	/**
	 * DECRYPT_ERROR, ZIP_ERROR and UNZIP_ERROR all map to 30005, so callers comparing integers
	 * cannot tell them apart.
	 */
	public enum ResultCode {
		SUCC(0), 
		RECEIVE_DATA_ERROR( 30000), 
		DATA_TYPE_ERROR(30001), 
		UNPACKAGE_ERROR(30002), 
		PACKAGE_ERROR(30003), 
		ENCRYPT_ERROR(30004),
		DECRYPT_ERROR(30005),
		ZIP_ERROR(30005),
		UNZIP_ERROR(30005),
		READ_DB_ALLID_NULLORZERO(30006), 
		EXE_DB_ERROR(30007), 
		READ_DB_ERROR(30008), 
		PHOTO_ID_ERROR(30009), 
		ERROR_NONE(30010);  

		private int i;

		ResultCode(int i) {
			this.i = i;
		}

		public int toInt() {
			return i;
		}
	}

	void setListener(ProgressListener listener);
	void setSyncState(SyncState state);
	
	void setup(int type, int size, byte[] tag, Context context);

	byte[] getData2(int total);	
	byte[] getPackedChanges();
	int writeBack2(byte[] results);
	int checkWriteBack(byte[] results);
	int flush();
	
	boolean isEnd();
    DataStatus getStatus();
	void reset();
	int getProgress();
	SyncCounter getCounter();
	void setErrorCode(int code);
}
