/*
 * Collects a success code, an error code and a sync type, each -1 until set. On upload it logs
 * them and sends them as one Beacon user action event. The setters may be called in any order, and
 * unset fields go out as "-1".
 */
package com.tencent.belnonor.apps.autobackup;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

public class SyncAutoBackupUpload {
	private static final String TAG = "c";
	private int mSuccessCode = -1;
	private int mErrorCode = -1;
	private int mSyncType = -1;
	
	public void setSuccessCode(int code){
		mSuccessCode = code;
	}
	
	public void setErrorCode(int code){
		mErrorCode = code;
	}
	
	public void setSyncType(int type){
		mSyncType = type;
	}
	
	@Override
	public String toString() {
		return "SyncAutoBackupUpload{" +
				"mSuccessCode=" + mSuccessCode +
				", mErrorCode=" + mErrorCode +
				", mSyncType=" + mSyncType +
				'}';
	}
	
	public void upload(){
		FileLog.logInfo(TAG, toString());
		reportToBeacon();
	}
	
	private void reportToBeacon(){
		// Every call builds a fresh map, so repeated uploads send the current field values as
		// strings under fixed keys.
		Map<String, String> map = new HashMap<String, String>();
		map.put("AUTO_BACKUP_SYNC_SUCCESS_CODE", Integer.toString(mSuccessCode));
		map.put("AUTO_BACKUP_SYNC_ERROR_CODE", Integer.toString(mErrorCode));
		map.put("AUTO_BACKUP_SYNC_SYNC_TYPE", Integer.toString(mSyncType));
		FileLog.logInfo(TAG, "beaconUpload : " + map.toString());
		UserAction.onUserAction("BELNONOR_AUTO_BACKUP_SYNC_RESULT_MONITOR", true, -1, -1, map, true);
	}
}
