/*
 * Tracks the app version in shared settings so that an upgrade can be detected. saveCurrentVersion
 * moves the stored current version into the last-version key and writes the live full version.
 * isUpdateFromOldVersion compares the stored current value with the live version, so it only sees
 * a change if it runs before saveCurrentVersion in the same launch.
 */
package app.version;

import app.AppContext;
import app.device.DeviceInfoFacade;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

public class VersionTracker
{

    private static final String TAG = "a";

    public VersionTracker()
    {
    }

    public static void saveCurrentVersion()
    {
        SettingsStore ctx = SharedPrefsSettings.getInstance();
        // Read before it is overwritten, so the previous value moves into the last-version key; on
        // the first run it is "0.0.0".
        String lastVersion0 = ctx.getString("CURRENT_VERSION_CODE_C_V_C", "0.0.0");
        String modelName = DeviceInfoFacade.getFullVersion(AppContext.context);
        if (modelName == null || modelName.length() == 0)
        {
            // A null or empty version is stored as "0.0.0", the same value as the default for
            // "never saved".
            modelName = "0.0.0";
        }
        ctx.putString("CURRENT_VERSION_CODE_C_V_C", modelName);
        ctx.putString("LAST_VERSION_CODE_L_V_C", lastVersion0);
    }

    public static boolean isUpdateFromOldVersion()
    {
        FileLog.logInfo(TAG, "isUpdateFromOldVersion");
        String modelName = DeviceInfoFacade.getFullVersion(AppContext.context);
        String lastVersion0 = SharedPrefsSettings.getInstance().getString("CURRENT_VERSION_CODE_C_V_C", "0.0.0");
        FileLog.logInfo(TAG, "lastVersion : " + lastVersion0);
        FileLog.logInfo(TAG, "currentVersion : " + modelName);
        // "0.0.0" counts as nothing saved, so the result is false rather than an update. For
        // example, stored "1.2.0" with live "1.3.0" gives true, and equal strings give false.
        if (lastVersion0.equals("0.0.0"))
        {
            return false;
        } else
        {
            return !lastVersion0.equals(modelName);
        }
    }

    public static String getLastVersion()
    {
        // Holds the value that was current before the most recent saveCurrentVersion call.
        return SharedPrefsSettings.getInstance().getString("LAST_VERSION_CODE_L_V_C", "0.0.0");
    }
}
