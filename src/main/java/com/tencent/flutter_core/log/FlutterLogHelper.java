/*
 * Turns Flutter log method calls into android.util.Log calls, taking the level from the method
 * name and the tag and message from its arguments.
 */
package com.tencent.flutter_core.log;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;

public class FlutterLogHelper {

    private static final String TAG = "FlutterLogHelper";

    /**
     * print flutter log
     */
    public static void print(MethodCall call) {
        String tag = call.argument("tag");
        String msg = call.argument("msg");
        // Only logD, logI, logW, logE and logV produce output; any other name, such as logX, falls
        // through the switch and prints nothing.
        switch (call.method) {
            case "logD":
                Log.d(tag, msg);
                break;
            case "logI":
                Log.i(tag, msg);
                break;
            case "logW":
                Log.w(tag, msg);
                break;
            case "logE":
                Log.e(tag, msg);
                break;
            case "logV":
                Log.v(tag, msg);
                break;
        }

    }

}
