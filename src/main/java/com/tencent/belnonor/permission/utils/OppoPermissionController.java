/*
 * Sends the user to a system page for granting auto-start, choosing the page by which
 * security-center package is installed and which of its activities resolve. The
 * com.coloros.safecenter path first opens PermissionSharpGuideActivity, with an animation and the
 * target page in its extras. The com.oppo.safe and com.color.safecenter paths open the system page
 * directly and show a ToastController hint. Every path that does not hand off to the guide
 * activity stores the wall-clock time under LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP right away; on
 * the guide path, the guide activity stores it when its button is tapped. The two judge methods
 * read only a boolean flag and a stored long value.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.belnonor.permission.R;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import app.AppContext;

public class OppoPermissionController {
    /**
     * 180000 ms, three minutes, the bound both judge methods compare the stored value against.
     */
    private static final long THREE_MIN = 180000L;

    private static final long THREE_DAYS = 259200000L;

    /**
     * Returns true when the simple-judge flag is set or the stored value is at most 180000. If the
     * key was never written, the default is the current elapsedRealtime. For example, a call 60000
     * ms after boot gives 60000 <= 180000 and returns true, while a call ten minutes after boot
     * with no flag and no stored value returns false.
     */
    public static boolean judgeHasOpenSuccess() {
        boolean canSimpleJudge = SharedPrefsSettings.getInstance()
                .getBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS", false);
        long now = SystemClock.elapsedRealtime();
        long lastStartupTime = SharedPrefsSettings.getInstance()
                .getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", now);
        return lastStartupTime <= THREE_MIN || canSimpleJudge;
    }

    /***
     * 综合判断是否已获得自启动权限
     */
    public static boolean hasAutoStartupPermission() {
        // Same test as judgeHasOpenSuccess: the flag, or a stored value, defaulting to
        // elapsedRealtime now, of at most 180000.
        boolean canSimpleJudge = SharedPrefsSettings.getInstance().getBoolean(
                "NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS", false);
        long now = SystemClock.elapsedRealtime();
        long lastStartupTime = SharedPrefsSettings.getInstance()
                .getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", now);
        SharedPrefsSettings.getInstance()
                .getLong("LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP", 0L);
        return (lastStartupTime <= THREE_MIN || canSimpleJudge);
    }

    /**
     * Asks the package manager to resolve an explicit component, and null means no such activity
     * exists on this device. This lets the callers pick among page names that differ between
     * system versions before attempting a launch.
     */
    private static boolean isExistActivity(String pckName, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(pckName, activityName);
        return AppContext.context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Reports the event, then branches on the first installed package in the order
     * com.coloros.safecenter, com.oppo.safe, com.color.safecenter. If none is installed, it only
     * records the timestamp. Any Throwable, such as a failed start, also records the timestamp and
     * is swallowed.
     */
    public static void handleJump() {
        SoftUseUploadController.reportCount(32944, false);
        try {
            Intent intent = new Intent();
            if (isInstall("com.coloros.safecenter")) {// coloros
                intent.setClass(AppContext.context, PermissionSharpGuideActivity.class);
                // Launches go through AppContext.context, and Android requires
                // FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString(PermissionSharpGuideActivity.TITLE,
                        AppContext.context.getString(R.string.vivo_open_auto_startup_title));

                // Tries the three known page names in this order, and the first that resolves
                // decides both the target component and the animation the guide shows. For
                // example, a device with only startupapp.StartupAppListActivity gets oppo4.
                if (isExistActivity("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity")) {
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo3);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                } else if (isExistActivity("com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity")) {
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo4);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.safecenter.startupapp.StartupAppListActivity");
                } else if (isExistActivity("com.coloros.safecenter",
                        "com.coloros.privacypermissionsentry.PermissionTopActivity")) {
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo5);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.privacypermissionsentry.PermissionTopActivity");
                } else {
                    // No known page resolves, so it records the time and returns before
                    // startActivity, and no guide is shown.
                    SharedPrefsSettings.getInstance().putLong(
                            "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                            System.currentTimeMillis());
                    return;
                }
                // The timestamp is not written on this path; the guide activity writes it when the
                // user taps its button.
                intent.putExtras(b);
                AppContext.context.startActivity(intent);
            } else if (isInstall("com.oppo.safe")) {// oppo机型
                SharedPrefsSettings.getInstance().putLong(
                        "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                        System.currentTimeMillis());
                // Opens the system page directly, with no guide activity in between, then shows a
                // toast carrying the oppo2 animation and the title as the hint.
                intent.setComponent(new ComponentName("com.oppo.safe",
                        "com.oppo.safe.permission.startup.StartupAppListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);

                Bundle b = new Bundle();
                b.putInt("RAW_ID", R.raw.oppo2);
                b.putString("TITLE",
                        AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, b).show();
            } else if (isInstall("com.color.safecenter")) {// color机型
                SharedPrefsSettings.getInstance().putLong(
                        "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                        System.currentTimeMillis());
                // Same as the com.oppo.safe branch, but with the com.color.safecenter page and the
                // oppo1 animation.
                intent.setComponent(new ComponentName("com.color.safecenter",
                        "com.color.safecenter.permission.startup.StartupAppListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);

                Bundle b = new Bundle();
                b.putInt("RAW_ID", R.raw.oppo1);
                b.putString("TITLE",
                        AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, b).show();
            } else {
                SharedPrefsSettings.getInstance().putLong(
                        "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                        System.currentTimeMillis());
            }
        } catch (Throwable e) {
            // Failures still record the time, so readers of
            // LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP see an attempt either way.
            SharedPrefsSettings.getInstance().putLong(
                    "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                    System.currentTimeMillis());
            e.printStackTrace();
        }
    }

    /**
     * Opens the auto-start page without a guide, falling back through the same three page names
     * when startActivity throws, for instance ActivityNotFoundException for an absent component.
     * The intent is reused, and setComponent replaces the target each time. A failure of the third
     * attempt is not caught and reaches the caller.
     */
    public static void jumpToColorsCenterAutoStartup() {
        Intent intent = new Intent();
        try {
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
            } catch (Throwable e1) {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.privacypermissionsentry.PermissionTopActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
            }
        }
    }

    /**
     * getPackageInfo throws when the package is not installed. The exception is caught and logged,
     * which leaves packageInfo null and the result false.
     */
    private static boolean isInstall(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppContext.context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Same flow as handleJump, but it launches from the given Activity with
     * startActivityForResult. So no NEW_TASK flag is added, and requestCode comes back to that
     * activity when the system page or the guide finishes.
     */
    public static void handleJumpForResult(Activity activity, int requestCode) {
        SoftUseUploadController.reportCount(32944, false);
        try {
            Intent intent = new Intent();
            if (isInstall("com.coloros.safecenter")) {// coloros
                intent.setClass(activity, PermissionSharpGuideActivity.class);
                Bundle b = new Bundle();
                b.putString(PermissionSharpGuideActivity.TITLE,
                        AppContext.context.getString(R.string.vivo_open_auto_startup_title));

                // 系统版本号>=25并且手机存在com.coloros.privacypermissionsentry.PermissionTopActivity
                // 就优先显示这个页面
                if (PlatformInfo.getSdkVersion() >= 25
                        && isExistActivity("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity")) {
                    // This preferred path pairs PermissionTopActivity with oppo3, while the last
                    // fallback pairs it with oppo5. For example, SDK 24 with only
                    // PermissionTopActivity present fails the first three checks and gets oppo5.
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo3);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.privacypermissionsentry.PermissionTopActivity");
                } else if (isExistActivity("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity")) {
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo3);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                } else if (isExistActivity("com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity")) {
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo4);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.safecenter.startupapp.StartupAppListActivity");
                } else if (isExistActivity("com.coloros.safecenter",
                        "com.coloros.privacypermissionsentry.PermissionTopActivity")) {
                    b.putInt(PermissionSharpGuideActivity.RAW_ID, R.raw.oppo5);
                    b.putString(PermissionSharpGuideActivity.PACKAGE, "com.coloros.safecenter");
                    b.putString(PermissionSharpGuideActivity.CLASSNAME,
                            "com.coloros.privacypermissionsentry.PermissionTopActivity");
                } else {
                    SharedPrefsSettings.getInstance().putLong(
                            "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                            System.currentTimeMillis());
                    return;
                }
                intent.putExtras(b);
                activity.startActivityForResult(intent, requestCode);
            } else if (isInstall("com.oppo.safe")) {// oppo机型
                // Unlike the guide path, the time is stored here directly, because no guide
                // activity follows to store it.
                SharedPrefsSettings.getInstance().putLong(
                        "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                        System.currentTimeMillis());
                intent.setComponent(new ComponentName("com.oppo.safe",
                        "com.oppo.safe.permission.startup.StartupAppListActivity"));
                activity.startActivityForResult(intent, requestCode);

                Bundle b = new Bundle();
                b.putInt("RAW_ID", R.raw.oppo2);
                b.putString("TITLE",
                        AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, b).show();
            } else if (isInstall("com.color.safecenter")) {// color机型
                SharedPrefsSettings.getInstance().putLong(
                        "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                        System.currentTimeMillis());
                intent.setComponent(new ComponentName("com.color.safecenter",
                        "com.color.safecenter.permission.startup.StartupAppListActivity"));
                activity.startActivityForResult(intent, requestCode);
                Bundle b = new Bundle();
                b.putInt("RAW_ID", R.raw.oppo1);
                b.putString("TITLE",
                        AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, b).show();
            } else {
                SharedPrefsSettings.getInstance().putLong(
                        "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                        System.currentTimeMillis());
            }
        } catch (Throwable e) {
            SharedPrefsSettings.getInstance().putLong(
                    "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                    System.currentTimeMillis());
            e.printStackTrace();
        }
    }
}
