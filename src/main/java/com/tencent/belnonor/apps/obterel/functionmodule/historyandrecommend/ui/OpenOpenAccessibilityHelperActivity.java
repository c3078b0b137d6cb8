/*
 * Guides the user to turn on an accessibility service. On initData it starts the
 * PermissionAccessibility service with a Binder callback, asks the service to check it is alive,
 * shows a guidance toast and opens the system accessibility settings. The callback only posts
 * messages to a handler; a connected report leads to a success toast and a usage count. When the
 * activity is restarted it finishes, and onDestroy sends the same callback again with
 * ACTION_REMOVE_CALLBACK.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import java.lang.ref.WeakReference;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.util4.ServiceStarter;

/**
 * 引导用户开启无障碍服务的Activity
 */
public class OpenOpenAccessibilityHelperActivity extends PimBaseActivity {

    /**
     * Created in initData before the service is started, because the callback posts to it.
     */
    private AccessibilityHandler handler;

    /**
     * Holds the activity weakly so queued messages do not keep it alive; if the reference is
     * cleared, the toast and report are skipped.
     */
    private static class AccessibilityHandler extends Handler {

        private final WeakReference<OpenOpenAccessibilityHelperActivity> activityRef;

        AccessibilityHandler(OpenOpenAccessibilityHelperActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 1 comes from onServiceConnected; what 2, from onServiceUnbind, falls to
                // default and does nothing.
                case 1:
                    final OpenOpenAccessibilityHelperActivity activity = activityRef.get();
                    if (activity != null) {
                        Toast.makeText(AppContext.context, activity.getString(R.string.str_setting_open_accessibility_success), Toast.LENGTH_SHORT).show();
                        SoftUseUploadController.reportCount(31379, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passed to the service as a Binder; onServiceDestroyed is left empty and ignored.
     */
    private IAccessibilityCallBack callback = new IAccessibilityCallBack.Stub() {
        @Override
        public void onServiceUnbind() throws RemoteException {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {

        }
    };

    @Override
    protected void initData() {
        // Must come before jumpToBackUriIfNeeded, since a callback arriving while handler is still
        // null would throw a NullPointerException.
        handler = new AccessibilityHandler(this);
        jumpToBackUriIfNeeded();
        readJumpFromIntent();
    }

    /**
     * 显示引导提示，跳转到无障碍设置界面
     */
    private void readJumpFromIntent() {

        GuidanceToast mToast = new GuidanceToast(AppContext.context, AppContext.context.getString(R.string.str_setting_open_accessibility));
        mToast.setGravity(Gravity.BOTTOM, 0, 30);
        mToast.show();

        // 跳转到系统无障碍设置界面
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Opens settings in a fresh task that is left out of recents, not kept in history and
        // shown without animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // If no activity handles the settings action, the stack trace is printed and the helper
        // closes instead of staying open.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 启动无障碍服务并注册回调，再检查服务是否存活
     */
    private void jumpToBackUriIfNeeded() {
        try {
            Intent mIntent = new Intent(this, PermissionAccessibility.class);
            // The callback's Binder is wrapped in a Parcelable so it can ride inside the intent's
            // bundle.
            IAccessibilityCallBackParcelable callBackParcelable = new IAccessibilityCallBackParcelable(callback.asBinder());
            mIntent.setAction("ACTION_INIT_SERVICE");
            Bundle bundle = new Bundle();
            // The bundle uses the class loader that loaded PermissionAccessibility, so the custom
            // Parcelable class can be resolved when the bundle is read.
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", callBackParcelable);
            mIntent.putExtra("accessibility_bundle", bundle);
            ServiceStarter.startServiceSafely(AppContext.context, mIntent);

            // A second start request with ACTION_CHECK_SERVICE_ALIVE follows the init request; it
            // carries no callback.
            Intent uiIntent = new Intent(this, PermissionAccessibility.class);
            uiIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
            ServiceStarter.startServiceSafely(AppContext.context, uiIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void onRestart() {
        // onRestart runs when the activity comes back after being stopped, such as on return from
        // settings, so the helper closes then.
        super.onRestart();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Intent mIntent = new Intent(this, PermissionAccessibility.class);
            // Wraps the same callback Binder that was sent with ACTION_INIT_SERVICE.
            IAccessibilityCallBackParcelable callBackParcelable = new IAccessibilityCallBackParcelable(callback.asBinder());
            mIntent.setAction("ACTION_REMOVE_CALLBACK");
            Bundle bundle = new Bundle();
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", callBackParcelable);
            mIntent.putExtra("accessibility_bundle", bundle);
            ServiceStarter.startServiceSafely(this, mIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
