/*
 * Shows a full-screen guide that asks the user to turn on an accessibility service, and tracks
 * whether that service has connected. initData wires the two buttons and then hands a binder
 * callback to the PermissionAccessibility service, followed by a liveness check. The service's
 * connect callback is posted to a main-thread handler, which sets serviceReady. serviceReady then
 * decides what the second button does and whether Back is ignored. Coming back from settings
 * through onRestart finishes the activity, and onDestroy sends the same binder with a remove
 * action.
 */
package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.service.background.obj.DownloadType;
import com.tencent.belnonor.sdk.utils.DeviceUtils;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;

import app.AppContext;

import config.ConfigHolder;

import io.FlagHolder;

import java.lang.ref.WeakReference;

import service.ServiceHelper;

import stats.StatHelper;

/**
 *
 * 开启无障碍服务的全面屏弹框引导
 */
public class AccessibilityOpenGuideDialogActivity extends PimBaseActivity {

    /**
     * Keeps its layout text unless the activity was started with the extra isAutoUninstall set to
     * true.
     */
    private TextView tipView;

    //静态类 + 弱引用，避免持有Activity导致内存泄露
    private static class GuideHandler extends Handler {
        /**
         * Held weakly so a message still queued after the activity is collected is dropped instead
         * of keeping the activity alive.
         */
        private final WeakReference<AccessibilityOpenGuideDialogActivity> activityRef;

        GuideHandler(AccessibilityOpenGuideDialogActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            //1: 无障碍服务已连接
            if (msg.what == 1) {
                AccessibilityOpenGuideDialogActivity activity = activityRef.get();
                if (activity != null) {
                    // From here on the second button installs instead of cancelling, and Back is
                    // no longer swallowed.
                    activity.serviceReady = true;
                    Toast.makeText(AppContext.context, activity.getString(R.string.am5),
                            Toast.LENGTH_SHORT).show();

                    StatHelper.report(31379, false);
                }

            }
        }
    }

    private GuideHandler handler;

    /**
     * Shared by both buttons and dispatched on the clicked view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.u1://去开启
                    StatHelper.report(31377, false);

                    // TextUtils.isEmpty treats null as empty, so a null or empty key leaves
                    // FlagHolder.flag unchanged.
                    if (!TextUtils.isEmpty(ConfigHolder.getKey())) {
                        FlagHolder.flag = true;
                    }

                    openAccessibilitySettings();
                    break;
                case R.id.u2://安装KingRoot 或 关闭
                    // Before the service connects, this button cancels: it sets result code 272
                    // and finishes, so the caller can tell the guide was abandoned.
                    if (serviceReady) {
                        StatHelper.report(31790, false);

                        installKingRoot();
                    } else {
                        StatHelper.report(31378, false);

                        Toast.makeText(AccessibilityOpenGuideDialogActivity.this,
                                getString(R.string.a8g), Toast.LENGTH_SHORT).show();
                        setResult(272);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Button button;

    /**
     * Written only on the main thread, by the handler; initData resets it to false.
     */
    private boolean serviceReady = false;

    /**
     * The service calls these methods over the binder, so they forward a message to the handler
     * rather than touching views or fields directly.
     */
    private IAccessibilityCallBack callback = new IAccessibilityCallBack.Stub() {

        @Override
        public void onServiceUnbind() throws RemoteException {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {

        }

        @Override
        public void onServiceConnected() throws RemoteException {
            handler.sendEmptyMessage(1);
        }

    };


    @Override
    protected void initData() {

        // Created before registerCallback, because the stub uses handler without a null check and
        // a connect callback may come right after registering.
        handler = new GuideHandler(this);

        setContentView(R.layout.a3);
        findViewById(R.id.u1).setOnClickListener(clickListener);
        button = (Button) findViewById(R.id.u2);
        tipView = (TextView) findViewById(R.id.bi5);
        button.setOnClickListener(clickListener);
        serviceReady = false;
        button.setText(getString(R.string.abd));

        if (getIntent() != null && getIntent().getBooleanExtra("isAutoUninstall",false)) {
            tipView.setText(getString(R.string.abg));
        }

        // Registration runs last, after the views and listeners it depends on are in place.
        registerCallback();

    }

    @Override
    protected void onUIInitFinished() {
    }


    /**
     * Opens the shared install screen for one fixed package, using recover-type download. The last
     * tag ends in the current time in seconds, for example 12345678 ms becomes 12345.
     */
    private void installKingRoot() {

        String url = "http://cdn.example/icons/kingroot.png";

        String downloadUrl = "https://download.example/apps/kingroot.apk";

        AppInstallBaseActivity.jumpToMe(this, getString(R.string.a7r), getString(R.string.a7q),
                url,
                downloadUrl,
                "com.kingroot.kinguser", getString(R.string
                        .a7p), DownloadType.RECOVER, "1.0",
                "kingroot一键授权获取，授权管理", url, "5000053",
                "|com.kingroot.kinguser_11|||5|" + System.currentTimeMillis() / 1000L, null);

    }

    private void openAccessibilitySettings() {

        // The hint text depends on DeviceUtils.checkFlag. It is shown at the bottom with a 30 px
        // offset, built on the application context rather than this activity.
        String toast = AppContext.context.getString(R.string.am3);
        if (DeviceUtils.checkFlag(this)) {
            toast = AppContext.context.getString(R.string.am4);
        }
        AccessibilityTipDialog tipDialog = new AccessibilityTipDialog(AppContext.context, toast);
        tipDialog.setGravity(Gravity.BOTTOM, 0, 30);
        tipDialog.show();

        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Settings opens as a fresh task that keeps no history, skips animation and stays out of
        // recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // If no settings screen resolves, startActivity throws and the guide closes instead of
        // staying stuck.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Init is sent before the liveness check, so the callback is registered by the time the check
     * can report a connection.
     */
    private void registerCallback() {
        try {
            Intent initIntent = new Intent(this, PermissionAccessibility.class);
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callback.asBinder());
            initIntent.setAction("ACTION_INIT_SERVICE");
            Bundle bundle = new Bundle();
            // Lets the bundle unmarshal the callback parcelable with the service's class loader.
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", parcelable);
            initIntent.putExtra("accessibility_bundle", bundle);
            ServiceHelper.start(this, initIntent);

            Intent check = new Intent(this, PermissionAccessibility.class);
            check.setAction("ACTION_CHECK_SERVICE_ALIVE");
            ServiceHelper.start(this, check);
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * Any restart finishes the activity, including the return from the settings screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Intent intent = new Intent(this, PermissionAccessibility.class);
            // Wraps the same binder again so the service can match and drop the callback it stored
            // at init.
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callback.asBinder());
            intent.setAction("ACTION_REMOVE_CALLBACK");
            Bundle bundle = new Bundle();
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", parcelable);
            intent.putExtra("accessibility_bundle", bundle);
            ServiceHelper.start(this, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed until the service has connected, so the guide cannot be dismissed that
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!serviceReady) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
