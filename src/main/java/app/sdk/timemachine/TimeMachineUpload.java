/*
 * Reports the result of a time machine sync. Callers set up to three integer codes through the
 * setters, then call upload. upload writes toString to the file log and then calls reportToBeacon,
 * which converts each code to decimal text, puts it in a map under a fixed key and sends the map
 * as one user-action event.
 */
package app.sdk.timemachine;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 时光机同步成功率上报
 */
public class TimeMachineUpload {
    private static final String TAG = "b";
    /**
     * All three codes start at -1, so a code whose setter was never called is sent as the text
     * "-1".
     */
    private int mSuccessCode = -1;
    private int mErrorCode = -1;
    private int mSyncType = -1;

    /**
     * 成功码
     */
    public void setSuccessCode(int successCode) {
        this.mSuccessCode = successCode;
    }

    /**
     * 错误码
     */
    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * 同步时的类型
     */
    public void setSyncType(int syncType) {
        this.mSyncType = syncType;
    }

    @Override
    public String toString() {
        return "TimeMachineUpload{" +
                "mSuccessCode=" + mSuccessCode +
                ", mErrorCode=" + mErrorCode +
                ", mSyncType=" + mSyncType +
                '}';
    }

    /**
     * 发送相关信息
     */
    public void upload() {
        FileLog.logInfo(TAG, toString());
        reportToBeacon();
    }

    /**
     * 上报相关
     */
    private void reportToBeacon() {
        // Values are stored as strings, for example a success code of 0 becomes "0".
        Map itemMap = new HashMap();
        itemMap.put("TIME_MACHINE_SYNC_SUCCESS_CODE", Integer.toString(mSuccessCode));
        itemMap.put("TIME_MACHINE_SYNC_ERROR_CODE", Integer.toString(mErrorCode));
        itemMap.put("TIME_MACHINE_SYNC_SYNC_TYPE", Integer.toString(mSyncType));
        FileLog.logInfo(TAG, "beaconUpload : " + itemMap.toString());
        UserAction.onUserAction("BELNONOR_TIME_MACHINE_SYNC_RESULT_MONITOR", true, -1L, -1L, itemMap, true);
    }
}
