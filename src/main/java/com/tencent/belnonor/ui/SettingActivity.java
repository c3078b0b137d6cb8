/*
 * Runs the settings screen: it loads saved switch values into toggles, routes row taps and toggle
 * changes to the matching action, and tracks whether the accessibility service is connected.
 * initData looks up views and attaches listeners before it sets the initial switch states, and it
 * creates the handler before starting the service so callbacks always have a target. The service
 * reports through a binder callback, which posts messages 1 and 2 to a SettingHandler. The handler
 * stores that state under op_ac_i and updates the label on the main thread. The
 * security-protection row shows a blocking dialog and binds a status checker to the same handler;
 * the checker's later messages close the dialog and open the protection screen.
 */
package com.tencent.belnonor.ui;

import app.AppContext;
import app.alarm2.AlarmController;
import app.callback3.HandlerBinder;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.ObteRelStrategy;
import app.device.ConfigFacade;
import app.filesearch.BackupManager;
import app.news.request.NewsStatusProtocol;
import app.notification.NotificationController;
import app.postlogin.ReturnOkAndFinishTask;
import app.reddot.RedDotManager;
import app.security.SecurityStatusChecker;
import app.obterel.config.ObteRelConfig;
import app.ui.util.NotificationGuide;
import app.ui.util.SettingsLauncher;
import app.ui.util.SyncInitUtil;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;
import network.NetworkChecker;
import login.LoginHelper;
import app.report2.SoftUseUploadController;
import android.Manifest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import com.tencent.belnonor.apps.autobackup.AutoBackupGuidanceActivity;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.news.protocol.ISetOpenPriorityGuidProtocol;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends PimBaseActivity {

    private static final String TAG = "SettingActivity";
    private static final String ACTION_CHECK_SERVICE_ALIVE = "ACTION_CHECK_SERVICE_ALIVE";
    private static final String ACTION_INIT_SERVICE = "ACTION_INIT_SERVICE";

    /**
     * Refreshed from the checker's isActive just before the protection screen opens, then passed
     * to it as the HAS_BIND extra.
     */
    private boolean hasBind;
    private ImageView newUpdateImage;
    /**
     * Account accessor set first in initData; refreshSyncStatus reads its login state and type, so
     * it must be set before initViews6 runs.
     */
    private AccountInfoApi protocolConfig;
    /**
     * Last-sync text built by updateSyncTimeText: either a formatted time or the not-synced
     * string.
     */
    private String timeText;
    /**
     * Request code given to the login flow when feedback is opened without a logged-in account.
     */
    public static final int REQUEST_FOR_FEED_BACK_LOGIN = 910;
    private static final String ACTION_REMOVE_CALLBACK = "ACTION_REMOVE_CALLBACK";
    private static final String KEY_ACCESSIBILITY_CALLBACK = "accessibility_callback";
    private static final String KEY_ACCESSIBILITY_BUNDLE = "accessibility_bundle";

    /**
     * Set together with accessibilityPending when the user is sent to system settings while the
     * service is not connected. Both must be true for updateAccessibilityState to show the
     * one-time success toast, and both are cleared afterwards.
     */
    private boolean accessibilityRequested = false;
    private boolean accessibilityPending = false;
    /**
     * Created on the main thread in initData, so binder callbacks posted here run their UI work on
     * the main looper.
     */
    private SettingHandler handler;

    private ToggleButton timerReminderSwitch;
    private ToggleButton softRecordSwitch;
    private ToggleButton callLogSwitch;
    private ToggleButton baikePushSwitch;
    private RelativeLayout baikePushLayout;
    private ViewGroup contentLayout;
    private ToggleButton settingsSwitch;
    /**
     * Status checker bound to handler on the protection row; its isActive result becomes hasBind.
     */
    private HandlerBinder securityProtectManager;
    /**
     * Written by the binder callbacks; openAccessibilitySettings reads it to decide whether to
     * guide the user and arm the success toast.
     */
    private boolean connected;
    private ToggleButton permNotifySwitch;

    /**
     * Binder handed to the accessibility service. Its methods run on a binder thread, so they only
     * set connected and post message 1 (connected) or 2 (unbound) instead of touching views.
     * onServiceDestroyed only logs and leaves connected unchanged.
     */
    private IAccessibilityCallBack callBack = new IAccessibilityCallBack.Stub() {
        @Override
        public void onServiceUnbind() throws RemoteException {
            FileLog.logError(TAG, "onServiceUnbind");
            connected = false;
            SettingActivity.this.handler.sendEmptyMessage(2);
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {
            FileLog.logError(TAG, "onServiceDestroyed");
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            FileLog.logError(TAG, "onServiceConnected");
            connected = true;
            SettingActivity.this.handler.sendEmptyMessage(1);
        }
    };

    /**
     * Registers the callback with the service and then asks it to check whether it is alive. Both
     * steps are start-service intents aimed at the same service class and told apart by their
     * action.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void readJumpFromIntent() {
        // Redundant with the check in initData, but it keeps the method harmless when called on
        // older platforms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        try {
            Intent intent = new Intent(this, PermissionAccessibility.class);
            IAccessibilityCallBackParcelable callBack = new IAccessibilityCallBackParcelable(this.callBack.asBinder());
            intent.setAction(ACTION_INIT_SERVICE);
            Bundle bundle = new Bundle();
            // The bundle's class loader is set to the service class's loader so that the custom
            // parcelable wrapping the binder can be unparcelled.
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable(KEY_ACCESSIBILITY_CALLBACK, callBack);
            intent.putExtra(KEY_ACCESSIBILITY_BUNDLE, bundle);
            ServiceStarter.startServiceSafely(this, intent);

            // 检查服务是否存活
            Intent otherIntent = new Intent(this, PermissionAccessibility.class);
            otherIntent.setAction(ACTION_CHECK_SERVICE_ALIVE);
            ServiceStarter.startServiceSafely(this, otherIntent);
        } catch (Throwable e) {
            // Any failure, including one from starting the service, is printed and swallowed; the
            // screen then gets no callbacks and the label keeps its layout value.
            e.printStackTrace();
        }
        return;
    }

    @Override
    public void initData() {
        this.protocolConfig = AccountApiProvider.getAccount();
        this.securityProtectManager = new SecurityStatusChecker(); /* 创建业务类对象 */
        setContentView(R.layout.setting_main_ui);

        initViews6();
        initTopbar();
        initSwitchStates();
        this.handler = new SettingHandler(this);
        // With no strategy, the accessibility row keeps its layout visibility and the service is
        // never contacted.
        ObteRelStrategy obteRelStrategy = ConfigStrategyFactory.getStrategy100014();
        if (obteRelStrategy != null) {
            ObteRelConfig obteRelConfig = obteRelStrategy.getObteRelConfigParam2();
            // Both a Jelly Bean or later platform and a config with closeAccessibility false are
            // needed to show the row and start the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !obteRelConfig.closeAccessibility) {
                findViewById(R.id.accessibility_layout).setVisibility(View.VISIBLE);
                readJumpFromIntent(); // 唤醒服务读取信息
            }
        }
        // Also called from onResume, so the auto-backup label updates after returning from the
        // guidance screen.
        jumpToBackUriIfNeeded();

    }

    /**
     * 点击返回键返回到首页
     */
    @Override
    public void onBackPressed() {
        // Opens the home screen on its data tab before finishing; the top bar's back arrow also
        // routes here.
        startActivity(new Intent(this, BelnoNorHomeActivity.class).putExtra("jump_tab", "data"));
        super.onBackPressed();
    }

    @Override
    public void onUIInitFinished() {
        FileLog.logInfo(TAG, "onUIInitFinished");
    }

    private void jumpToBackUriIfNeeded() {
        // Only sets the auto-backup label: open while a backup period is active, closed otherwise.
        if (AutoBackupManager.isInBackupPeriod()) {
            ((TextView) findViewById(R.id.auto_backup_switch_text)).setText(R.string.str_setting_soft_open);
        } else {
            ((TextView) findViewById(R.id.auto_backup_switch_text)).setText(R.string.str_setting_soft_close);
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until a checker message reaches the handler and
     * calls dismissDialog.
     */
    private void showSecurityProtectDialog() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, SecurityProtectSettingActivity.class);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create(3);
        dialog.show();
    }

    /**
     * Holds the security dialog; showSecurityProtectDialog is the only place that assigns it.
     */
    Dialog dialog;

    /**
     * Expects showSecurityProtectDialog to have run first; closes the dialog only if it is still
     * on screen.
     */
    private void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(this, PermissionAccessibility.class);
                IAccessibilityCallBackParcelable callBack = new IAccessibilityCallBackParcelable(this.callBack.asBinder());
                intent.setAction(ACTION_REMOVE_CALLBACK);
                Bundle bundle = new Bundle();
                bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
                bundle.putParcelable(KEY_ACCESSIBILITY_CALLBACK, callBack);
                intent.putExtra(KEY_ACCESSIBILITY_BUNDLE, bundle);
                ServiceStarter.startServiceSafely(this, intent);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sets the label to open or closed. Example: the user confirms the install dialog while
     * disconnected, so both flags are set; the service then connects and message 1 arrives, which
     * shows the toast, reports once and clears the flags. A later reconnect shows no toast.
     */
    void updateAccessibilityState(boolean b0) {
        TextView softText = (TextView) findViewById(R.id.setting_soft);
        if (b0) {
            softText.setText(R.string.str_setting_soft_open);
            if (accessibilityRequested && accessibilityPending) {
                Toast.makeText(AppContext.context, getString(R.string.str_setting_open_accessibility_success), Toast.LENGTH_SHORT).show();
                SoftUseUploadController.reportCount(31374, false);
                accessibilityRequested = false;
                accessibilityPending = false;
            }
        } else {
            softText.setText(R.string.str_setting_soft_close);
        }
    }

    /**
     * Recomputes the sync text, then shows the new-update badge only when the red-dot manager
     * reports one.
     */
    private void updateNewUpdateVisibility() {
        refreshSyncStatus();
        if (RedDotManager.getInstance().isAlreadyKnowNewUpdate()) {
            newUpdateImage.setVisibility(View.VISIBLE);
        } else {
            newUpdateImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        FileLog.logInfo(TAG, "onResume");
        super.onResume();
        // Badge and sync text are refreshed on every resume, not only at creation.
        updateNewUpdateVisibility();
        jumpToBackUriIfNeeded();
        SoftUseUploadController.reportCount(34615, false);
    }

    /**
     * Looks up views and attaches the shared listeners. It calls refreshSyncStatus, which needs
     * protocolConfig to be set already.
     */
    private void initViews6() {
        this.newUpdateImage = (ImageView) findViewById(R.id.new_update);
        findViewById(R.id.introduce_web_btn).setOnClickListener(clickListener);
        findViewById(R.id.setting_soft_install).setOnClickListener(clickListener);
        refreshSyncStatus();
        this.securityProtectView = findViewById(R.id.setting_security_protect);
        this.securityProtectView.setOnClickListener(clickListener);
        this.softRecordSwitch = (ToggleButton) findViewById(R.id.tb_soft_record_switch);
        // CompoundButton.performClick toggles the button before calling this listener, so the
        // handler flips it back. onSoftRecordToggle then sees the state before the tap. Example:
        // the switch is on and the user taps it; it goes off, back on, and the confirm dialog asks
        // before disabling.
        this.softRecordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softRecordSwitch.setChecked(!softRecordSwitch.isChecked());
                onSoftRecordToggle();
            }
        });
        // The shared listener has no case for this switch, so its state is saved only by
        // disableSoftRecord.
        this.softRecordSwitch.setOnCheckedChangeListener(checkedChangeListener);
        this.baikePushSwitch = (ToggleButton) findViewById(R.id.tb_baike_push_switch);
        // Defaults to on when NEWS_PUSH_SWITCH has never been stored.
        this.baikePushSwitch.setChecked(SharedPrefsSettings.getInstance().getBoolean("NEWS_PUSH_SWITCH", true));
        this.baikePushSwitch.setOnCheckedChangeListener(checkedChangeListener);
        this.baikePushLayout = (RelativeLayout) findViewById(R.id.switcher_layout_baike_push);
        // The news push row is hidden below Lollipop and shown otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            baikePushLayout.setVisibility(View.GONE);
        } else {
            baikePushLayout.setVisibility(View.VISIBLE);
        }

        // Ad switch, driven by the shared listener; AD_PUSH_SWITCH defaults to on.
        this.baikePushSwitch = (ToggleButton) findViewById(R.id.tb_ad_switch);
        this.baikePushSwitch.setChecked(SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true));
        this.baikePushSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // Its initial state comes from the READ_CALL_LOG permission check in initSwitchStates, not
        // from a stored value.
        this.callLogSwitch = (ToggleButton) findViewById(R.id.tb_call_switch);
        this.callLogSwitch.setOnCheckedChangeListener(checkedChangeListener);
        this.timerReminderSwitch = (ToggleButton) findViewById(R.id.tb_timer_reminder_switch);
        this.timerReminderSwitch.setOnCheckedChangeListener(checkedChangeListener);
        findViewById(R.id.sync_about).setOnClickListener(clickListener);
        // Taps on these rows flip or act on the matching switch; the checked-change listener then
        // stores the value.
        findViewById(R.id.switcher_layout_timer_reminder).setOnClickListener(clickListener);
        findViewById(R.id.switcher_layout_soft_record).setOnClickListener(clickListener);
        findViewById(R.id.sync_feedback).setOnClickListener(clickListener);
        findViewById(R.id.scan_block).setOnClickListener(clickListener);
        findViewById(R.id.auto_backup_block).setOnClickListener(clickListener);
        findViewById(R.id.switcher_layout_calllog).setOnClickListener(clickListener);
        findViewById(R.id.switcher_layout_sync_content).setOnClickListener(clickListener);
    }

    /**
     * Only logged-in accounts of type 2, 6 or 10 recompute the sync text; in all other cases
     * timeText keeps its previous value.
     */
    private void refreshSyncStatus() {
        if (!protocolConfig.isLogined()) {
            return;
        }
        switch (protocolConfig.getAccountType()) {
            case 2:
            case 6:
            case 10:
                updateSyncTimeText();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the title and style 4, and sends the back arrow through onBackPressed so both ways out
     * lead to home.
     */
    private void initTopbar() {
        AndroidLTopbar mAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.setting_main_ui_top_bar);
        mAndroidLTopbar.setTitleText(R.string.mainui_popup_acc_and_setting);
        mAndroidLTopbar.setStyle(4);
        mAndroidLTopbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive;
     * messages for a collected activity still update preferences where shown.
     */
    private static class SettingHandler extends Handler {

        private final WeakReference<SettingActivity> activityRef;

        SettingHandler(SettingActivity activity) {
            this.activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The op_ac_i preference is written before the activity check, so the state is
                    // kept even if the screen is gone.
                    SharedPrefsSettings.getInstance().putBoolean("op_ac_i", true);
                    SettingActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.updateAccessibilityState(true);
                    }
                    return;
                case 2:
                    SharedPrefsSettings.getInstance().putBoolean("op_ac_i", false);
                    activity = activityRef.get();
                    if (activity != null) {
                        activity.updateAccessibilityState(false);
                    }
                    return;
                // The three checker codes are handled the same way: refresh hasBind, close the
                // waiting dialog, and open the protection screen with HAS_BIND.
                case 36877:
                case 36878:
                case 36886:
                    activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }
                    if (activity.securityProtectManager != null) {
                        // If the checker is missing, hasBind keeps its last value.
                        activity.hasBind = activity.securityProtectManager.isActive();
                    }
                    activity.dismissDialog();
                    Intent intent = new Intent();
                    intent.setClass(activity, SecurityProtectSettingActivity.class);
                    intent.putExtra("HAS_BIND", activity.hasBind);
                    activity.startActivity(intent);
                    return;
            }
        }
    }

    /**
     * Shows the not-synced string when an initial sync is still needed or L_C_S_T is 0. Otherwise
     * the stored millisecond timestamp is formatted with a pattern taken from resources.
     */
    private void updateSyncTimeText() {
        if (!SyncInitUtil.isNeedRunInitSync()) {
            long lastSyncTime = SharedPrefsSettings.getInstance().getLong("L_C_S_T", 0L);
            if (0L != lastSyncTime) {
                // The format pattern comes from a string resource, so its layout can differ by
                // locale.
                timeText = new SimpleDateFormat(getString(R.string.setting_sync_time_format)).format(new Date(lastSyncTime));
            } else {
                timeText = getString(R.string.have_not_synclog);
            }
        } else {
            timeText = getString(R.string.have_not_synclog);
        }
    }

    /**
     * A confirm dialog that cannot be cancelled: the positive button opens system accessibility
     * settings and the negative one only closes it.
     */
    private void showConfirmDialog(int titleResId, int messageResId) {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, BackupManager.class);
        dialogBuilder.setMessageRes(messageResId).setTitleRes(titleResId).setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAccessibilitySettings();
            }
        }).setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.create(2).show();
    }

    /**
     * When disconnected, shows a bottom guidance toast offset by 30, arms both success flags and
     * reports; when connected, it clears them so no toast follows. Both paths then open system
     * accessibility settings.
     */
    private void openAccessibilitySettings() {
        if (!connected) {
            GuidanceToast toast = new GuidanceToast(AppContext.context, getString(R.string.str_setting_open_accessibility));
            toast.setGravity(Gravity.BOTTOM, 0, 30);
            toast.show();
            accessibilityRequested = true;
            accessibilityPending = true;
            SoftUseUploadController.reportCount(31373, false);
        } else {
            accessibilityRequested = false;
            accessibilityPending = false;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK with CLEAR_TASK opens settings in a fresh task; NO_HISTORY drops it once the
        // user leaves, and it stays out of recents and skips the animation.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Devices without an accessibility settings screen just log the exception.
            e.printStackTrace();
        }
    }

    private View securityProtectView = null;

    /**
     * Logged-in users go straight to the feedback page; others go to login with request code 910
     * and a task that reports success and finishes.
     */
    private void openFeedback() {
        SoftUseUploadController.reportCount(31412, false);
        if (AccountInfo2.getInstance().isLogined()) {
            jumpToFeedbackWeb();
        } else {
            LoginHelper.getInstance().login(this, REQUEST_FOR_FEED_BACK_LOGIN, new ReturnOkAndFinishTask());
        }
    }

    /**
     * 跳转到反馈界面
     */
    private void jumpToFeedbackWeb() {
        // The feedback page opens only outside the test environment; inside it, only a toast is
        // shown.
        if (!ConfigFacade.isTestEnvironment()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", AppContext.context.getString(R.string.setting_feedback));
            bundle.putString("url", ConfigFacade.getFeedbackUrl());
            bundle.putBoolean("jsenabled", true);
            bundle.putBoolean("show_more", false);
            BelnoNorWebViewActivity.jumpToMe(this, bundle);
        } else {
            Toast.makeText(this, "测试环境用不了的，不用测试了,因为之前的测试环境链接被当成正式环境用了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single click handler for every row, dispatched by view id; ids without a case are ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sync_feedback: /* 建议与反馈 */
                    openFeedback();
                    break;
                case R.id.setting_security_protect: /* 安全保护 */
                    SoftUseUploadController.reportCount(30113, false);
                    // Without a network, an alert offers the network settings and nothing is
                    // bound, so no checker message will arrive.
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        showSecurityProtectDialog();
                        // The dialog is shown before binding so it already exists when the
                        // handler's message closes it.
                        securityProtectManager.bind(handler);
                    } else {
                        // 弹出设置网络提示框
                        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(SettingActivity.this, SettingActivity.class);
                        dialogBuilder.setMessageRes(R.string.str_login_error_network_fail)
                                .setTitleRes(R.string.str_warmtip_title)
                                .setIconRes(android.R.drawable.ic_dialog_alert)
                                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        SettingsLauncher.openSettings(SettingActivity.this);
                                    }
                                });
                        dialogBuilder.create(1).show();
                    }
                    break;
                case R.id.switcher_layout_sync_content:
                    Intent syncContentSelectIntent = new Intent();
                    syncContentSelectIntent.setClass(SettingActivity.this, SyncContentSelectActivity.class);
                    SettingActivity.this.startActivity(syncContentSelectIntent);
                    break;
                case R.id.introduce_web_btn:
                    SoftUseUploadController.reportCount(30115, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.common_question));
                    bundle.putBoolean("fixed_title", true);
                    bundle.putString("url", "http://help.example/touch/product/synassistant_platform_app.html?ADTAG=veda.synassistant.app");
                    BelnoNorWebViewActivity.jumpToMe(SettingActivity.this, bundle);
                    break;
                case R.id.switcher_layout_calllog:
                    // Flipping the switch fires the checked-change listener, which stores N_B_CL;
                    // no permission is requested here.
                    if (null != callLogSwitch) {
                        boolean checked = SettingActivity.this.callLogSwitch.isChecked();
                        FileLog.logInfo(TAG, "switcher_layout_calllog isChecked = " + checked);
                        SettingActivity.this.callLogSwitch.setChecked(!checked);
                    }
                    break;
                case R.id.switcher_layout_timer_reminder: /* 通讯录异动提醒 */
                    if (null != SettingActivity.this.timerReminderSwitch) {
                        SettingActivity.this.timerReminderSwitch.setChecked(!SettingActivity.this.timerReminderSwitch.isChecked());
                    }
                    break;
                case R.id.scan_block: /* 网页扫描登录 */
                    SoftUseUploadController.reportCount(33974, false);
                    Intent scanIntent = new Intent();
                    scanIntent.setClass(SettingActivity.this, BeginScanActivity.class);
                    // Tells the scan screen it was opened from the settings screen.
                    scanIntent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.SETTING_MANAGEMENT);
                    SettingActivity.this.startActivity(scanIntent);
                    break;
                case R.id.switcher_layout_soft_record:
                    // The row itself does not toggle the switch, so onSoftRecordToggle sees the
                    // current state directly.
                    onSoftRecordToggle();
                    break;
                case R.id.auto_backup_block:
                    SoftUseUploadController.reportCount(34616, false);
                    SettingActivity.this.startAutoBackupGuidance();
                    break;
                case R.id.setting_soft_install:
                    // Path from the install row to the accessibility confirm dialog and then to
                    // system settings.
                    showConfirmDialog(R.string.str_file_exit_wait_title, R.string.str_system_setting_dialog_messagfe);
                    break;
                case R.id.sync_about:
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, AboutActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * A checked switch asks for confirmation before turning off; an unchecked one turns on at
     * once. Does nothing until the switch has been looked up.
     */
    private void onSoftRecordToggle() {
        if (null != this.softRecordSwitch) {
            if (softRecordSwitch.isChecked()) {
                showSoftRecordCloseDialog();
            } else {
                disableSoftRecord();
            }
        }
    }

    /**
     * The cancel button does nothing, so the switch stays on.
     */
    private void showSoftRecordCloseDialog() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(SettingActivity.this, SettingActivity.class);
        dialogBuilder.setTitleRes(R.string.str_soft_record_close_confirm)
                .setSecondaryMessage(getString(R.string.str_soft_record_close_tip))
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        disableSoftRecord();
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        dialogBuilder.create(2).show();
    }

    /**
     * Flips the switch either way and stores the result under N_B_S. Example: off, toggled to on,
     * stores true.
     */
    private void disableSoftRecord() {
        softRecordSwitch.toggle();
        boolean isChecked = softRecordSwitch.isChecked();
        SharedPrefsSettings.getInstance().putBoolean("N_B_S", isChecked);
    }

    /**
     * Timer reminder and soft record default to on. The call log switch mirrors the READ_CALL_LOG
     * permission. The permission notification switch gets its own listener here instead of the
     * shared one.
     */
    private void initSwitchStates() {
        SettingsStore settings = SharedPrefsSettings.getInstance();
        boolean isChecked = settings.getBoolean("DATA_CHANGE_CHECK_SWITCH", true);
        // The shared listener is already attached, so a value different from the layout's runs it
        // and writes the value back.
        this.timerReminderSwitch.setChecked(isChecked);
        isChecked = settings.getBoolean("N_B_S", true);
        this.softRecordSwitch.setChecked(isChecked);
        isChecked = PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
        this.callLogSwitch.setChecked(isChecked);
        isChecked = SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true);
        this.permNotifySwitch = (ToggleButton) findViewById(R.id.tb_perm_ntf);
        this.permNotifySwitch.setChecked(isChecked);
        this.permNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores isChecked and flips the stored value, which stays matched to the switch
                // because both start from K_P_N_E.
                toggleNotifyPermission();
            }
        });
    }

    /**
     * Reads K_P_N_E (default on) and stores its inverse. Example: stored true becomes false and
     * the notification is cancelled; stored false becomes true and permission is requested,
     * refreshing only if granted.
     */
    private void toggleNotifyPermission() {
        boolean isEnabled = SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true);
        SharedPrefsSettings.getInstance().putBoolean("K_P_N_E", !isEnabled);
        if (!isEnabled) {
            // 开启权限
            NotificationController.getInstance().requestPermission(this, true, true, 0, new NotificationController.ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        NotificationController.getInstance().requestRefresh();
                    }
                }
            });
        } else {
            // 关闭
            NotificationController.getInstance().cancelNotification();
        }
    }

    private void startAutoBackupGuidance() {
        Intent intent = new Intent(this, AutoBackupGuidanceActivity.class);
        // FROM_SETTING lets the guidance screen know it was opened from here.
        intent.putExtra("FROM_SETTING", true);
        startActivity(intent);
    }

    /**
     * Shared by the call log, timer, news push and ad switches; soft record has no case, and any
     * other id is ignored.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.tb_call_switch:
                    FileLog.logInfo(TAG, "tb_call_switch isChecked = " + isChecked);
                    SharedPrefsSettings.getInstance().putBoolean("N_B_CL", isChecked);
                    break;
                case R.id.tb_timer_reminder_switch:
                    SharedPrefsSettings.getInstance().putBoolean("DATA_CHANGE_CHECK_SWITCH", isChecked);
                    // Only turning the reminder on calls setLastNoticeTime2; turning it off just
                    // stores false.
                    if (isChecked) {
                        AlarmController.getInstance().setLastNoticeTime2();
                    }
                    break;
                case R.id.tb_baike_push_switch:
                    // Turning the switch on calls updateStatus(0) and off calls updateStatus(1);
                    // NEWS_PUSH_SWITCH is written only in onSuccess, and each failure shows a
                    // retry toast.
                    if (isChecked) { // 调用开启的接口
                        SoftUseUploadController.reportCount(37346, false);
                        SoftUseUploadController.reportCount(37344, false);
                        new NewsStatusProtocol().updateStatus(0, new ISetOpenPriorityGuidProtocol.GuidCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG,"SetOpenPriorityGuidProtocolImpl open onSuccess");
                                SharedPrefsSettings.getInstance().putBoolean("NEWS_PUSH_SWITCH",true);
                                // Showing the guide touches UI, so it is posted to the main thread
                                // from the protocol callback.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each guide event reports one of two counters, chosen by
                                        // whether path equals NOTIFICATION; denied and skipped
                                        // events report nothing.
                                        NotificationGuide.showForced(SettingActivity.this, NotificationGuide.GuideType.NEWS_SWITCH, new NotificationGuide.GuideListener() {
                                            @Override
                                            public void onShown(String path) {
                                                if (path.equals("NOTIFICATION")) {
                                                    SoftUseUploadController.reportCount(37302, false);
                                                } else {
                                                    SoftUseUploadController.reportCount(37334, false);
                                                }
                                            }
                                            @Override
                                            public void onRequested(String path) {
                                                if (path.equals("NOTIFICATION")) {
                                                    SoftUseUploadController.reportCount(37303, false);
                                                } else {
                                                    SoftUseUploadController.reportCount(37335, false);
                                                }
                                            }
                                            @Override
                                            public void onDenied2(String path) {
                                            }
                                            @Override
                                            public void onDismissed(String path) {
                                                if (path.equals("NOTIFICATION")) {
                                                    SoftUseUploadController.reportCount(37304, false);
                                                } else {
                                                    SoftUseUploadController.reportCount(37336, false);
                                                }
                                            }
                                            @Override
                                            public void onSkipped() {
                                            }
                                            @Override
                                            public void onAllowed2(String path) {
                                                if (path.equals("NOTIFICATION")) {
                                                    SoftUseUploadController.reportCount(37305, false);
                                                } else {
                                                    SoftUseUploadController.reportCount(37337, false);
                                                }
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                Log.e(TAG, "SetOpenPriorityGuidProtocolImpl open onFail");
                                Toast.makeText(SettingActivity.this,"百科推送开启失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {//调用关闭的接口
                        SoftUseUploadController.reportCount(37345, false);
                        SoftUseUploadController.reportCount(37347, false);
                        new NewsStatusProtocol().updateStatus(1, new ISetOpenPriorityGuidProtocol.GuidCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "SetOpenPriorityGuidProtocolImpl close onSuccess");
                                SharedPrefsSettings.getInstance().putBoolean("NEWS_PUSH_SWITCH",false);
                            }

                            @Override
                            public void onFailure() {
                                Log.e(TAG, "SetOpenPriorityGuidProtocolImpl close onFail");
                                Toast.makeText(SettingActivity.this,"百科推送关闭失败,请重试",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                case R.id.tb_ad_switch:
                    // Ignores isChecked and flips the stored AD_PUSH_SWITCH value (default on).
                    boolean adEnable = SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true);
                    SharedPrefsSettings.getInstance().putBoolean("AD_PUSH_SWITCH",!adEnable);

            }
        }
    };
}
