package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import java.lang.ref.WeakReference;

import app.AppContext;
import app.pelnevio.PelneVioUtil;
import app.util4.ServiceStarter;

import app.report2.SoftUseUploadController;

import sales.cache.SalesStorage;

/**
 * 辅助功能选择对话框
 */
public class OldAccessibilityInstallDialogActivity extends PimBaseActivity {
    private Button ignoreButton;
    private TextView titleView;
    private OldSuccessHandler handler;

    @Override
    protected void initData() {
        // Must be set before initAccessibilityService: the callback dereferences handler with no
        // null check, and it is never cleared.
        handler = new OldSuccessHandler(this);
        setContentView(R.layout.accessibility_uninstall_dialog);
        findViewById(R.id.dialog_button_button1).setOnClickListener(clickListener);
        ignoreButton = (Button) findViewById(R.id.dialog_button_button2);
        titleView = (TextView) findViewById(R.id.title);
        ignoreButton.setOnClickListener(clickListener);
        ignoreButton.setText(getString(R.string.str_accessibility_close_dialog));
        if(getIntent() != null){
            boolean autoUninstall = getIntent().getBooleanExtra("isAutoUninstall", false);
            if(autoUninstall){
                titleView.setText(getString(R.string.str_accessibility_dialog_title_uninstall));
            }
        }
        initAccessibilityService();
    }

    private void openAccessibilitySettings() {
        String toastMsg = AppContext.context.getString(R.string.str_setting_open_accessibility);
        // Flyme devices get a different hint text.
        if ("Flyme".equals(PlatformInfo.getRomName())) {
            toastMsg = AppContext.context.getString(R.string.str_setting_open_accessibility_flyme);
        }
        // The hint toast is shown before settings is launched.
        GuidanceToast toast = new GuidanceToast(AppContext.context, toastMsg);
        toast.setGravity(Gravity.BOTTOM, 0, 30);
        toast.show();
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If settings cannot be opened, the dialog closes.
            finish();
        }
    }

    private IAccessibilityCallBack callBack = new IAccessibilityCallBack.Stub() {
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

    private void initAccessibilityService() {
        try {
            Intent intent = new Intent(OldAccessibilityInstallDialogActivity.this, PermissionAccessibility.class);
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callBack.asBinder());
            intent.setAction("ACTION_INIT_SERVICE");
            Bundle mBundle = new Bundle();
            mBundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            mBundle.putParcelable("accessibility_callback", parcelable);
            intent.putExtra("accessibility_bundle", mBundle);
            ServiceStarter.startServiceSafely(this, intent);

            Intent checkIntent = new Intent(OldAccessibilityInstallDialogActivity.this, PermissionAccessibility.class);
            checkIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
            ServiceStarter.startServiceSafely(this, checkIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        // Coming back after a stop, e.g. from the settings screen, closes the dialog.
        super.onRestart();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same callback binder that initAccessibilityService passed to the
        // service.
        super.onDestroy();
        // 移除服务回调
        try {
            Intent serviceIntent = new Intent(OldAccessibilityInstallDialogActivity.this, PermissionAccessibility.class);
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
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_button_button1: {
                    SoftUseUploadController.reportCount(31377, false);
                    // Sets PelneVioUtil.disabled only when the loaded sales string is
                    // non-empty.
                    if(!TextUtils.isEmpty(SalesStorage.loadSales())){
                        PelneVioUtil.disabled = true;
                    }
                    openAccessibilitySettings();
                    break;
                }

                case R.id.dialog_button_button2: {
                    SoftUseUploadController.reportCount(31378, false);
                    Toast.makeText(OldAccessibilityInstallDialogActivity.this,getString(R.string.obterel_accessibylity_guide_ignore), Toast.LENGTH_SHORT).show();
                    // Result code 272 tells the caller the user chose to ignore the guide.
                    setResult(272);
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Weak reference so pending messages do not retain the activity; only what == 1 is handled,
     * with a toast and two reports.
     */
    private static class OldSuccessHandler extends Handler {
        private final WeakReference<OldAccessibilityInstallDialogActivity> activityRef;

        OldSuccessHandler(OldAccessibilityInstallDialogActivity  activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                OldAccessibilityInstallDialogActivity activity = activityRef.get();
                if(activity != null){
                    String toastMsg = activity.getString(R.string.str_setting_open_accessibility_success);
                    Toast.makeText(AppContext.context, toastMsg, Toast.LENGTH_SHORT).show();
                    SoftUseUploadController.reportCount(31379, false);
                    SoftUseUploadController.reportCount(36362, false);
                }
            }
        }
    }
}
