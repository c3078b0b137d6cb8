/*
 * Maps a log call from Flutter onto android.util.Log: the method name chooses the level, and the
 * tag and msg arguments are passed straight through.
 */
package com.tencent.flutter.log;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;

public class FlutterLogHelper {
    private static final String TAG = "FlutterLogHelper";

    public static void print(MethodCall methodCall) {
        String tag = (String) methodCall.argument("tag");
        String msg = (String) methodCall.argument("msg");
        String method = methodCall.method;
        // Method names other than the five log levels fall to default and log nothing.
        switch (method) {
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
            default:
                break;
        }
    }
}
