/*
 * Reads typed values from a JSONObject without throwing. A null object, an empty or absent key, or
 * a failed conversion yields a fallback value, and the failure is logged.
 */
package talvilor;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returns defaultValue on a null object, an empty key, an absent key, or when getInt fails,
     * for example on a non-numeric string value.
     */
    public static int getIntOrDefault(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        if (!jsonObject.has(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getInt(key);
        } catch (Throwable e) {
            Logger.i("JsonUtil", e);
        }
        return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return null;
        }
        if (!jsonObject.has(key)) {
            return null;
        }
        try {
            return jsonObject.getString(key);
        } catch (Throwable e) {
            Logger.i("JsonUtil", e);
        }
        return null;
    }

    /**
     * Falls back to 0, so a caller cannot tell a stored 0 from a missing or unreadable key.
     */
    public static long getLong(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        if (!jsonObject.has(key)) {
            return 0;
        }
        try {
            return jsonObject.getLong(key);
        } catch (Throwable e) {
            Logger.i("JsonUtil", e);
        }
        return 0;
    }

    public static int getIntOrZero(JSONObject jsonObject, String key) {
        return getIntOrDefault(jsonObject, key, 0);
    }
}
