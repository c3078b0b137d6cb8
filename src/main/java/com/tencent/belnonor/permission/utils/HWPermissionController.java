/*
 * Judges and requests auto-start permission for this app on Huawei phones through the
 * com.huawei.systemmanager app. The two checks read only SharedPrefsSettings: a boolean flag, and
 * a stored long compared with three minutes, rather than asking the system. handleJump and
 * handleJumpForResult store the attempt time, read the manager's major version and open a start-up
 * page chosen by API level. If that launch throws, they fall back to a second page. They record
 * which kind of page opened as 1 or 0 under a preference key. Each successful launch also sends a
 * usage report and shows a guide toast.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.tencent.belnonor.permission.R;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 华为权限控制器
 */
public class HWPermissionController {

    /**
     * 180000 ms; the stored long value is compared against this bound in both checks below.
     */
    private static final long THREE_MIN = 3 * 60 * 1000;

    private static final long THREE_DAYS = 72 * 60 * 60 * 1000;

    /**
     * 是否有自启动权限
     */
    public static boolean hasAutoStartupPermission() {
        // This model is always reported as having the permission, before any stored state is read.
        final String BUILD_MODEL_LOW_VERSION = "Nexus 6P";
        if (BUILD_MODEL_LOW_VERSION.equals(PlatformInfo.getModel())) {
            return true;
        }
        boolean nowRetTrue = SharedPrefsSettings.getInstance().getBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS", false);
        long nowTime = SystemClock.elapsedRealtime();
        // If the key was never written, the default is the current elapsedRealtime in milliseconds
        // since boot, so the result then depends on uptime. Ten minutes after boot the default is
        // 600000, above THREE_MIN, so the method returns false unless the flag is set.
        long last = SharedPrefsSettings.getInstance().getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", nowTime);
        SharedPrefsSettings.getInstance().getLong("LAST_TIME_HANDLE_OPEN_HUAWEI_AUTO_STARTUP", 0L);

        // Returns false only when the stored value exceeds 180000 and the flag is false; the flag
        // alone is enough for true.
        if (last > THREE_MIN && !nowRetTrue) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same test as hasAutoStartupPermission in positive form, without the model shortcut: true
     * when the stored value is at most 180000 or the flag is set.
     */
    public static boolean judgeHasOpenSuccess() {
        boolean nowRetTrue = SharedPrefsSettings.getInstance().getBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS", false);
        long nowTime = SystemClock.elapsedRealtime();
        return SharedPrefsSettings.getInstance().getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", nowTime) <= THREE_MIN || nowRetTrue;
    }

    /**
     * 处理打开自启动权限
     */
    public static void handleJump() {
        SoftUseUploadController.reportCount(32693, false);
        // The wall-clock time of the attempt is stored before any launch, so it is written even
        // when both launches fail.
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_HANDLE_OPEN_HUAWEI_AUTO_STARTUP", System.currentTimeMillis());
        boolean hasVerGrowS2 = false;
        String strVer = getManagerVer();
        // Only the part before the first dot is parsed. For example, 5.1.0 gives 5 and
        // hasVerGrowS2 true, while 4.2 gives false. An empty version, as when the manager is not
        // installed, fails to parse and leaves noFi false, so hasVerGrowS2 stays false.
        String[] arr = strVer.split("\\.");
        int head = 0;
        boolean noFi = false;
        try {
            head = Integer.valueOf(arr[0]);
            noFi = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (noFi && head > 4) {
            hasVerGrowS2 = true;
        } else {
            hasVerGrowS2 = false;
        }
        // On API 23 and up, getComponent returns one of the newer start-up pages and the fallback
        // is BootStartActivity. Below 23 the pairing is reversed, so each branch sets the page
        // flag and report id to match the activity that actually opened.
        if (Build.VERSION.SDK_INT >= 23) {
            try {

                Intent intent = new Intent();
                intent.setComponent(getComponent());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
                // 1 marks that a newer start-up page opened. The flag, the report and the toast
                // run only after startActivity returned without throwing.
                SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 1);
                SoftUseUploadController.reportCount(32696, false);
                Bundle bundle = new Bundle();
                if (hasVerGrowS2) {
                    bundle.putInt("RAW_ID", R.raw.hw_guanlian);
                } else {
                    bundle.putInt("RAW_ID", R.raw.hw_new_autostartup);
                }
                bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, bundle).show();
            } catch (Throwable t) {
                // Reached when the first launch or any later step in the try throws, so a failure
                // in the toast code also starts this second page. 0 then records that
                // BootStartActivity opened.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(getExceptionalConponent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.context.startActivity(intent);
                    SoftUseUploadController.reportCount(32695, false);
                    SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("RAW_ID", R.raw.hw_old_autostartup);
                    bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, bundle).show();
                } catch (Throwable t_in) {
                    t_in.printStackTrace();
                }
            }
        } else {
            // Below API 23, getComponent gives BootStartActivity, hence the old animation and the
            // value 0 here.
            try {
                Intent intent = new Intent();
                intent.setComponent(getComponent());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
                SoftUseUploadController.reportCount(32695, false);
                SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.hw_old_autostartup);
                bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, bundle).show();
            } catch (Throwable t) {
                // The fallback here is StartupNormalAppListActivity. It is recorded as 1 and shown
                // with the animation picked from the manager version.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(getExceptionalConponent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.context.startActivity(intent);
                    SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 1);
                    SoftUseUploadController.reportCount(32696, false);
                    Bundle bundle = new Bundle();
                    if (hasVerGrowS2) {
                        bundle.putInt("RAW_ID", R.raw.hw_guanlian);
                    } else {
                        bundle.putInt("RAW_ID", R.raw.hw_new_autostartup);
                    }
                    bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, bundle).show();
                } catch (Throwable t_in) {
                    t_in.printStackTrace();
                }
            }
        }
    }


    /**
     * 处理打开自启动权限
     */
    public static void handleJumpForResult(Activity activity, int requestCode) {
        // Follows the same steps as handleJump, but launches through the given Activity so the
        // result returns to it under requestCode, and so needs no NEW_TASK flag.
        SoftUseUploadController.reportCount(32693, false);
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_HANDLE_OPEN_HUAWEI_AUTO_STARTUP", System.currentTimeMillis());
        boolean hasVerGrowS2 = false;
        String strVer = getManagerVer();
        String[] arr = strVer.split("\\.");
        int head = 0;
        boolean noFi = false;
        try {
            head = Integer.valueOf(arr[0]);
            noFi = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (noFi && head > 4) {
            hasVerGrowS2 = true;
        } else {
            hasVerGrowS2 = false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            try {

                Intent intent = new Intent();
                intent.setComponent(getComponent());
                activity.startActivityForResult(intent, requestCode);

                SoftUseUploadController.reportCount(32696, false);
                SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 1);
                // Android 8.0 及以上使用系统 Toast 提示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Toast.makeText(activity, "请允许QQ同步助手自启动", Toast.LENGTH_LONG).show();
                } else {
                    Bundle bundle = new Bundle();
                    if (hasVerGrowS2) {
                        bundle.putInt("RAW_ID", R.raw.hw_guanlian);
                    } else {
                        bundle.putInt("RAW_ID", R.raw.hw_new_autostartup);
                    }
                    bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, bundle).show();
                }

            } catch (Throwable t) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(getExceptionalConponent());
                    activity.startActivityForResult(intent, requestCode);

                    SoftUseUploadController.reportCount(32695, false);
                    SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 0);
                    // Android 8.0 及以上使用系统 Toast 提示
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Toast.makeText(activity, "请允许QQ同步助手自启动", Toast.LENGTH_LONG).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("RAW_ID", R.raw.hw_old_autostartup);
                        bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                        ToastController.make(AppContext.context, bundle).show();
                    }

                } catch (Throwable t_in) {
                    t_in.printStackTrace();
                }
            }
        } else {
            // This branch runs only below API 23, so no API 26 check is needed before showing the
            // custom guide.
            try {
                Intent intent = new Intent();
                intent.setComponent(getComponent());
                activity.startActivityForResult(intent, requestCode);

                SoftUseUploadController.reportCount(32695, false);
                SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.hw_old_autostartup);
                bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, bundle).show();
            } catch (Throwable t) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(getExceptionalConponent());
                    activity.startActivityForResult(intent, requestCode);

                    SoftUseUploadController.reportCount(32696, false);
                    SharedPrefsSettings.getInstance().putInt("H_W_P_ER_M_I_S_S_I_O_N_P_A_G_E_O_L_D_0_N_E_W_1", 1);
                    Bundle bundle = new Bundle();
                    if (hasVerGrowS2) {
                        bundle.putInt("RAW_ID", R.raw.hw_guanlian);
                    } else {
                        bundle.putInt("RAW_ID", R.raw.hw_new_autostartup);
                    }
                    bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    ToastController.make(AppContext.context, bundle).show();
                } catch (Throwable t_in) {
                    t_in.printStackTrace();
                }
            }
        }
    }


    private static String getManagerVer() {
        try {
            // Returns the empty string when com.huawei.systemmanager is not installed. The
            // callers' version parse then fails, leaving hasVerGrowS2 false.
            return AppContext.context.getPackageManager().getPackageInfo("com.huawei.systemmanager", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static ComponentName getComponent() {
        ComponentName component = null;
        // API 29 and up, and API 23 to 25, open StartupNormalAppListActivity. API 26 to 28 open
        // StartupAppControlActivity, and anything older opens BootStartActivity.
        if (Build.VERSION.SDK_INT >= 29) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (Build.VERSION.SDK_INT >= 26) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        } else if (Build.VERSION.SDK_INT >= 23) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
        return component;
    }

    private static ComponentName getExceptionalConponent() {
        ComponentName component = null;
        // Gives the other page for the same API level: BootStartActivity from 23 up,
        // StartupNormalAppListActivity below. The fallback launch therefore never repeats the
        // primary target from getComponent.
        if (Build.VERSION.SDK_INT >= 23) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        } else {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        }
        return component;
    }

}
