/*
 * Carries the success code, error code and sync type of a main-program sync from an older version
 * and reports them, logged first, as one beacon user-action event with its own event name and
 * keys.
 */
package com.tencent.belnonor.ui.accesslayer;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 汇报旧版本的主程序同步信息
 */
public class SyncOldVersionMainUpload {
    private static final String logTag = "r";

    /**
     * Each field defaults to -1, which is sent as the text -1 when its setter was never called.
     */
    private int successCode = -1;
    private int errorCode = -1;
    private int syncType = -1;

    public void setSuccessCode(int successCode) {
        this.successCode = successCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    @Override
    public String toString() {
        return "SyncOldVersionMainUpload{" +
                "mSuccessCode=" + successCode +
                ", mErrorCode=" + errorCode +
                ", mSyncType=" + syncType +
                '}';
    }

    public void upload() {
        FileLog.logInfo(logTag, toString());
        reportToBeacon();
    }

    //使用信标上报
    private void reportToBeacon() {
        // Integer.toString turns each code into a string map value; for example errorCode 12
        // becomes 12 under the error-code key. The map is rebuilt on every call, so repeated
        // uploads send the fields' current values.
        Map<String, String> param = new HashMap<String, String>();

        param.put("OLD_VERSION_MAIN_SYNC_SUCCESS_CODE", Integer.toString(successCode));
        param.put("OLD_VERSION_MAIN_SYNC_ERROR_CODE", Integer.toString(errorCode));
        param.put("OLD_VERSION_MAIN_SYNC_TYPE", Integer.toString(syncType));

        FileLog.logInfo(logTag, "beaconUpload : " + param.toString());
        UserAction.onUserAction("BELNONOR_OLD_VERSION_MAIN_SYNC_RESULT_MONITOR", true, -1, -1, param, true);
    }
}
