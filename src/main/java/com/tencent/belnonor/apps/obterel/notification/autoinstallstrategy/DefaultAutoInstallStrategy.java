/*
 * Starts an install of a downloaded package, either through the accessibility-service path or
 * through a plain install call. The constructor reads a config flag into useNormalInstall. On API
 * 16 and up it also starts PermissionAccessibility on a background thread and hands it a binder
 * callback that flips serviceConnected. autoInstall sends the install-begin report, then either
 * posts a throttled message to a main-thread handler that calls InstallCenter.install, or calls
 * InstallCenter.install at once. lastInstallTime is shared by successive autoInstall calls and
 * spaces queued installs two seconds apart.
 */
package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.util4.ServiceStarter;
import executor.BackgroundExecutor;
import app.report2.SoftInstallReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的自动安装策略
 */
public class DefaultAutoInstallStrategy implements AutoInstallStrategy {

    /**
     * Only the callback below writes this field. It stays false until the service reports
     * onServiceConnected, so items that arrive earlier take the plain install path.
     */
    private boolean serviceConnected = false;

    /**
     * 记录上次安装时间
     */
    private long lastInstallTime;

    /**
     * 强制使用普通安装方式
     */
    private boolean useNormalInstall = false;

    /**
     * AccessibilityCallBack的AIDL接口
     */
    private IAccessibilityCallBack accessibilityCallBack = new IAccessibilityCallBack.Stub() {

        // The service calls back through this binder. Unbinding and destruction both mark the
        // service as gone, so later items switch to the plain path.
        @Override
        public void onServiceUnbind() throws RemoteException {
            FileLog.logError(DefaultAutoInstallStrategy.this.toString(), "onServiceUnbind");
            serviceConnected = false;
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {
            FileLog.logError(DefaultAutoInstallStrategy.this.toString(), "onServiceDestroyed");
            serviceConnected = false;
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            FileLog.logError(DefaultAutoInstallStrategy.this.toString(), "onServiceConnected");
            serviceConnected = true;
        }
    };

    public DefaultAutoInstallStrategy() {
        FileLog.logInfoByObject(this, "DefaultAutoInstallStrategy");
        // When closeAccessibility is true, every item uses the plain install, even while the
        // service is connected.
        useNormalInstall = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2().closeAccessibility;
        // Below API 16 the service is never started, so serviceConnected stays false and every
        // install takes the plain path.
        if (Build.VERSION.SDK_INT >= 16) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    initAccessibilityService();
                }
            });
        }
    }

    /**
     * 启动无障碍服务
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initAccessibilityService() {
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        try {
            // 启动服务
            Intent serviceInitIntent = new Intent(AppContext.context, PermissionAccessibility.class);
            // Wraps the callback binder in a parcelable so the service side can call back into
            // this instance.
            IAccessibilityCallBackParcelable callBack = new IAccessibilityCallBackParcelable(accessibilityCallBack.asBinder());
            serviceInitIntent.setAction("ACTION_INIT_SERVICE");
            Bundle bundle = new Bundle();
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", callBack);
            serviceInitIntent.putExtra("accessibility_bundle", bundle);
            serviceInitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceInitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, serviceInitIntent);
            // 检查服务是否存活
            Intent serviceAliveIntent = new Intent(AppContext.context, PermissionAccessibility.class);
            serviceAliveIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
            serviceAliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceAliveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, serviceAliveIntent);
        } catch (Throwable e) {
            // A failure here is only printed and is not retried.
            e.printStackTrace();
        }
    }

    @Override
    public void autoInstall(final DownloadItem downloadItem) {
        FileLog.logInfoByObject(this, "autoInstall");
        // A null item is dropped before any report is sent.
        if (downloadItem == null) {
            return;
        }
        int installType;
        // installType is 0 when paused is false. Otherwise it is 1 when priority is 0 and 2 for any
        // other priority.
        // It only feeds the begin report.
        if (downloadItem.paused) {
            if (downloadItem.priority == 0) {
                installType = 1;
            } else {
                installType = 2;
            }
        } else {
            installType = 0;
        }
        // Both branches send the same begin report with installType and 0. Only the install step
        // differs.
        if (serviceConnected && !useNormalInstall) {
            SoftInstallReportHelper.reportInstallBegin(downloadItem.packageName, downloadItem.pageTitle, downloadItem.versionCode, downloadItem.versionName, downloadItem.scene,
                    installType, 0, downloadItem.sequence, downloadItem.viewStyle, downloadItem.recoverMode,
                    downloadItem.traceId, downloadItem.recommendId, downloadItem.salesId, downloadItem.extraInfo, downloadItem.reportInfo);
            //使用辅助功能安装
            List<String> params = new ArrayList<>();
            // The handler accepts only a two-element list: the package name at index 0, and at
            // index 1 the value passed to InstallCenter.install, which here is versionName.
            params.add(downloadItem.packageName);
            params.add(downloadItem.versionName);//apk文件地址
            //安装
            Message msg = handler.obtainMessage();
            // 1 is the only message code that handleMessage acts on.
            msg.what = 1;
            msg.obj = params;

            //限制安装频率为每2秒一个
            long nowTime = System.currentTimeMillis();
            // Slots installs two seconds apart. Example with lastInstallTime 10,000: a call at
            // 13,000 sends at once and sets 13,000. A call at 11,000 instead waits 1,000 and sets
            // 12,000. A call at 11,500 after that finds the slot ahead, waits 12,000 − 11,500 +
            // 2,000 = 2,500 and sets 14,000. On the first call lastInstallTime is 0, so the
            // message goes out immediately.
            if (nowTime > lastInstallTime) {
                // A gap of exactly 2,000 ms goes to the else branch, with zero delay, and sets
                // lastInstallTime to now.
                if (nowTime - lastInstallTime > 2000) {
                    //当前时间在上次安装时间两秒以后
                    handler.sendMessage(msg);
                    lastInstallTime = nowTime;
                } else {
                    //在上次安装时间两秒以内
                    handler.sendMessageDelayed(msg, 2000 - (nowTime - lastInstallTime));
                    lastInstallTime += 2000;
                }
            } else {
                {
                    //上次安装时间不早于当前时间
                    handler.sendMessageDelayed(msg, lastInstallTime - nowTime + 2000);
                    lastInstallTime += 2000;
                }
            }
        } else {
            //走普通安装方式
            FileLog.logDebug(this.toString(), "here");
            //数据上报
            SoftInstallReportHelper.reportInstallBegin(downloadItem.packageName, downloadItem.pageTitle, downloadItem.versionCode, downloadItem.versionName, downloadItem.scene,
                    installType, 0, downloadItem.sequence, downloadItem.viewStyle, downloadItem.recoverMode,
                    downloadItem.traceId, downloadItem.recommendId, downloadItem.salesId, downloadItem.extraInfo, downloadItem.reportInfo);
            // The plain path passes versionName as the install argument, just as the handler path
            // does.
            InstallCenter.install(AppContext.context, downloadItem.versionName);
            FileLog.logError(DefaultAutoInstallStrategy.class.getSimpleName(), "installNormal");
        }
    }

    /**
     * handle，用于实际安装动作
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so queued installs execute one at a time, in the order their
        // delays expire.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<String> params = (List<String>) msg.obj;
                // A message whose list is null or does not hold exactly two items is ignored.
                if (params != null && params.size() == 2) {
                    FileLog.logError(DefaultAutoInstallStrategy.this.toString(),
                            "安装：" + System.currentTimeMillis() + " " + params.get(0));
                    // The report is sent before the install is started.
                    SoftInstallReportHelper.startInstallActivity(params.get(0), params.get(1));
                    //执行实际安装操作
                    InstallCenter.install(AppContext.context, params.get(1));
                }
            }
        }

    };

}
