// Stand-in for com.tencent.ams.dsdk.utils.DLog of the ads dynamic SDK (not served by any
// registry): logging.
package com.tencent.ams.dsdk.utils;

import android.util.Log;

public class DLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
