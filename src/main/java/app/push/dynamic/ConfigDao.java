/*
 * Reads and writes push bookkeeping values in the pushdm_c_d preferences file: an init time, a
 * build number and a ROM version. Each setter commits synchronously.
 */
package app.push.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;

public class ConfigDao
{
    /**
     * 0 means no init time has been stored yet.
     */
    public static long getInitTime(Context context) {
        return getPrefs(context).getLong("init_time", 0L);
    }

    public static void setInitTime(Context context, long value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("init_time", value);
        editor.commit();
    }

    public static String getRomVersion(Context context) {
        return getPrefs(context).getString("rom_version", "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pushdm_c_d", 0);
    }

    /**
     * Returns 0 until setBuildNo has run, which hasUpdate then sees as a different build from any
     * nonzero configured number.
     */
    public static int getBuildNo(Context context) {
        return getPrefs(context).getInt("build_no", 0);
    }
    public static void setBuildNo(Context context, int buildNo) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("build_no", buildNo);
        Logger.i("TMF_PUSH_ConfigDao", "setBuildNo " + buildNo);
        editor.commit();
    }
    public static void setRomVersion(Context context, String romVersion) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Null or empty input is stored as an empty string, the same value getRomVersion returns
        // when nothing was stored.
        if (TextUtils.isEmpty(romVersion)) {
            romVersion = "";
        }
        Logger.i("TMF_PUSH_ConfigDao", "setRomVersion " + romVersion);
        editor.putString("rom_version", romVersion);
        editor.commit();
    }
}
