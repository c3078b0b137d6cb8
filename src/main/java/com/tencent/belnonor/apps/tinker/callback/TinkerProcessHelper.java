/*
 * Process and lifecycle helpers for the patch flow. They tell whether the app is in the foreground
 * or the main process, report the loaded patch version, and kill and restart the app.
 * killProcessAndRestart schedules a WakeUpReceiver alarm 5 seconds ahead, launches an activity,
 * saves pending error codes, then kills the current process. registerHomeKeyListener sets a
 * settings flag and registers HomeKeyReceiver. On a home press that receiver reports codes, may
 * clean the patch, and calls killProcessAndRestart while the flag is still set.
 */
package com.tencent.belnonor.apps.tinker.callback;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.text.TextUtils;

import app.AppContext;
import app.patch2.PatchHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.List;

public class TinkerProcessHelper {

    /**
     * Returns true only when the top activity of the first task belongs to another package. A null
     * ActivityManager or an empty task list yields false.
     */
    public static boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(AppContext.context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for the current pid among the running app processes. Returns true if the
     * ActivityManager is missing or the pid is not listed.
     */
    public static boolean isMyProcessNotRunning() {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pi : pis) {
            if (pi.pid == pid) {
                return false;
            }
        }
        return true;
    }

    /**
     * Yields "none" unless a Tinker patch is loaded, otherwise the patch version as text. Error
     * reports use it as their PatchVersion field.
     */
    public static String getPatchVersionTag() {
        String version = "none";
        if (PatchHelper.getManager().isTinkerLoaded()) {
            version = "" + PatchHelper.getPatchVersion();
        }
        return version;
    }

    /**
     * The alarm, the activity start and the saving of pending codes must all happen before
     * killProcess, since nothing runs after it.
     */
    public static void killProcessAndRestart() {
        Intent intent = new Intent();
        intent.setClass(AppContext.context, WakeUpReceiver.class);
        intent.setAction("com.tencent.belnonor.action.ALARM_NETWORK_SOFTWARE_REPORT");
        // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with request code 0 and the
        // same intent, so only one such alarm is pending.
        PendingIntent pi = PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            if (pi != null) {
                AlarmManager am = (AlarmManager) AppContext.context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    // Fires the ALARM_NETWORK_SOFTWARE_REPORT broadcast to WakeUpReceiver 5000 ms
                    // from now. Failures are caught and printed so the kill still happens.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, pi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startSecureActivity();
        PatchErrorReporter.saveErrorsBeforeKill();
        Process.killProcess(Process.myPid());
    }

    private static void startSecureActivity() {
        // Explicit intent to the BelnoNorAndroid activity in package com.tencent.belnonor.
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context.
        Intent intent = new Intent("com.tecnent.belnonor.SECURE");
        ComponentName componentName = new ComponentName(
            "com.tencent.belnonor",
            "com.tencent.belnonor.ui.BelnoNorAndroid");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        AppContext.context.startActivity(intent);
    }

    /**
     * cleanFirst chooses the flag: true sets CLEAN_PATCH_AND_KILL_PROCESS_WHEN_HOME and false sets
     * KILL_PROCESS_WHEN_HOME. HomeKeyReceiver acts only while its matching flag is true.
     */
    public static void registerHomeKeyListener(boolean cleanFirst) {
        String flag = "KILL_PROCESS_WHEN_HOME";
        if (cleanFirst) {
            flag = "CLEAN_PATCH_AND_KILL_PROCESS_WHEN_HOME";
        }
        SharedPrefsSettings.getInstance().putBoolean(flag, true);
        // Each call registers a new receiver for ACTION_CLOSE_SYSTEM_DIALOGS, which the system
        // sends with the reason "homekey" on a home press.
        HomeKeyReceiver receiver = new HomeKeyReceiver();
        receiver.cleanPatchOnHome = cleanFirst;
        AppContext.context.registerReceiver(
            receiver,
            new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Compares the package name with the process name found by pid. A secondary process named like
     * package:suffix gives false, and so does an empty name when the lookup fails.
     */
    public static boolean isMainProcess() {
        return AppContext.context.getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }

    /**
     * Returns an empty string if the ActivityManager is unavailable or the pid is not found. If
     * the pid matches more than once, the last match wins.
     */
    private static String getCurrentProcessName() {
        String processName = "";
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) AppContext.context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo item : info) {
                if (item.pid == pid) {
                    processName = item.processName;
                }
            }
        }
        return processName;
    }

    /**
     * Acts on a home key press while one of the kill flags is set. cleanPatchOnHome picks which
     * flag is checked and whether the patch is cleaned first.
     */
    static class HomeKeyReceiver extends BroadcastReceiver {
        public boolean cleanPatchOnHome = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");

            // Broadcasts without a reason extra, such as other dialog closings, are ignored.
            if (TextUtils.isEmpty(action) || reason == null) {
                return;
            }
            if (!action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            if (!reason.equals("homekey")) {
                return;
            }

            // Code 108 is queued on every home press that gets this far, before any flag check.
            PatchCodeReporter.reportCode(108);
            if (cleanPatchOnHome) {
                String flag = "CLEAN_PATCH_AND_KILL_PROCESS_WHEN_HOME";
                boolean pub = SharedPrefsSettings.getInstance().getBoolean(flag, false);
                if (pub) {
                    // isMyProcessNotRunning returns false when this pid is listed, so the kill
                    // path runs only in that case.
                    if (!TinkerProcessHelper.isMyProcessNotRunning()) {
                        FileLog.logInfo("PatchManager", "carlos:tinker:key:Disable Kill Home");
                        // The flag is cleared before cleaning and killing, so a later home press
                        // does not repeat this.
                        SharedPrefsSettings.getInstance().putBoolean(flag, false);
                        PatchCodeReporter.reportCode(110);
                        PatchHelper.cleanPatch();
                        killProcessAndRestart();
                    }
                } else {
                    // Once the flag is cleared the receiver unregisters itself. It stays
                    // registered while the flag is set but the process check fails.
                    AppContext.context.unregisterReceiver(this);
                }
            } else {
                String flag = "KILL_PROCESS_WHEN_HOME";
                boolean pub = SharedPrefsSettings.getInstance().getBoolean(flag, false);
                if (pub) {
                    if (!TinkerProcessHelper.isMyProcessNotRunning()) {
                        FileLog.logInfo("PatchManager", "carlos:tinker:key:Enable Kill Home");
                        SharedPrefsSettings.getInstance().putBoolean(flag, false);
                        PatchCodeReporter.reportCode(110);
                        killProcessAndRestart();
                    }
                } else {
                    AppContext.context.unregisterReceiver(this);
                }
            }
            // Reached only when no kill happened, since killProcessAndRestart ends the process.
            // Queued codes such as 108 are sent here.
            PatchErrorReporter.flushErrors();
        }
    }
}
