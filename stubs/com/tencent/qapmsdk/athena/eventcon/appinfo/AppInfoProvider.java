// Stand-in for com.tencent.qapmsdk.athena.eventcon.appinfo.AppInfoProvider of the QAPM performance
// SDK (not served by any registry): app details the SDK collected; the stand-in collects none.
package com.tencent.qapmsdk.athena.eventcon.appinfo;

public class AppInfoProvider {

    private static final AppInfoProvider INSTANCE = new AppInfoProvider();

    public static AppInfoProvider getInstance() {
        return INSTANCE;
    }

    /** The collected value of key; "" as nothing is collected. */
    public String getInfo(String key) {
        return "";
    }
}
