/*
 * Opens a feedback web page in the browser. gotoFeedback first builds an address carrying encoded
 * device and release details. If building or opening that address throws, it opens the fixed
 * feedback page without those details, and a failure there is only logged.
 */
package com.tencent.transfer.ui.util;

import android.content.Context;

import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.transfertccsync.FeedbackCryptor;
import com.tencent.wscl.base.web.BrowserUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class GotoFeedbackLogic
{
    private static final String TAG = "GotoFeedbackLogic";
    
    public static void gotoFeedback(Context context) {
        try {
            String url = getFeedbackSoftInfoEncode();
            BrowserUtil.openUrl(url, context);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            
            // Falls back to the page without the device and release details.
            gotoFeedbackNoVersionLcImei(context);
        }
    }
    
    private static void gotoFeedbackNoVersionLcImei(Context context) {
        try {
            String msg = "http://wap.feedback.example/g/s?aid=wapsupport&fid=989";
            BrowserUtil.openUrl(msg, context);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }
    
    public static String getFeedbackSoftInfoEncode() {
        // The builder's result is logged in full; only the part after its first cfrom= marker is
        // used.
        String feekback2QQUrl = FeedbackCryptor.makeBelnoNorFeekBackUrl(PlatformInfo.getImei(), "", ReleaseUtil.getLc(), 1, 2, PlatformInfo.getDeviceId());
        LogUtil.i(TAG, "getFeedbackURL(), url = " + feekback2QQUrl);
        
        // Adding 6, the length of "cfrom=", starts the copy just past the marker. For a result
        // ending in cfrom=XYZ the value is XYZ, which is then appended to the fixed page address
        // as &cfrom=XYZ.
        int cfrom_idx = feekback2QQUrl.indexOf("cfrom=");
        String cfrom = feekback2QQUrl.substring(cfrom_idx+6);
            
        LogUtil.i(TAG, "lc=%s&ver=%d.%d.%d&imei=%s = " + cfrom);
        
        // 200 is only an initial capacity; longer addresses still grow the buffer.
        StringBuffer sb = new StringBuffer(200);
        sb.append("http://wap.feedback.example/g/s?aid=wapsupport&fid=989").
        append("&cfrom=").append(cfrom);
        
        return sb.toString();
    }
}
