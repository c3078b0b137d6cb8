/*
 * Collects the success code, error code and sync type of one sync and sends them as one analytics
 * event with three string parameters; each field stays -1 unless its setter is called.
 */
package app.sync;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

public class SyncInitUpload {
	private final static String TAG = "d";
	
	private int mSuccessCode 	= -1;
	private int mErrorCode		= -1;
	private int mSyncType		= -1;
	
	public void setSuccessCode(int code) {
		mSuccessCode = code;
	}
	
	public void setErrorCode(int code) {
		mErrorCode = code;
	}
	
	public void setSyncType(int type) {
		mSyncType = type;
	}
	
	@Override
	public String toString() {
		return "SyncInitUpload{" +
				"mSuccessCode=" + mSuccessCode +
				", mErrorCode=" + mErrorCode +
				", mSyncType=" + mSyncType +
				'}';
	}
	
	public void upload() {
		FileLog.logInfo(TAG,this.toString());
		uploadToBeacon();
	}
	
	/**
	 * Each value goes as a decimal string under a fixed key, and the event name is fixed, so every
	 * upload has the same shape.
	 */
	private void uploadToBeacon() {
		Map<String,String> params = new HashMap<String, String>();
		
		params.put("INIT_SYNC_SUCCESS_CODE",Integer.toString(mSuccessCode));
		params.put("INIT_SYNC_ERROR_CODE",Integer.toString(mErrorCode));
		params.put("INIT_SYNC_SYNC_TYPE",Integer.toString(mSyncType));
		FileLog.logInfo(TAG, "beaconUpload : " + params.toString());
		UserAction.onUserAction("BELNONOR_INIT_SYNC_RESULT_MONITOR",true,-1L,-1L,params,true);
	}
}
