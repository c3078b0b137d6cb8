/*
 * Stores and reads string values in private SharedPreferences files whose names get an "h5_"
 * prefix, so a caller's file name "x" maps to the file "h5_x"; both calls log the file, key and
 * value.
 */
package com.tencent.belnonor.common.webview;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 配置文件读写
 */
public class H5Prefs {
    private static final String tag = "j";

    /**
     * put to shared preference
     */
    public static void putString(String spFileName, String key, String value) {
        FileLog.logInfo(tag, "setString spFileName:" + spFileName + " key:" + key + " value:" + value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after sees the new value.
        SharedPreferences sp = AppContext.context.getSharedPreferences("h5_" + spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (sp != null) {
            editor = sp.edit();
        }
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * value of shared preference
     */
    public static String getString(String spFileName, String key) {
        String value = "";
        SharedPreferences sp = AppContext.context.getSharedPreferences("h5_" + spFileName, Context.MODE_PRIVATE);
        if (sp != null) {
            // A missing key yields the empty string, not null.
            value = sp.getString(key, "");
        }

        FileLog.logInfo(tag, "getString spFileName:" + spFileName + " key:" + key + " value:" + value);
        return value;
    }
}
