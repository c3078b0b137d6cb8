/*
 * Tracks whether the app's home-screen shortcut titled "手机资料医生" was created, and reports each
 * outcome through SoftUseUploadController counters, as a lazily created singleton. Three paths
 * check the launcher. A TopAppMonitor listener runs checkAndReport once when a launcher package
 * reaches the top. A polling thread queries up to six times while checkPending is set.
 * CheckShortcutJobService calls back into onShortcutCreated, onShortcutCreateFailed and
 * resetCheckPending. checkPending is the shared state these paths clear to stop the others, and
 * cancelTimeCheck also cancels the pending alarm or job. checkShortcut is separate: when the
 * launcher state is unknown, it uploads a report through ShortcutReporter until one succeeds.
 */
package com.tencent.belnonor.ui.utils.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.AppContext;
import app.alarm2.AlarmController;
import executor.BackgroundExecutor;
import app.defaults.TopAppMonitor;
import network.NetworkChecker;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutChecker {

    private static final String TAG = "a";

    private static volatile ShortcutChecker instance;

    /**
     * Double-checked locking: because instance is volatile, a thread that sees it non-null also
     * sees a fully built object, and the lock is taken only while instance is still null.
     */
    public static ShortcutChecker getInstance() {
        if (instance == null) {
            synchronized (ShortcutChecker.class) {
                if (instance == null) {
                    instance = new ShortcutChecker();
                }
            }
        }
        return instance;
    }

    private ShortcutChecker() {
        // Field initializers run before this body, so this list replaces the empty ArrayList from
        // the declaration; the launcher package names are read once for the singleton's whole
        // life.
        launcherPackages = LauncherDao.getCurrentLauncherPackageNames(AppContext.context);
    }

    private List<String> launcherPackages = new ArrayList<String>();


    /**
     * The listener, the polling loop on success, cancelTimeCheck and resetCheckPending all set it
     * false; the polling loop queries only while it is true.
     */
    private AtomicBoolean checkPending = new AtomicBoolean(false);


    //检查后台栈事件
    private TopAppMonitor.TopAppListener stackListener = new TopAppMonitor.TopAppListener() {
        // Fires on each top-app change. Once the top package is one of launcherPackages, the check
        // is queued on BackgroundExecutor, and checkPending is cleared and the listener removed at
        // once. The listener therefore acts once per registration, and a running polling loop
        // makes no further queries.
        @Override
        public void onTopPackageChanged(String packageName) {
            FileLog.logInfo(TAG, "栈顶发生变化");
            if (!TextUtils.isEmpty(packageName)) {
                FileLog.logInfo(TAG, "栈顶包名：" + packageName);
                if (launcherPackages.contains(packageName)) {
                    FileLog.logInfo(TAG, "当前栈顶是桌面，检查快捷方式创建结果");
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            checkAndReport();
                        }
                    });
                    checkPending.set(false);
                    stopStackMonitor();
                }
            }
        }
    };


    public void onShortcutCreated() {
        FileLog.logInfo(TAG, "快捷方式创建成功");
        // Reached from the listener, the polling loop and CheckShortcutJobService alike.
        SoftUseUploadController.reportCount(32020, true);
        SoftUseUploadController.reportCount(30535, false);
    }

    public void onShortcutCreateFailed() {
        FileLog.logInfo(TAG, "快捷方式创建失败");
        // A manufacturer counter is sent only for the eleven makers matched in
        // reportManufacturerFailure.
        reportManufacturerFailure();
        SoftUseUploadController.reportCount(32022, true);
        // 30628 carries buildRomInfo's semicolon-joined string as its parameter.
        SoftUseUploadController.reportCountWithParam(30628,buildRomInfo(), true);
    }

    private void onUriUnknown() {
        FileLog.logInfo(TAG, "快捷方式uri未知");
        // An unknown state is counted with reportManufacturerSuccess's per-maker counters rather
        // than the failure ones.
        reportManufacturerSuccess();
        SoftUseUploadController.reportCount(32021, true);
        SoftUseUploadController.reportCountWithParam(30627,buildRomInfo(), true);
    }

    private void stopStackMonitor() {
        FileLog.logInfo(TAG, "结束栈顶监控");
        // unregisterScreenReceiver catches its own errors, so this is harmless even when the
        // receiver is not registered.
        unregisterScreenReceiver();
        TopAppMonitor.getInstance().removeListener(stackListener);
    }

    //亮屏、灭屏和解锁时调整栈顶监控
    private static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Turning the screen off disables TopAppMonitor, turning it on enables it again, and
        // unlocking (ACTION_USER_PRESENT) resumes it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileLog.logInfo(TAG, "action = "+action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                FileLog.logInfo(TAG, "ACTION_SCREEN_ON");
                TopAppMonitor.getInstance().setEnabled(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                FileLog.logInfo(TAG, "ACTION_SCREEN_OFF");
                TopAppMonitor.getInstance().setEnabled(false);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                TopAppMonitor.getInstance().resume();
            }
        }
    };


    /**
     * Queries the launcher off the calling thread; only an UNKNOW result leads to an upload, and
     * EXIST or UNEXIST do nothing here.
     */
    public void checkShortcut() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (LauncherDao.isShortcutExit(AppContext.context, "手机资料医生") == LauncherDao.ShortcutExistState.UNKNOW) {
                    requestUriUnknown();
                }
            }
        });
    }

    //上报uri未知的网络接口
    private void requestUriUnknown() {
        // The flag is written only after the server accepts the upload, so a failed or skipped
        // upload is tried again the next time this runs, while 32196 is counted on every attempt.
        boolean sent = SharedPrefsSettings.getInstance().getBoolean("HAS_SET_URI_UNKNOW_BEFORE", false);
        if (!sent && NetworkChecker.isNetworkAvailable(AppContext.context)) {
            SoftUseUploadController.reportCount(32196, false);
            new ShortcutReporter(new ShortcutReporter.Callback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        SharedPrefsSettings.getInstance().putBoolean("HAS_SET_URI_UNKNOW_BEFORE", true);
                    }
                }
            }).upload(PlatformInfo.getPlatform(), getRomDisplay(), LauncherDao.getCurrentLauncherPackageName(AppContext.context));
        }
    }

    /**
     * Maps the launcher state to reports. EXIST adds 32210 before the success counters, and
     * UNEXIST adds 32211 before the failure counters. UNKNOW goes to onUriUnknown with no extra
     * counter.
     */
    private LauncherDao.ShortcutExistState checkAndReport() {
        LauncherDao.ShortcutExistState shortcutExiest = LauncherDao.isShortcutExit(AppContext.context,
                "手机资料医生");
        if (shortcutExiest == LauncherDao.ShortcutExistState.EXIST) {
            SoftUseUploadController.reportCount(32210, false);
            this.onShortcutCreated();
        } else if (shortcutExiest == LauncherDao.ShortcutExistState.UNEXIST) {
            SoftUseUploadController.reportCount(32211, false);
            this.onShortcutCreateFailed();
        } else {
            this.onUriUnknown();
        }
        return shortcutExiest;
    }

    /**
     * Up to six queries, with a 60-second sleep between them and none after the last, so a full
     * run takes about five minutes plus query time. An iteration that finds checkPending false
     * does nothing and skips its sleep, so clearing the flag ends the loop once the current sleep
     * finishes.
     */
    private Runnable pollingTask = new Runnable() {
        @Override
        public void run() {

            // 查询6次，每次1分钟
            pollingRunning.set(true);
            int queryTimes = 6;
            for (int i = 0; i < queryTimes; i++) {
                if (checkPending.get()) {
                    if (LauncherDao.isShortcutExit(AppContext.context, "手机资料医生") == LauncherDao.ShortcutExistState.EXIST) {
                        // The same counter CheckShortcutJobService sends when it finds the
                        // shortcut.
                        SoftUseUploadController.reportCount(32195, false);
                        onShortcutCreated();
                        checkPending.set(false);
                        // Success also cancels the alarm or job, because the result is already
                        // known.
                        cancelTimeCheck();
                        break;
                    } else {
                        if (i + 1 < queryTimes) {
                            try {
                                // An interrupted sleep is only printed, and the loop moves on to
                                // the next iteration.
                                Thread.sleep(60000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            pollingRunning.set(false);
        }
    };

    private AtomicBoolean pollingRunning = new AtomicBoolean(false);

    public void cancelTimeCheck() {
        FileLog.logInfo(TAG, "cancelTimeCheck");
        // Below API 21 the delayed check is an alarm; from 21 on it is CheckShortcutJobService's
        // job, which matches the API level that class targets.
        if (Build.VERSION.SDK_INT < 21) {
            AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.WAKEUP_SHORTCUT_RESULT");
        } else {
            CheckShortcutJobService.cancelJob(AppContext.context);
        }
        // Writes false to one stored flag and records the current time under another key.
        SharedPrefsSettings.getInstance().putBoolean("W_H_N_T_C_K_S_H_R_T_R_U_T", false);
        SharedPrefsSettings.getInstance().putLong("L_S_T_S_T_C_K_S_T_T", System.currentTimeMillis());
        checkPending.set(false);
        // Only resets the flag; a polling thread that is already running still finishes its loop,
        // but with checkPending cleared it makes no more queries.
        pollingRunning.set(false);
    }

    /**
     * Starts a new polling thread only when a check is pending and no polling run has marked
     * itself as running.
     */
    public void resumePollingCheck() {
        if (checkPending.get() && !pollingRunning.get()) {
            this.beginPollingCheck();
        }
    }

    private void beginPollingCheck() {
        FileLog.logInfo(TAG, "beginPollingCheck");
        // pollingTask can block for minutes in Thread.sleep, so it runs on its own thread.
        Thread t = new Thread(pollingTask);
        t.start();
    }

    private void unregisterScreenReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is why every Throwable is caught.
            AppContext.context.unregisterReceiver(screenReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void resetCheckPending() {
        this.checkPending.set(false);
    }

    private static void reportManufacturerSuccess() {
        // Build.MANUFACTURER is lower-cased and compared with fixed names; an empty value, or a
        // maker not in the list, reports nothing.
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            String lowerManufacturer = manufacturer.toLowerCase();
            if (lowerManufacturer.equals("huawei")) {
                SoftUseUploadController.reportCount(32049, true);
            } else if (lowerManufacturer.equals("oneplus")) {
                SoftUseUploadController.reportCount(32052, true);
            } else if (lowerManufacturer.equals("360")) {
                SoftUseUploadController.reportCount(32053, true);
            } else if (lowerManufacturer.equals("oppo")) {
                SoftUseUploadController.reportCount(32050, true);
            } else if (lowerManufacturer.equals("gionee")) {
                SoftUseUploadController.reportCount(32051, true);
            } else if (lowerManufacturer.equals("lemobile")) {
                SoftUseUploadController.reportCount(32061, true);
            } else if (lowerManufacturer.equals("lenovo")) {
                SoftUseUploadController.reportCount(32063, true);
            } else if (lowerManufacturer.equals("yulong")) {
                SoftUseUploadController.reportCount(32064, true);
            } else if (lowerManufacturer.equals("meizu")) {
                SoftUseUploadController.reportCount(32062, true);
            } else if (lowerManufacturer.equals("vivo")) {
                SoftUseUploadController.reportCount(32065, true);
            } else if (lowerManufacturer.equals("xiaomi")) {
                SoftUseUploadController.reportCount(32060, true);
            }
        }
    }

    private static void reportManufacturerFailure() {
        // Matches makers the same way as reportManufacturerSuccess, but each maker has its own
        // failure counter.
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            String lowerManufacturer = manufacturer.toLowerCase();
            if (lowerManufacturer.equals("huawei")) {
                SoftUseUploadController.reportCount(32059, true);
            } else if (lowerManufacturer.equals("oneplus")) {
                SoftUseUploadController.reportCount(32070, true);
            } else if (lowerManufacturer.equals("360")) {
                SoftUseUploadController.reportCount(32067, true);
            } else if (lowerManufacturer.equals("oppo")) {
                SoftUseUploadController.reportCount(32068, true);
            } else if (lowerManufacturer.equals("gionee")) {
                SoftUseUploadController.reportCount(32069, true);
            } else if (lowerManufacturer.equals("lemobile")) {
                SoftUseUploadController.reportCount(32055, true);
            } else if (lowerManufacturer.equals("lenovo")) {
                SoftUseUploadController.reportCount(32057, true);
            } else if (lowerManufacturer.equals("yulong")) {
                SoftUseUploadController.reportCount(32058, true);
            } else if (lowerManufacturer.equals("meizu")) {
                SoftUseUploadController.reportCount(32056, true);
            } else if (lowerManufacturer.equals("xiaomi")) {
                SoftUseUploadController.reportCount(32054, true);
            } else if (lowerManufacturer.equals("vivo")) {
                SoftUseUploadController.reportCount(32066, true);
            }
        }
    }

    private static String buildRomInfo() {
        // Joins the fields with ';': platform P, manufacturer M, launcher L and display D give
        // "P;M;L;D".
        return  PlatformInfo.getPlatform() + ";" + Build.MANUFACTURER + ";" + LauncherDao.getCurrentLauncherPackageName(AppContext.context) + ";" + Build.DISPLAY;
    }

    private String getRomDisplay() {
        String display = "";
        try {
            // Reads Build.DISPLAY by reflection; for a static field, field.get ignores its
            // argument, so passing the Class object works. Any exception returns null.
            Class<?> clazz = Class.forName("android.os.Build");
            Field field = clazz.getDeclaredField("DISPLAY");
            display = (String) field.get(clazz);
        } catch (ClassNotFoundException e) {
            FileLog.logError(TAG, "getRomMessage():" + e.toString());
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e) {
            FileLog.logError(TAG, "getRomMessage():" + e.toString());
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            FileLog.logError(TAG, "getRomMessage():" + e.toString());
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            FileLog.logError(TAG, "getRomMessage():" + e.toString());
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            FileLog.logError(TAG, "getRomMessage():" + e.toString());
            e.printStackTrace();
            return null;
        }

        // A null or empty display is sent as "UNKOWN".
        if (display == null || display.equals("")) {
            display = "UNKOWN";
        }
        return display;
    }
}
