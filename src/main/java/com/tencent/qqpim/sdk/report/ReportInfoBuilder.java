/*
 * Builds one report line by joining ten values with '|': device IMEI, Android SDK level, device
 * description, network type, event id, the fixed number 39, tag, result, rate and extra.
 */
package com.tencent.qqpim.sdk.report;

import android.os.Build;

import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.NetworkUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class ReportInfoBuilder {

    /**
     * Uses event id 1 with empty tag and extra, so buildReportInfo(0, 50) ends in "|1|39||0|50|".
     */
    public static String buildReportInfo(int result, int rate) {
        return buildFullReportInfo(result, rate, 1, "", "");
    }

    public static String buildReportInfoSimple(int result) {
        return buildFullReportInfo(result, 0, 1, "", "");
    }

    /**
     * Values are appended as they are, so a '|' inside tag or extra adds a field for anyone
     * splitting on '|'. A null tag or extra is written as the text "null".
     */
    public static String buildFullReportInfo(int result, int rate, int eventId, String tag,
            String extra) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(ImeiUtil.getImei()).append('|')
                .append(Build.VERSION.SDK_INT).append('|')
                .append(PlatformInfo.getDeviceDescription()).append('|')
                .append(NetworkUtil.getNetworkType()).append('|')
                .append(eventId).append('|')
                .append(39).append('|')
                .append(tag).append('|')
                .append(result).append('|')
                .append(rate).append('|')
                .append(extra);

        return buffer.toString();
    }
}
