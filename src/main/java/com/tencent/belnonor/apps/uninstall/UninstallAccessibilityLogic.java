/*
 * Starts the PermissionAccessibility service and sends it uninstall requests. On Jelly Bean and
 * later, construction queues a background task that starts the service twice: first with an init
 * action carrying a binder callback, then with a liveness-check action. The service reports back
 * through that callback, which keeps the connected field and a persisted boolean setting in step.
 * isConnected refreshes the field from the setting, and startInstallDialog relies on its last
 * value. beginUninstall is static and only sends a package name to the service.
 */
package com.tencent.belnonor.apps.uninstall;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import executor.BackgroundExecutor;
import app.AppContext;
import app.util4.ServiceStarter;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.ui.AccessibilityInstallDialogActivity;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 卸载软件辅助功能
 * 1.绑定辅助功能服务
 * 2.通过辅助功能服务卸载软件
 * 3.展示辅助功能窗口
 */
public class UninstallAccessibilityLogic {
    /**
     * Written by the service callback and by isConnected; startInstallDialog reads whichever value
     * was written last.
     */
    private boolean connected = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public UninstallAccessibilityLogic() {
        // Below Jelly Bean no service is started, so connected stays false unless isConnected
        // reads a stored true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    bindAccessibilityService();
                }
            });
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindAccessibilityService() {

        try {
            final Intent mIntent = new Intent(AppContext.context, PermissionAccessibility.class);
            // The callback field's initializer runs before this constructor body, so the field is
            // non-null when this background task reads it.
            final IAccessibilityCallBackParcelable mCallbackStub = new IAccessibilityCallBackParcelable(callback.asBinder());
            mIntent.setAction("ACTION_INIT_SERVICE");
            //辅助功能初始化参数
            Bundle mBundle = new Bundle();
            // Setting the class loader lets the receiving side unmarshal the custom parcelable
            // stored in the bundle.
            mBundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            mBundle.putParcelable("accessibility_callback", mCallbackStub);
            mIntent.putExtra("accessibility_bundle", mBundle);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, mIntent);

            // A second start request, sent after the init request, asks the service to check that
            // it is alive.
            final Intent mIntent1 = new Intent(AppContext.context, PermissionAccessibility.class);
            mIntent1.setAction("ACTION_CHECK_SERVICE_ALIVE");
            mIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, mIntent1);

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the accessibility setup dialog with auto-uninstall enabled unless the service was last
     * seen connected; call isConnected first to get a fresh value. The result comes back under
     * request code 256.
     */
    public void startInstallDialog(PimBaseActivity activity) {
        if (connected) return;
        Intent intent = new Intent(activity, AccessibilityInstallDialogActivity.class);
        intent.putExtra("isAutoUninstall", true);
        activity.startActivityForResult(intent, 256);
    }

    public boolean isConnected() {
        connected = SharedPrefsSettings.getInstance().getBoolean("op_ac_i", false);
        return connected;
    }


    /**
     * Binder stub passed to the service: unbind clears both the field and the stored flag, connect
     * sets both, and destroy only logs.
     */
    private IAccessibilityCallBack callback = new IAccessibilityCallBack.Stub() {
        @Override
        public void onServiceUnbind() throws RemoteException {
            FileLog.logInfo("UninstallAppLogic", "onServiceUnbind");
            connected = false;
            SharedPrefsSettings.getInstance().putBoolean("op_ac_i", false);
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {
            FileLog.logInfo("UninstallAppLogic", "onServiceDestroyed");
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            //服务启动后会回调
            FileLog.logInfo("UninstallAppLogic", "onServiceConnected");
            connected = true;
            SharedPrefsSettings.getInstance().putBoolean("op_ac_i", true);
        }
    };

    /**
     * Does nothing below Jelly Bean; any failure to start the service is printed and swallowed.
     */
    public static void beginUninstall(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
                intent.setAction("ACTION_BEGIN_UNINSTALL");
                intent.putExtra("PACKAGE_NAME", packageName);
                ServiceStarter.startServiceSafely(AppContext.context, intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
