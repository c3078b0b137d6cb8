package launchsource;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * Where the app was launched from: the data URI of the intent that started the app's current
 * task (for example a belnonor://activity?p=... jump link from another app or a web page).
 */
public class LaunchSourceStore {

    private static final String TAG = "LaunchSourceStore";

    /**
     * The data URI of the base intent of the app's most recent task, as text; "" when the app was
     * started without one (from the launcher) or no task is known.
     */
    public static String getLaunchSource(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "";
            }
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks == null || tasks.isEmpty()) {
                return "";
            }
            Intent base = tasks.get(0).getTaskInfo().baseIntent;
            if (base == null || base.getDataString() == null) {
                return "";
            }
            return base.getDataString();
        } catch (Throwable e) {
            FileLog.logError(TAG, "getLaunchSource " + e.toString());
            return "";
        }
    }
}
