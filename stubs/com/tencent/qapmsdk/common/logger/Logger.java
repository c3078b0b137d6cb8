// Stand-in for com.tencent.qapmsdk.common.logger.Logger of the QAPM performance SDK (not served by
// any registry): logging.
package com.tencent.qapmsdk.common.logger;

import android.util.Log;

public final class Logger {

    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
