/*
 * Decides whether the foreground app can be read on this device and reports which package is in
 * front. On API levels below 21 the running-process list is enough. Otherwise access depends on
 * the process list showing processes that do not match the fixed package string, or on usage
 * statistics being readable through UsageStatsHelper. getTopActivity tries the process list first
 * and falls back to UsageStatsHelper.getTopPackage, which caches its answer for a few minutes.
 */
package app.defaults;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;

import app.util.AppInfo;

import java.util.List;

public class TopActivityUtil {
    private static final String TAG = "h";

    /**
     * The checks run cheapest first and stop at the first success: the old API level, then visible
     * foreign processes, then a usage-stats query over the past year.
     */
    public static boolean hasTopAbility(Context context){
        FileLog.logVerbose(TAG , "hasTopAbility");
        if (Build.VERSION.SDK_INT < 21){
            FileLog.logInfo(TAG, "lower than 5.0, can get top");
            return true;
        }
        if (hasNonBelnonorProcess(context)){
            return true;
        }
        if (UsageStatsHelper.hasUsageStatsAccess()){
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first process whose first package name does not contain the fixed
     * string, because such a process shows that other processes are visible in the list. A process
     * with a null or empty package list throws, and the inner catch skips it.
     */
    public static boolean hasNonBelnonorProcess(Context context){
        ActivityManager am = null;
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processInfos;
        try {
            // Any failure here, including a null manager, lands in the catch and reports false.
            processInfos = am.getRunningAppProcesses();
        } catch (Throwable e) {
            return false;
        }

        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                try {
                    String mainPkg = processInfo.pkgList[0];
                    if (mainPkg.contains("com.tencent.belnonor")){
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                FileLog.logInfo(TAG, "process way is OK");
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for at most one task, so the result is that entry, or null when the call fails or the
     * list is empty.
     */
    public static ActivityManager.RunningTaskInfo getTopTask(Context context) {
        List<ActivityManager.RunningTaskInfo> taskInfos = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                taskInfos = am.getRunningTasks(1);
            }
        } catch (Throwable ignore) {
        }

        if (taskInfos != null && taskInfos.size() > 0) {
            return taskInfos.get(0);
        } else {
            return null;
        }
    }

    /**
     * The process result is computed on every call. It is returned only when it is non-null and
     * the reported SDK version is below 22; otherwise the usage-stats lookup decides, and that can
     * also give null.
     */
    public static String getTopActivity(Context context){
        String pn = null;
        pn = getTopActivityByProcess(context);
        FileLog.logInfo(TAG,"getTopActivityByProcess");
        if (pn != null && AppInfo.getSdkVersion() < 22){
            FileLog.logInfo(TAG,Integer.toString(AppInfo.getSdkVersion()));
            FileLog.logInfo(TAG,"getTopActivityByProcess :"+pn);
            return pn;
        }
        return UsageStatsHelper.getTopPackage(context);
    }

    private static String getTopActivityByProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfo = activityManager.getRunningAppProcesses();
        if (processInfo != null) {
            FileLog.logInfo(TAG, "processInfo!=null");
            for (ActivityManager.RunningAppProcessInfo processi : processInfo) {
                FileLog.logInfo(TAG, "processInfo.pkgList[0]" + processi.pkgList[0]);
                FileLog.logInfo(TAG,"processInfo size"+processi.pkgList.length);
                // Returns the first package of the first process marked IMPORTANCE_FOREGROUND;
                // when no process is, the method gives null.
                if (processi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return processi.pkgList[0];
                }
            }
        } else {
            FileLog.logInfo(TAG,"processInfo==null");
        }
        return null;
    }
}
