/*
 * Stores a WxWebViewInfo as one @@-joined string in shared preferences.
 */
package com.tencent.belnonor.common.galrodor.business.wxwebview;

import prefs.SharedPrefsSettings;

public class WxWebViewSaver {
    private static final String TAG = "b";

    synchronized static void save(WxWebViewInfo wxWebViewInfo) {
        try {
            long startTime = wxWebViewInfo.startTime;
            long endTime = wxWebViewInfo.endTime;
            String pageUrl = wxWebViewInfo.pageUrl;
            String pageTitle = wxWebViewInfo.pageTitle;
            String pageDesc = wxWebViewInfo.pageDesc;
            String appName = wxWebViewInfo.appName;
            String appId = wxWebViewInfo.appId;
            String expireTime = String.valueOf(wxWebViewInfo.expireTime);

            // Eight fields in fixed order: start, end, url, title, description, app name, app id,
            // expiry. Each save replaces the previous value, and a null string is written as
            // "null".
            SharedPrefsSettings.getInstance().putString("W_W_A_P", startTime + "@@" + endTime +
                    "@@" + pageUrl + "@@" + pageTitle + "@@"
                    + pageDesc + "@@" + appName + "@@" + appId
                    + "@@" + expireTime);
        } catch (Throwable t) {
            // Any error is printed and never thrown.
            t.printStackTrace();
        }
    }
}
