package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.accessibilityclick.logic.SettingsGuideHelper;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.uninstall.UninstallMarker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import app.AppContext;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 辅助功能选择对话框
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class AccessibilityInstallDialogActivity extends PimBaseActivity {

    /**
     * Static state below is shared by every instance of this dialog and is read by the static
     * handler, so the most recent initData wins.
     */
    private static final String TAG = AccessibilityInstallDialogActivity.class.getSimpleName();

    // 按钮
    private Button openButton;
    private Button closeButton;
    private TextView tipsText;

    // 辅助功能已打开
    private boolean openAccessibilitySuccess;
    // 安装拦截功能已打开
    private boolean openInterceptSuccess;

    private TextView openFailDesc;

    private InstallSuccessHandler handler;

    // 引导按钮被点击前为true
    private boolean waitingForReturn = true;
    // 引导按钮是否被点击过
    private boolean guideClicked;
    // 是否是自动卸载流程
    private static boolean autoUninstall;

    private SettingsGuideHelper installLogic;

    private InterceptOpenReceiver interceptReceiver;

    /**
     * Loaded from the "op_ac_i" preference at the end of initData; when true the handler skips the
     * GOBACK broadcast.
     */
    public static boolean inputIsAccessibility = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 让用户“去打开”辅助功能项
                case R.id.accessibilty_install_guide_open_fail_go: {
                    installLogic.notifyStrategy();
                    installLogic.openSettings();
                    break;
                }
                case R.id.accessibilty_install_guide_open_fail_cancel: {
                    finish();
                    break;
                }

                case R.id.accessibility_install_guide_btn: {
                    // From now on each onResume calls continueInstall and closes the dialog if
                    // accessibility is still off.
                    waitingForReturn = false;
                    SoftUseUploadController.reportCount(35308, false);
                    SoftUseUploadController.reportCount(36361, false);
                    SoftUseUploadController.reportCount(36408, false);
                    guideClicked = true;
                    // The service already reported a connection, so go straight to starting
                    // interception.
                    if (openAccessibilitySuccess) {
                        startInterceptService();
                    } else {
                        // nullToEmpty keeps a null brand from throwing; OPPO devices go through
                        // the separate guide activity.
                        if (StringUtil.nullToEmpty(PlatformInfo.getBrand()).equalsIgnoreCase("oppo")) { // 展开oppo的辅助功能设置页面
                            Intent intent = new Intent(AccessibilityInstallDialogActivity.this, OpenAccessibilityGuideActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else { // 打开辅助功能设置页面
                            openAccessibilitySettings();
                        }
                    }
                    break;
                }

                case R.id.accessibility_install_guide_close: {
                    SoftUseUploadController.reportCount(35309, false);
                    // The UninstallMarker event is posted after finish() has been requested.
                    finish();
                    EventBus.getDefault().post(new UninstallMarker());
                    break;
                }
            }
        }
    };

    @Override
    protected void initData() {
        Log.i(TAG, "initData");
        setContentView(R.layout.accessibility_install_guide_dialog);
        openButton = (Button) findViewById(R.id.accessibility_install_guide_btn);
        closeButton = (Button) findViewById(R.id.accessibility_install_guide_close);
        tipsText = (TextView) findViewById(R.id.tv_auto_install_tips);
        openFailDesc = (TextView) findViewById(R.id.accessibilty_install_guide_open_fail_desc);
        findViewById(R.id.accessibilty_install_guide_open_fail_cancel).setOnClickListener(clickListener);
        findViewById(R.id.accessibilty_install_guide_open_fail_go).setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        guideClicked = false;
        installLogic = new SettingsGuideHelper();
        interceptReceiver = new InterceptOpenReceiver();
        // 监听安装拦截开启成功的广播
        registerInterceptReceiver();
        // Created before initAccessibilityService so a connection reported right after
        // registration is not dropped by the null check in the callback.
        handler = new InstallSuccessHandler(this);
        initAccessibilityService();
        SoftUseUploadController.reportCount(36360, false);
        // Records when the guide was last shown.
        SharedPrefsSettings.getInstance().putLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME", System.currentTimeMillis());
        if (getIntent() != null) {
            // Without the extra this is false, which also clears a value left by an earlier
            // instance.
            autoUninstall = getIntent().getBooleanExtra("isAutoUninstall", false);
            if (autoUninstall) {
                tipsText.setText(getString(R.string.str_accessibility_dialog_title_uninstall));
                closeButton.setText("手动卸载");
            } else {
                SoftUseUploadController.reportCount(36407, false);
            }
        }
        inputIsAccessibility = SharedPrefsSettings.getInstance().getBoolean("op_ac_i", false);
    }

    private void registerInterceptReceiver() {
        // A failed registration is only logged; the later unregister is guarded the same way.
        try {
            IntentFilter interceptFilter = new IntentFilter();
            interceptFilter.addAction("ACTION_NOTIFY_INSTALL_INTERCEPT_OPEN_SUCCESS");
            registerReceiver(interceptReceiver, interceptFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void unregisterInterceptReceiver() {
        // 注销安装拦截接收器
        try {
            unregisterReceiver(interceptReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUIInitFinished() {
        SoftUseUploadController.reportCount(35307, false);
    }

    @Override
    public void onBackPressed() {
        // The activity is already finishing when the reports below are sent.
        super.onBackPressed();
        if (!guideClicked) {
            SoftUseUploadController.reportCount(35310, false);
        } else {
            // Device details are reported only when accessibility came on but interception never
            // confirmed.
            if (openAccessibilitySuccess && !openInterceptSuccess) {
                String manufacturer = "";
                try {
                    manufacturer = android.os.Build.MANUFACTURER;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                SoftUseUploadController.reportStringParams(35322, false, manufacturer, StringUtil.nullToEmpty(PlatformInfo.getModel()), String.valueOf(android.os.Build.VERSION.SDK_INT));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // With handler null, callbacks that arrive after destroy are ignored by their null checks.
        guideClicked = false;
        handler = null;
        // 移除服务回调
        try {
            Intent serviceIntent = new Intent(AccessibilityInstallDialogActivity.this, PermissionAccessibility.class);
            // Wraps the same callback binder that initAccessibilityService registered, so the
            // service receives the one it was given.
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callBack.asBinder());
            serviceIntent.setAction("ACTION_REMOVE_CALLBACK");

            Bundle mBundle = new Bundle();
            mBundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            mBundle.putParcelable("accessibility_callback", parcelable);
            serviceIntent.putExtra("accessibility_bundle", mBundle);
            ServiceStarter.startServiceSafely(this, serviceIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 注销安装拦截接收器
        unregisterInterceptReceiver();
        // 继续后续流程
        try {
            // Runs on every destroy, in addition to the call in onResume; both exceptions are only
            // logged.
            AccessibilityGuideLogic.continueInstall();
        } catch (StorageUnavailableException e) {
            e.printStackTrace();
        } catch (InsufficientSpaceException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the interception-enabled broadcast, brings this task back in front and closes the
     * dialog.
     */
    private class InterceptOpenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 安装拦截功能已打开
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("ACTION_NOTIFY_INSTALL_INTERCEPT_OPEN_SUCCESS")) {
                Log.i(TAG, "ACTION_INSTALL_INTERCEPT_OPEN_SUCCESS\\n");
                openInterceptSuccess = true;
                // 统计打开成功
                SoftUseUploadController.reportCount(35312, false);
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // moveTaskToFront needs API 11.
                if (Build.VERSION.SDK_INT >= 11) {
                    activityManager.moveTaskToFront(getTaskId(), 0);
                }
                finish();
            }
        }
    }


    // 打开辅助功能设置页面
    private void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Settings opens in a new task that keeps no history entry and is left out of recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
            // The tips screen is started on top of settings; if either launch throws, the dialog
            // closes.
            Intent intent2 = new Intent(AppContext.context, OpenAccessibilityGuideActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
        } catch (Exception ex) {
            finish();
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: mOpenAccessibilitySuccess" + openAccessibilitySuccess + "  mOpenInstallInterceptSuccess:" + openInterceptSuccess);
        refreshOpenState();
        Log.i("AccessibilityTest", "mOpenAccessibilitySuccess 成功: " + openAccessibilitySuccess);
        // Only after the guide button was pressed, i.e. when returning from settings or the guide.
        if (!waitingForReturn) {
            try {
                AccessibilityGuideLogic.continueInstall();
            } catch (StorageUnavailableException e) {
                e.printStackTrace();
            } catch (InsufficientSpaceException e) {
                e.printStackTrace();
            }

            // openAccessibilitySuccess is set only by onServiceConnected; if it never arrived, the
            // dialog gives up.
            if (!openAccessibilitySuccess) {
                finish();
            }
        }
    }

    // 刷新辅助功能是否打开
    private void refreshOpenState() {
        // Nothing happens until the guide button has been pressed. If accessibility is on but
        // interception was not confirmed, the failure layout replaces the guide and the intercept
        // service is stopped.
        if (guideClicked) {
            if (!openAccessibilitySuccess) {
                String toastMsg =  getString(R.string.openaccessbilityfalse);
                Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
            } else {
                if (!openInterceptSuccess) {
                    findViewById(R.id.accessibilty_install_guide_open_accessibility_layout).setVisibility(View.GONE);
                    findViewById(R.id.accessibility_install_guide_intercept_fail_layout).setVisibility(View.VISIBLE);
                    TextView tvTitle = (TextView) findViewById(R.id.accessibilty_install_guide_open_fail_desc);
                    tvTitle.setText(installLogic.getGuideTitle());
                    stopInterceptService();
                }
            }
        }
    }

    private void stopInterceptService() {
        try {
            Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
            intent.setAction("ACTION_STOP_INSTALL_INTERCEPT");
            ServiceStarter.startServiceSafely(AppContext.context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binder callback from PermissionAccessibility; work is handed to the handler. Message 2 has
     * no case in the handler and is ignored.
     */
    private IAccessibilityCallBack callBack = new IAccessibilityCallBack.Stub() {
        @Override
        public void onServiceUnbind() throws RemoteException {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            // Set before the message is posted so the handler and onResume see the connected
            // state.
            openAccessibilitySuccess = true;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {

        }
    };

    /**
     * Holds the activity weakly so queued messages do not keep a finished dialog alive; only what
     * == 1 is handled.
     */
    private static class InstallSuccessHandler extends Handler {
        private final WeakReference<AccessibilityInstallDialogActivity> activityRef;

        InstallSuccessHandler(AccessibilityInstallDialogActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 辅助功能已打开
                Log.i(TAG, "开启成功");
                AccessibilityInstallDialogActivity activity = activityRef.get();
                if (activity != null) {
                    // guideClicked separates a user who enabled the service from this dialog from
                    // one whose service was already on.
                    if (activity.guideClicked) {
                        SoftUseUploadController.reportCount(35311, false);
                        if (autoUninstall) {
                            String toastMsg = activity.getString(R.string.str_setting_open_accessibility_success_and_auto_uninstall);
                            Toast.makeText(AppContext.context, toastMsg, Toast.LENGTH_LONG).show();
                        } else {
                            String toastMsg = activity.getString(R.string.str_setting_open_accessibility_success_and_auto_install);
                            Toast.makeText(AppContext.context, toastMsg, Toast.LENGTH_LONG).show();
                        }
                        SoftUseUploadController.reportCount(36409, false);
                        activity.startInterceptService();
                    } else {
                        SoftUseUploadController.reportCount(35313, false);
                    }
                    activity.finish();
                    // Finishes first, then unless inputIsAccessibility is set, broadcasts the
                    // GOBACK action.
                    if (!inputIsAccessibility) {
                        backToActivity();
                    }
                }
            }
        }
    }

    /**
     * Sends GOBACK at once and again 500 ms later, except on vivo devices, which get only the
     * first send.
     */
    public static void backToActivity() {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.belnonor.GOBACK");
        AppContext.context.sendBroadcast(intent);
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if(!StringUtil.nullToEmpty(PlatformInfo.getBrand()).equalsIgnoreCase("vivo")){
                    AppContext.context.sendBroadcast(intent);
                }
            }
        }, 500);
    }

    // 开启安装拦截服务
    private void startInterceptService() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
                intent.setAction("ACTION_INSTALL_INTERCEPT");
                ServiceStarter.startServiceSafely(AppContext.context, intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two start requests: the first registers the callback binder, passed in a bundle whose class
     * loader is set to the service's; the second asks the service to check it is alive.
     */
    private void initAccessibilityService() {
        try {
            Intent serviceIntent = new Intent(AccessibilityInstallDialogActivity.this, PermissionAccessibility.class);
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callBack.asBinder());
            serviceIntent.setAction("ACTION_INIT_SERVICE");
            Bundle mBundle = new Bundle();
            mBundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            mBundle.putParcelable("accessibility_callback", parcelable);
            serviceIntent.putExtra("accessibility_bundle", mBundle);
            ServiceStarter.startServiceSafely(this, serviceIntent);
            Intent checkIntent = new Intent(AccessibilityInstallDialogActivity.this, PermissionAccessibility.class);
            checkIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
            ServiceStarter.startServiceSafely(this, checkIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
