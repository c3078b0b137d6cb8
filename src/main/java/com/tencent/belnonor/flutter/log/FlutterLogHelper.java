/*
 * Writes a log line requested from Dart to Android logcat at the level named by the call's method,
 * using its tag and msg arguments.
 */
package com.tencent.belnonor.flutter.log;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;

public class FlutterLogHelper {

    private static final String TAG = "FlutterLogHelper";

    public static void print(MethodCall methodCall) {
        String tag = (String) methodCall.argument("tag");
        String msg = (String) methodCall.argument("msg");
        // Method names other than logV, logD, logI, logW and logE match no case and are ignored
        // without logging.
        switch (methodCall.method) {
            case "logV":
                Log.v(tag, msg);
                break;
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
        }

    }

}
