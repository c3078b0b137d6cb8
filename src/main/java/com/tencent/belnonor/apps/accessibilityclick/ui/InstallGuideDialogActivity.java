/*
 * Runs a two-step full-screen guide: first the accessibility service must connect, then the
 * service is told to turn on install interception. Progress is tracked by openRequested,
 * accessibilityOpened and installInterceptOpened. The open button either starts interception at
 * once or sends the user to accessibility settings; devices of one fixed brand go to a separate
 * guide screen instead. The service's connect callback, posted through a weak-reference handler,
 * starts interception only if the user has asked for it. Each resume calls refreshStatus to move
 * the layout to the second step. A success broadcast brings the task to the front and finishes;
 * onDestroy removes the callback and unregisters the receiver.
 */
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
import androidx.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityLogic;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.sdk.utils.DeviceUtils;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;

import java.lang.ref.WeakReference;

import service.ServiceHelper;

import stats.StatHelper;

/**
 *
 * 禁止安装App的全面屏弹框引导页
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class InstallGuideDialogActivity extends PimBaseActivity {
    private static final String TAG = "InstallGuideDialogActivity";
    private static class InstallGuideHandler extends Handler {
        /**
         * Weak reference, so a late message cannot keep a destroyed activity alive; a collected
         * activity makes the message a no-op.
         */
        private final WeakReference<InstallGuideDialogActivity> activityRef;
        InstallGuideHandler(InstallGuideDialogActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            //1: 无障碍服务已连接
            if (msg.what == 1) {
                Logger.i(TAG,"开启成功");
                InstallGuideDialogActivity activity = activityRef.get();
                if (activity != null) {
                    // A connection only moves the flow forward after the user has tapped open. A
                    // connection without that request is reported under a separate stat id and
                    // starts nothing.
                    if (activity.openRequested) {
                        StatHelper.report(35311, false);
                        if (activity != null) {
                            Toast.makeText(AppContext.context, activity.getString(R.string.am5),
                                    Toast.LENGTH_SHORT).show();
                        }

                        activity.startInstallIntercept();
                    } else {
                        StatHelper.report(35313, false);
                    }


                }
            }
        }
    }
    private InstallGuideHandler handler;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ap://去开启
                    StatHelper.report(35308, false);

                    // Set before branching so that refreshStatus treats the user as mid-flow on
                    // return, whichever path is taken below.
                    openRequested = true;
                    // The service already connected earlier, so settings is skipped and the second
                    // step runs at once.
                    if (accessibilityOpened) {
                        startInstallIntercept();
                    } else {
                        // nonNull guards a null brand before the case-insensitive comparison.
                        String manufacturer = StringUtil.nonNull(PlatformInfo.getBrand());
                        if (manufacturer.equalsIgnoreCase("oppo")) {//oppo特殊处理
                            Intent intent = new Intent(InstallGuideDialogActivity.this, OpenAccessibilityGuideActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            jumpedToOppo = true;
                        } else {
                            openAccessibilitySettings();
                        }
                    }
                    break;
                case R.id.aw://关闭
                    finish();
                    break;
                // reset must run before start so the guide logic begins again from its first step.
                case R.id.ay://重新开启
                    guideLogic.reset();
                    guideLogic.start();
                    break;
                // Of the two close controls, only this one reports a stat before finishing.
                case R.id.aq://关闭
                    StatHelper.report(35309, false);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private TextView openButtonText;//开启按钮
    private ImageView closeView;//关闭按钮

    private TextView statusText;//状态

    /**
     * Supplies the title text set in initData and the status text shown in the second step.
     */
    private AccessibilityLogic guideLogic;

    private InstallSuccessReceiver successReceiver;

    private TextView titleView;

    private boolean openRequested;//请求开启

    /**
     * Set directly in onServiceConnected before the message is posted, so a click handled before
     * that message runs already takes the fast path.
     */
    private boolean accessibilityOpened;//是否开启无障碍

    /**
     * Set only by the success broadcast; once true, refreshStatus and onBackPressed stop treating
     * the flow as stuck between steps.
     */
    private boolean installInterceptOpened;//是否打开应用安装拦截

    private boolean jumpedToOppo;//是否已经跳转至oppo的引导页

    private IAccessibilityCallBack callback = new IAccessibilityCallBack.Stub() {

        @Override
        public void onServiceUnbind() throws RemoteException {
            // handler is nulled in onDestroy, so callbacks arriving after destruction are dropped.
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {

        }

        @Override
        public void onServiceConnected() throws RemoteException {
            accessibilityOpened = true;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }

        }

    };

    /**
     * An inner class, not static, because it reads activity fields, moves the activity's task and
     * finishes it.
     */
    private class InstallSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // The action is compared case-insensitively against the one action registered in
                // registerInstallReceiver.
                if (intent.getAction().equalsIgnoreCase("ACTION_NOTIFY_INSTALL_INTERCEPT_OPEN_SUCCESS")) {

                    Logger.i(TAG, "ACTION_INSTALL_INTERCEPT_OPEN_SUCCESS");
                    installInterceptOpened = true;
                    //开启完成
                    StatHelper.report(35312, false);

                    // Brings this task back from the settings screen before finishing;
                    // moveTaskToFront needs API 11 or higher, so older versions skip straight to
                    // finish.
                    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (Build.VERSION.SDK_INT >= 11) {
                        manager.moveTaskToFront(getTaskId(), 0);
                    }
                    finish();
                }
            }


        }
    }

    @Override
    protected void initData() {
        Logger.i(TAG,"initData");
        setContentView(R.layout.a4);
        titleView = (TextView) findViewById(R.id.a_r);
        openButtonText = (TextView) findViewById(R.id.ap);
        closeView = (ImageView) findViewById(R.id.aq);
        statusText = (TextView) findViewById(R.id.ax);
        findViewById(R.id.aw).setOnClickListener(clickListener);
        findViewById(R.id.ay).setOnClickListener(clickListener);
        openButtonText.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);

        openRequested = false;

        guideLogic = new AccessibilityLogic();

        successReceiver = new InstallSuccessReceiver();

        titleView.setText(guideLogic.getTitle());


        // The receiver and handler both exist before registerCallback, so neither a connect
        // callback nor the success broadcast can arrive before its target is set up.
        registerInstallReceiver();

        handler = new InstallGuideHandler(this);

        registerCallback();
    }

    private void registerInstallReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_NOTIFY_INSTALL_INTERCEPT_OPEN_SUCCESS");
            registerReceiver(successReceiver,filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped because registration may have failed and left the receiver unregistered, which makes
     * unregisterReceiver throw.
     */
    private void unregisterInstallReceiver() {
        try {
            unregisterReceiver(successReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUIInitFinished() {
        //弹窗展开
        StatHelper.report(35307, false);

    }

    /**
     * super finishes the activity first. The stat that follows records where the user left: before
     * asking to open, or between the steps with accessibility on but interception not yet
     * confirmed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!openRequested) {
            //告知时关闭弹窗
            StatHelper.report(35310, false);
        } else if (accessibilityOpened && !installInterceptOpened) {//在第二步后退
            // Falls back to an empty string if reading the manufacturer throws.
            String manufacturer = "";
            try {
                manufacturer = Build.MANUFACTURER;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatHelper.report(35322, false, manufacturer,
                    StringUtil.nonNull(PlatformInfo.getModel()), String.valueOf(Build.VERSION.SDK_INT));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG,"onNewIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG,"onDestroy");
        // Clearing openRequested and handler means a connect callback arriving during teardown
        // neither reports nor starts interception.
        openRequested = false;
        handler = null;
        try {
            Intent intent = new Intent(this, PermissionAccessibility.class);
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callback.asBinder());
            intent.setAction("ACTION_REMOVE_CALLBACK");
            Bundle bundle = new Bundle();
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", parcelable);
            intent.putExtra("accessibility_bundle", bundle);
            // Sends the remove action with the same binder, so the service can drop the callback
            // it registered at init.
            ServiceHelper.start(this, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        unregisterInstallReceiver();
    }

    private void openAccessibilitySettings() {

        // Same settings hop as the other guide: a bottom hint, then a fresh settings task, and the
        // activity finishes if no settings screen resolves.
        String toast = AppContext.context.getString(R.string.am3);
        if (DeviceUtils.checkFlag(this)) {
            toast = AppContext.context.getString(R.string.am4);
        }
        AccessibilityTipDialog tipDialog = new AccessibilityTipDialog(AppContext.context, toast);
        tipDialog.setGravity(Gravity.BOTTOM, 0, 30);
        tipDialog.show();

        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG,"onResume: mOpenAccessibilitySuccess" + accessibilityOpened + "  mOpenInstallInterceptSuccess:" + installInterceptOpened);
        refreshStatus();
    }

    /**
     * Acts only after open was requested. If the service has not connected, it shows a toast. If
     * the service has connected but interception is unconfirmed, it swaps panel av for ar, shows
     * the logic's status text and sends the stop action. After success it does nothing.
     */
    private void refreshStatus() {
        if (openRequested) {
            if (!accessibilityOpened) {
                Toast.makeText(this, getString(R.string.wo),
                        Toast.LENGTH_SHORT).show();
            } else if (!installInterceptOpened) {
                findViewById(R.id.av).setVisibility(View.GONE);
                findViewById(R.id.ar).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ax)).setText(guideLogic.getStatusText());

                stopInstallIntercept();
            }
        }
    }

    /**
     * Uses the application context and swallows any failure, matching startInstallIntercept.
     */
    private void stopInstallIntercept() {
        try {
            Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
            intent.setAction("ACTION_STOP_INSTALL_INTERCEPT");
            ServiceHelper.start(AppContext.context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Init is sent before the liveness check so the callback is already registered when the
     * service answers the check.
     */
    private void registerCallback() {
        try {

            Intent initIntent = new Intent(this, PermissionAccessibility
                    .class);
            IAccessibilityCallBackParcelable parcelable = new IAccessibilityCallBackParcelable(callback.asBinder());
            initIntent.setAction("ACTION_INIT_SERVICE");
            Bundle bundle = new Bundle();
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

    private void startInstallIntercept() {
        // Repeats the class-level API 16 requirement at runtime before asking the service to begin
        // interception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(AppContext.context, PermissionAccessibility
                        .class);
                intent.setAction("ACTION_INSTALL_INTERCEPT");
                ServiceHelper.start(AppContext.context, intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
