/*
 * Reads every stored usage row and hands the list to ObteRelProtocolModel.reportSoftLog. The table
 * is cleared only when that call returns 0, so rows from a failed report stay for the next
 * exeUpload.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import bratetec.AppContextHolder;
import com.tencent.transferqqpim.sdk.softuseinfoupload.protocol.ObteRelProtocolModel;
import com.tencent.wscl.common.util.LogUtil;

import java.util.List;

public class ObteRelUsageInfoUploadModel {
    private static final String TAG = "ObteRelUsageInfoUploadModel";

    /**
     * A null or empty list sends nothing. Any Throwable from the DAO or the report call is logged
     * and never reaches the caller.
     */
    public void exeUpload(String str) {
        List allLog;
        try {
            allLog = new ObteRelUsageInfoDao(AppContextHolder.context).getAllLog();
            if (allLog != null && allLog.size() > 0) {
                if (ObteRelProtocolModel.reportSoftLog(allLog, str) == 0) {
                    LogUtil.i(TAG, "exeUpload success");
                    delete();
                } else {
                    LogUtil.i(TAG, "exeUpload fail");
                }
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "uploadImmediately() t = " + t.toString());
        }
    }

    private void delete() {
        new ObteRelUsageInfoDao(AppContextHolder.context).deleteAllLog();
    }
}
