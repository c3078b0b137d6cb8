package com.tencent.belnonor.apps.permissionguidance.logic;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.RequiresApi;

import com.obvidor.service.monitor.AccessibilityDispatcher;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.logic.AutoInstallController;
import com.tencent.belnonor.apps.accessibilityclick.logic.SettingsGuideHelper;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

import app.accessibility.AccessibilityListStore;
import app.config.strategy.ConfigStrategyFactory;
import app.obterel.config.ObteRelConfig;
import app.report2.SoftUseUploadController;
import app.util4.ServiceStarter;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限引导器辅助服务
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class PermissionAccessibility extends AccessibilityDispatcher {

    /**
     * Public static so every part of the process sees the same value; they decide which controller
     * handler gets events from skip-list packages.
     */
    private static final String logTag = "PermissionAccessibility";

    public static boolean installing = false;
    public static boolean uninstalling = false;
    private AutoInstallController installHelper;
    private PermissionAccessibility.PackageAddedReceiver packageReceiver;
    private GlobalActionBroadcastReceiver globalActionReceiver;

    /**
     * Set by ACTION_INSTALL_INTERCEPT and cleared by ACTION_INSTALL_INTERCEPT_OPEN_SUCCESS or
     * ACTION_STOP_INSTALL_INTERCEPT; while set, every event also goes to installInterceptor.
     */
    private boolean installInterceptEnabled = false;
    private SettingsGuideHelper installInterceptor;

    /**
     * Guards callbacks. Each notify loop holds this lock for all of its binder calls.
     */
    private final Object callbackLock = new Object();
    private ArrayList<IAccessibilityCallBack> callbacks = new ArrayList<>();

    private void registerAccessibilityObserver() {
        FileLog.logDebug(logTag, "registerAccessibilityServiceStatus");
        try {
            // Observes only the enabled-services setting itself (no descendants). Failures are
            // swallowed so onCreate still registers receivers and builds the controllers.
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false,
                    accessibilityObserver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void unregisterAccessibilityObserver() {
        FileLog.logDebug(logTag, "unregisterAccessibilityServiceStatus");
        getContentResolver().unregisterContentObserver(accessibilityObserver);
    }

    /**
     * A Handler made without a looper binds to the constructing thread's looper, so onChange runs
     * on the thread that created the service.
     */
    private ContentObserver accessibilityObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Unbind is pushed only when the setting reads disabled while the service still
            // reports running.
            if (!isAccessibilitySettingEnabled(getApplicationContext())) {
                if (AccessibilityDispatcher.isServiceRunning() && callbacks != null) {
                    synchronized (callbackLock) {
                        for (IAccessibilityCallBack ca : callbacks) {
                            if (ca == null) {
                                continue;
                            }
                            try {
                                ca.onServiceUnbind();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        FileLog.logInfo(logTag, "onCreate");
        super.onCreate();
        // Any failure here is only logged; the service keeps running with whatever was set up
        // before it.
        try {
            registerAccessibilityObserver();

            registerReceivers();
            ObteRelConfig config = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();
            // The closeAccessibility flag from this config is also passed to setRunning on
            // ACTION_UPDATE_CONFIG.
            installHelper = new AutoInstallController(config.closeAccessibility, new AutoInstallController.CountListener() {
                @Override
                public void onInstallCount(int count) {
                    SoftUseUploadController.reportIntTriple(31381, 1, count);
                }
            });

            installInterceptor = new SettingsGuideHelper();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void registerReceivers() {
        packageReceiver = new PackageAddedReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" URI as data; without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        globalActionReceiver = new GlobalActionBroadcastReceiver();
        IntentFilter globalActionFilter = new IntentFilter();
        globalActionFilter.addAction("com.tencent.belnonor.GOBACK");
        // From Android 13 an export flag is passed; RECEIVER_NOT_EXPORTED keeps GOBACK from being
        // delivered from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(globalActionReceiver, globalActionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(globalActionReceiver, globalActionFilter);
        }
    }

    /**
     * Each unregister has its own try, so a failure on the first still lets the second run.
     */
    private void unregisterReceivers() {
        try {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (globalActionReceiver != null) {
                unregisterReceiver(globalActionReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLog.logDebug(logTag, "onStartCommand");
        // Runs for every start, including a null intent.
        ServiceStarter.startForegroundIfNeeded(intent, this);

        if (intent != null) {
            String action = intent.getAction();
            if ("ACTION_INIT_SERVICE".equals(action)) {
                //保存callback，做其他用途
                Bundle param = intent.getBundleExtra("accessibility_bundle");
                IAccessibilityCallBackParcelable parcelable = null;
                if (param != null) {
                    parcelable = param.getParcelable("accessibility_callback");
                }

                // Callbacks without a binder are dropped. The list is not deduplicated, so one
                // binder added twice is notified twice.
                if (parcelable != null && parcelable.binder != null) {
                    IAccessibilityCallBack callback = IAccessibilityCallBack.Stub.asInterface(parcelable.binder);
                    synchronized (callbackLock) {
                        callbacks.add(callback);
                    }
                }

                registerAccessibilityObserver();
                // Returns before super.onStartCommand, and asks the system to redeliver this
                // intent after a kill so the callback is registered again.
                return START_REDELIVER_INTENT;
            } else if ("ACTION_CHECK_SERVICE_ALIVE".equals(action)) {
                //检查无障碍服务状态，用于更新我们本地的无障碍服务是否可用状态
                if (isServiceRunning()) {
                    // Same state key and values as onServiceConnected (1) and onUnbind (0).
                    SoftUseUploadController.reportPair(31372, 1);
                } else {
                    SoftUseUploadController.reportPair(31372, 0);
                }

                //回调，通知主进程当前无障碍状态
                if (callbacks != null) {
                    synchronized (callbackLock) {
                        for (IAccessibilityCallBack ca : callbacks) {
                            if (ca == null) {
                                continue;
                            }
                            try {
                                if (isServiceRunning()) {
                                    ca.onServiceConnected();
                                } else {
                                    ca.onServiceUnbind();
                                }
                            } catch (RemoteException e) {
                                FileLog.logError(toString(), e.toString());
                            }
                        }
                    }
                }
            } else if ("ACTION_BEGIN_INSTALL".equals(action)) {
                //更新服务配置，开始辅助安装
                updateServiceInfo();
                // The flag is set even when the service is not running; the package is queued only
                // if the service is running and the controller is not, and an empty package name
                // is skipped. filePath may be null.
                installing = true;

                if (isServiceRunning()) {
                    if (!installHelper.getRunning()) {
                        String packageName = intent.getStringExtra("PACKAGE_NAME");
                        String filePath = intent.getStringExtra("FILE_PATH");
                        if (!TextUtils.isEmpty(packageName)) {
                            installHelper.addPendingPackage(packageName, filePath);
                        }
                    }
                }
            } else if ("ACTION_BEGIN_UNINSTALL".equals(action)) {
                uninstalling = true;
            } else if ("ACTION_UPDATE_INSTALLER_PACKAGE".equals(action)) {
                if (isServiceRunning()) {
                    updateServiceInfo();
                }
            } else if ("ACTION_REMOVE_CALLBACK".equals(action)) {
                Bundle param = intent.getBundleExtra("accessibility_bundle");
                IAccessibilityCallBackParcelable parcelable = null;
                if (param != null) {
                    parcelable = param.getParcelable("accessibility_callback");
                }

                if (parcelable != null && parcelable.binder != null) {
                    IAccessibilityCallBack callback = IAccessibilityCallBack.Stub.asInterface(parcelable.binder);
                    synchronized (callbackLock) {
                        callbacks.remove(callback);
                    }
                }
            } else if ("ACTION_UPDATE_CONFIG".equals(action)) {
                //更新配置，down下来的配置
                ObteRelConfig config = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();
                installHelper.setRunning(config.closeAccessibility);
            } else if ("ACTION_INSTALL_INTERCEPT".equals(action)) {
                // Flag first, so events from the settings screen opened next already reach the
                // interceptor.
                installInterceptEnabled = true;
                installInterceptor.notifyStrategy();
                installInterceptor.openSettings();
            } else if ("ACTION_INSTALL_INTERCEPT_OPEN_SUCCESS".equals(action)) {
                installInterceptEnabled = false;

                // 本地记录
                SharedPrefsSettings.getInstance().putBoolean("INSTALL_INTERCEPT_OPEN_RESULT", true);
                SharedPrefsSettings.getInstance().putLong("INSTALL_INTERCEPT_OPEN_RESULT_LAST_TIME", System.currentTimeMillis());

                Intent notifyOpenSuccessIntent = new Intent();
                notifyOpenSuccessIntent.setAction("ACTION_NOTIFY_INSTALL_INTERCEPT_OPEN_SUCCESS");
                sendBroadcast(notifyOpenSuccessIntent);
            } else if ("ACTION_STOP_INSTALL_INTERCEPT".equals(action)) {
                installInterceptEnabled = false;
            }
        }
        // Every action except ACTION_INIT_SERVICE reaches here and also goes through the parent.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    private void updateServiceInfo() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // -1 sets every bit: all event types and, below, all feedback types.
        info.eventTypes = -1;

        List<String> pkgList = AccessibilityListStore.getMergedList();
        // Merged list first, dispatch list appended; duplicates are kept.
        pkgList.addAll(AccessibilityListStore.getDispatchList());
        info.packageNames = pkgList.toArray(new String[] {});

        info.feedbackType = -1;
        // At most one event of each type per 80 ms.
        info.notificationTimeout = 80;
        setServiceInfo(info);
        // Filters and skip list are reloaded after the new package list is applied.
        installHelper.reloadFilters();
        installHelper.reloadSkipList();
    }

    @Override
    protected void onServiceConnected() {
        FileLog.logDebug(logTag, "onServiceConnected");
        super.onServiceConnected();
        SoftUseUploadController.reportCount(31368, false);
        SoftUseUploadController.reportPair(31372, 1);

        //连接上了，通知主进程
        if (callbacks != null) {
            synchronized (callbackLock) {
                for (IAccessibilityCallBack ca : callbacks) {
                    if (ca == null) {
                        continue;
                    }
                    try {
                        ca.onServiceConnected();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        FileLog.logDebug(logTag, "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FileLog.logDebug(logTag, "onUnbind");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SoftUseUploadController.reportPair(31372, 0);
        }

        //解绑了，断开链接了，通知主进程
        if (callbacks != null) {
            synchronized (callbackLock) {
                for (IAccessibilityCallBack ca : callbacks) {
                    if (ca == null) {
                        continue;
                    }
                    try {
                        ca.onServiceUnbind();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The parent's return value decides whether onRebind is called later.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        FileLog.logDebug(logTag, "onDestroy");
        // Observer and receivers are removed before callbacks hear onServiceDestroyed.
        unregisterAccessibilityObserver();
        unregisterReceivers();
        //destroy了，也通知主进程
        if (callbacks != null) {
            synchronized (callbackLock) {
                for (IAccessibilityCallBack ca : callbacks) {
                    if (ca == null) {
                        continue;
                    }
                    try {
                        ca.onServiceDestroyed();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // Runs for every event, before the version check and routing.
            BgCmdAccessor.onAutoStartup(37748736, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        try {
            int action = event.getAction();
            FileLog.logInfo(logTag, "action:" + action);

            // The interceptor sees the event before routing, whichever path it then takes.
            if (installInterceptEnabled) {
                installInterceptor.handleEvent(this, event, getRootInActiveWindow());
            }

            //辅助安装控制器关注的包名交给它处理，其余交给父类分发
            if (event.getPackageName() != null && installHelper.getSkipPackages().contains(event.getPackageName().toString())) {
                AccessibilityNodeInfo rootNode = null;
                try {
                    // rootNode stays null if this fails or there is no active window; the handlers
                    // receive null.
                    rootNode = getRootInActiveWindow();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (installing) {
                    //安装中，交给辅助安装控制器处理
                    installHelper.handleClickEvent(event, rootNode);
                }

                if (uninstalling) {
                    //卸载中，交给辅助安装控制器处理
                    installHelper.dispatchToMonitor(event, rootNode);
                }
            } else {
                super.onAccessibilityEvent(event);
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public class GlobalActionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tencent.belnonor.GOBACK")) {
                FileLog.logInfo(logTag, "点击返回");
                // Back is performed on the main looper 500 ms after the broadcast.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performGlobalAction(GLOBAL_ACTION_BACK);
                    }
                }, 500);

            }
        }
    }

    private class PackageAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // PACKAGE_REPLACED is filtered too but not handled; an update also sends
            // PACKAGE_ADDED, which is handled here.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String data = intent.getDataString();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                if (data.startsWith("package:")) {
                    // "package:com.example.app" becomes "com.example.app"; the prefix is removed
                    // once.
                    data = data.substring("package:".length(), data.length());
                }

                if (isServiceRunning()) {
                    installHelper.removePendingPackage(data);
                }
            }
        }
    }
}
