package com.tencent.belnonor.common.software;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the &lt;meta-data&gt; entries an installed app declares in its manifest (application
 * level), for the app details the scanners attach to an app (detail flag 2).
 */
public class PackageMetaReader {

    private static final String TAG = "PackageMetaReader";

    private final Context context;
    private final String packageName;

    public PackageMetaReader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * The meta-data of the package, name to value as text. With allValues every entry is kept
     * (numbers and booleans as their text); otherwise only the entries whose value is a string.
     * An unknown package or one without meta-data gives an empty map.
     */
    public Map<String, String> readMetaData(boolean allValues) {
        Map<String, String> result = new HashMap<String, String>();
        if (context == null || packageName == null) {
            return result;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return result;
            }
            for (String key : metaData.keySet()) {
                Object value = metaData.get(key);
                if (value == null) {
                    continue;
                }
                if (allValues || value instanceof String) {
                    result.put(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            FileLog.logInfo(TAG, "readMetaData " + packageName + " " + e.toString());
        }
        return result;
    }

    /**
     * The short name an entry is kept under: the last part of a dotted meta-data name
     * ("com.example.sdk.CHANNEL" gives "CHANNEL"); a name without dots stays as it is.
     */
    public String convertKey(String key) {
        if (key == null) {
            return "";
        }
        int dot = key.lastIndexOf('.');
        if (dot < 0 || dot == key.length() - 1) {
            return key;
        }
        return key.substring(dot + 1);
    }
}
