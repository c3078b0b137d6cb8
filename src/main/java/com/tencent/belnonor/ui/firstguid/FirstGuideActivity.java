/*
 * Sends the user straight from first launch (or an upgrade launch) to the home screen without
 * showing any UI of its own. onCreate reads the first-run and update flags from the launching
 * intent and records install data. On a first run or update it sets a preference flag and, once
 * privacy consent has been given, schedules the startup tasks. It then calls gotoMainUI, which
 * writes the first-run state and starts the home activity with both flags forwarded. After that it
 * routes to login or to the contact permission check and finishes. While resumed, a receiver
 * counts close-system-dialog broadcasts.
 */
package com.tencent.belnonor.ui.firstguid;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.StartupTasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import account.AccountApiProvider;
import app.postlogin.FirstLoginTask2;
import app.syvatra.SyvaTraManager;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import login.LoginHelper;

/**
 * 首次运行介绍界面
 */
public class FirstGuideActivity extends PimBaseFragmentActivity {
    protected static final String TAG = "FirstGuideActivity";

    /**
     * 是否第一次运行的标识
     */
    public static final String FIRST_RUN_FIRST_GUIDE = "FIRST_RUN_FIRST_GUIDE";

    /**
     * 是否从旧版本升级的标识
     */
    public static final String IS_UPDATE_FROM_OLD_VERSION = "IS_UPDATE_FROM_OLD_VERSION";

    /**
     * 当前界面的activity
     */
    private Activity activity;

    /**
     * 是否第一次运行进来
     */
    private boolean isFirstRun = false;

    /**
     * 是否从较早版本更新来
     */
    private boolean isUpdate = false;

    /**
     * 是否已获得过窗口焦点
     */
    boolean hasFocused = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLog.logInfo(TAG, "onCreate");

        activity = this;

        // Clears "V_M_G_M_SYNC_INIT" on every launch of this screen, before the intent flags are
        // even read.
        SharedPrefsSettings.getInstance().putBoolean("V_M_G_M_SYNC_INIT", false);

        // Each flag is false when the launching intent lacks the extra; both are later forwarded
        // unchanged to the home activity and decide the routing in
        // doctorDetectLoginReturnNeedSync2.
        isFirstRun = getIntent().getBooleanExtra(FIRST_RUN_FIRST_GUIDE, false);
        isUpdate = getIntent().getBooleanExtra(IS_UPDATE_FROM_OLD_VERSION, false);
        FileLog.logInfo(TAG, "isFirstRun:" + isFirstRun + " isUpdate:" + isUpdate);

        // Only a fresh install (first run, not an update) counts as a version install; an update,
        // or a launch with neither flag, only marks the install time.
        if (!isUpdate && isFirstRun) {
            SyvaTraManager.getInstance().onVersionInstalled();
        } else {
            SyvaTraManager.getInstance().markInstallTime();
        }

        // Startup tasks are scheduled here only after the privacy dialog has been accepted;
        // without consent this path schedules nothing.
        if (isFirstRun || isUpdate) {
            SharedPrefsSettings.getInstance().putBoolean("KY_N_R_NV_W", true);
            // 启动startupTasks
            if (PrivacyDialogActivity.hasAllowed()) {
                StartupTasks.scheduleStartupTasks();
            }
        }

        // gotoMainUI calls finish(), which does not end this method, so the report below still
        // runs.
        gotoMainUI();

        // 统计首次启动
        SoftUseUploadController.reportCount(33708, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasFocused) {
            hasFocused = true;
        }
    }

    /**
     * 根据登录状态转向登录或检查通讯录权限
     */
    private void doctorDetectLoginReturnNeedSync2() {
        // 首次运行在未登录的情况下是否需要转向登录
        if ((isUpdate || isFirstRun) && !AccountApiProvider.getAccount().isLogined()) {
            // 统计未登陆用户的跳转次数
            SoftUseUploadController.reportCount(32564, false);
            // Tags the login request under "login_jump_src" as coming from the guide page, and
            // hands a FirstLoginTask2 to the login helper.
            Bundle bundle = new Bundle();
            bundle.putString("login_jump_src", "login_jump_src_guide_page");
            LoginHelper.getInstance().login(activity, bundle, new FirstLoginTask2());
        } else {
            // Logged-in users, and launches that are neither a first run nor an update, get the
            // one-time contact permission check instead of login.
            ContactPermissionHelper.checkContactPermissionOnce(this);
        }
    }

    /**
     * The order matters: the home activity is started first, then login or the permission check is
     * launched, and only then does this screen finish.
     */
    public void gotoMainUI() {
        FileLog.logInfo(TAG, "gotoMainUI");

        // 记录首次运行状态
        SharedPrefsSettings.getInstance().putInt("SOFT_IS_FIRST_RUN", 2);

        // 跳转
        Intent intent = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
        // With CLEAR_TOP, any activities above an existing home instance in the task are cleared
        // rather than a second home copy being stacked on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(FIRST_RUN_FIRST_GUIDE, isFirstRun);
        intent.putExtra(IS_UPDATE_FROM_OLD_VERSION, isUpdate);

        // A failed start is only printed; the routing step and finish() still run.
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 转向登录或者手机选择通讯录
        doctorDetectLoginReturnNeedSync2();

        finish();
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling finishes the screen, but gotoMainUI still runs
        // afterwards, so pressing back also leads to the home screen.
        super.onBackPressed();
        // 统计用户点击返回引导界面次数
        SoftUseUploadController.reportCount(33784, false);
        gotoMainUI();
    }

    /**
     * 监听短按Home键的广播
     */
    private class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 短按Home键
            SoftUseUploadController.reportCount(33785, false);
        }
    }

    /**
     * Created eagerly; registerHomeReceiver recreates it if it has been set to null.
     */
    private CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver();

    /**
     * Registered on every resume and unregistered on every pause, so broadcasts are only counted
     * while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerHomeReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeReceiver(this);
    }

    private void registerHomeReceiver(Context context) {
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new CloseDialogReceiver();
        }
        try {
            // ACTION_CLOSE_SYSTEM_DIALOGS is the system broadcast sent when system dialogs are
            // dismissed, for example on a Home key press; registration errors are swallowed.
            final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(closeDialogReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
     * absorbs it, for example after a failed registration in onResume.
     */
    private void unregisterHomeReceiver(Context context) {
        try {
            if (closeDialogReceiver != null) {
                context.unregisterReceiver(closeDialogReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
