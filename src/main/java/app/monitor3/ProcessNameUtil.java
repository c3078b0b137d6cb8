/*
 * Finds the current process's name by matching its pid against the running-process list that
 * ActivityManager returns for the application context. It yields an empty string when that list is
 * null, no entry matches, or any exception is thrown.
 */
package app.monitor3;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.AppContext;

import java.util.List;

public class ProcessNameUtil {
    public static String getCurrentProcessName() {
        return getProcessNameByPid(Process.myPid());
    }

    private static String getProcessNameByPid(int pid) {
        try {
            Context context = AppContext.context.getApplicationContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
            if (processList == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                // The first entry with a matching pid wins.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
