/*
 * Gives callers one static entry point for reporting a list of software records together with a
 * money string, plus int result codes for success, failure and an expired login key.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.protocol;

import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelReportProtocolHandle;

import java.util.List;

public class ObteRelProtocolModel {
    private static final String TAG = ObteRelProtocolModel.class.getSimpleName();

    public static final int RESULT_FAIL = -1;   // 失败
    public static final int RESULT_SUCCESS = 0;     // 成功
    public static final int RESULT_LOGINKEY_EXPIRE = -2;    // 上报的时候loginkey过期

    /*
     * 上报软件记录
     */
    public static int reportSoftLog(List softwareStatsList, String money) {
        // Passes the handler's int result straight back, unchanged and unchecked.
        return ObteRelReportProtocolHandle.reportObteRelLog(softwareStatsList, money);
    }
}
