/*
 * Collects one sync outcome as five integer codes and sends it twice: as a map of named strings
 * through UserAction.onUserAction, and as positional strings through
 * SoftUseUploadController.reportStringParams together with the current account. Every field starts
 * at -1, so any code the dispatcher does not set is reported as -1.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashMap;
import java.util.Map;

import account.AccountInfo2;
import app.report2.SoftUseUploadController;

/**
 * 数据上报类
 */
public class SyncResultUpload {

    private String TAG = SyncResultUpload.class.getSimpleName();
    private int successCode = -1;
    private int errorCode = -1;
    private int breakEvent = -1;
    private int retryEvent = -1;
    private int syncType = -1;

    public void setSyncType(int mSyncType) {
        this.syncType = mSyncType;
    }

    public void setSuccessCode(int mSuccessCode) {
        this.successCode = mSuccessCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.errorCode = mErrorCode;
    }

    public void setBreakEvent(int mBreakEvent) {
        this.breakEvent = mBreakEvent;
    }

    public void setRetryEvent(int mRetryEvent) {
        this.retryEvent = mRetryEvent;
    }

    @Override
    public String toString() {

        return "SyncResultUpload{" +
                "TAG='" + TAG + '\'' +
                ", mSuccessCode=" + successCode +
                ", mErrorCode=" + errorCode +
                ", mBreakEvent=" + breakEvent +
                ", mRetryEvent=" + retryEvent +
                ", mSyncType=" + syncType +
                '}';
    }

    /**
     * Logs the values first, then sends to both sinks in turn; an exception from uploadToBeacon
     * skips reportToServer.
     */
    public void upload() {
        FileLog.logInfo(TAG, toString());
        uploadToBeacon();
        reportToServer();
    }

    private void uploadToBeacon() {
        Map<String, String> params = new HashMap<>();

        // Each code goes out as its decimal string, so an unset code becomes "-1".
        params.put("SUCCESS_CODE", Integer.toString(successCode));
        params.put("BREAK_EVENT", Integer.toString(breakEvent));

        params.put("ERROR_CODE", Integer.toString(errorCode));
        params.put("RETRY_EVENT", Integer.toString(retryEvent));
        params.put("SYNC_TYPE", Integer.toString(syncType));

        FileLog.logInfo(TAG, "beaconUpload : " + params.toString());

        UserAction.onUserAction("BELNONOR_SYNC_RESULT_MONITOR", true, -1L, -1L, params, true);

    }

    private void reportToServer() {

        // Arguments are positional: success, break, error, retry and sync type, then the account,
        // with a blank account sent as an empty string.
        SoftUseUploadController.reportStringParams(
                33458,
                false,
                Integer.toString(successCode),
                Integer.toString(breakEvent),
                Integer.toString(errorCode),
                Integer.toString(retryEvent),
                Integer.toString(syncType),
                (StringUtil.isBlank(AccountInfo2.getInstance().getAccount()) ? "" : AccountInfo2.getInstance().getAccount()));
    }
}
