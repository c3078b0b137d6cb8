/*
 * Runs a bound service whose binder lets a client start command-driven downloads, queue shortcut
 * downloads, report software use and register one callback. Most binder calls first compare the
 * given clientId with an MD5 hex of the Base64 form of TextHolder's text. A mismatch in
 * startDownload or addShortcuts stops the service. Work goes to a LogicCtrlCenter created on first
 * use and held in downloader, whose events return through downloadListener and are forwarded to
 * the registered DownloadCallback. A package-added receiver, registered in onCreate, reports
 * installed packages to that engine. Usage data is uploaded on destroy and after every
 * all-finished event.
 */
package com.tencent.securedownload.sdk.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.aidl.DownloadCallback;
import com.tencent.securedownload.sdk.aidl.IService;
import com.tencent.securedownload.sdk.aidl.ShortcutInfoParcelable;
import com.tencent.securedownload.sdk.common.CommonConfig;
import com.tencent.securedownload.sdk.common.exception.NoSdcardException;
import com.tencent.securedownload.sdk.download2.LogicCtrlCenter;
import com.tencent.securedownload.sdk.core.engine.DownloadEngine;
import com.tencent.securedownload.sdk.core.engine.DownloadEvent;
import com.tencent.securedownload.sdk.core.engine.DownloadListener2;
import com.tencent.securedownload.sdk.core.engine.DownloadRequest;
import com.tencent.securedownload.sdk.task.SoftUseController;
import com.tencent.securedownload.sdk.task.usage.SoftwareUseInfoUploadHelp;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.securedownload.sdk.util.TextHolder;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.util.Md5Utils;

/**
 * 提供远程下载接口的服务
 */
public class DownloadService extends Service {
    /**
     * Stays null until the first startDownload or addShortcuts call creates it, and is reset to
     * null by unregisterListener. Whichever call creates it fixes its save directory and delete
     * flag, so later calls reuse those settings.
     */
    private DownloadEngine downloader = null;
    /**
     * Holds a single slot. A second registerListener replaces the first callback, and every
     * forward in this class checks for null first.
     */
    private DownloadCallback callback = null;
    /**
     * Non-null only while registered. unregisterInstallReceiver clears it, so a second unregister,
     * such as onDestroy after unregisterListener, does nothing.
     */
    private InstallBroadcastReceiver installReceiver;

    /**
     * Checks the caller in every method except addShortcuts by comparing clientId with
     * getEncryptedKey(). Only startDownload and addShortcuts stop the service when the check
     * fails. The listener methods and notifyStatus just ignore a mismatched call.
     */
    private final IService.ServiceStub binder = new IService.ServiceStub() {
        @Override
        public void startDownload(String clientId, Map silentApps, String fileSaveDir, boolean deleteDownloadedFiles, int bgStatus, String cmdParam, String clientVersion,
                        String cmdAccessType, String productId, boolean autoInstall) throws RemoteException {
            // An empty or null clientId ends the service before the key is computed.
            if (TextUtils.isEmpty(clientId)) {
                stopService();
                return;
            }
            String token = getEncryptedKey();
            if (!clientId.equals(token)) {
                // 调用方校验不通过，service直接退出
                stopService();
                return;
            }

            // The negated caller flag is written both to the in-memory CommonConfig field and to
            // preferences under S_P_I_R.
            CommonConfig.autoInstall = !autoInstall;
            PreferenceStore.getInstance().putBoolean("S_P_I_R", !autoInstall);

            getAndExecuteCmd(silentApps, fileSaveDir, deleteDownloadedFiles, bgStatus, cmdParam, clientVersion, cmdAccessType, productId);
        }

        // Only a verified caller can set the callback. The cb argument is stored as given.
        @Override
        public void registerListener(String clientId, DownloadCallback cb) throws RemoteException {
            // 注册调用方的下载回调
            if (!TextUtils.isEmpty(clientId) && clientId.equals(getEncryptedKey())) {
                callback = cb;
            }
        }

        // The cb argument is not compared with the stored callback, so any verified call clears
        // whichever listener is registered. It pauses and drops the engine so the next request
        // builds a new one, removes the install receiver, and then stops the service.
        @Override
        public void unregisterListener(String clientId, DownloadCallback cb) throws RemoteException {
            if (!TextUtils.isEmpty(clientId) && clientId.equals(getEncryptedKey())) {
                callback = null;
                // 停止下载
                if (downloader != null) {
                    downloader.pauseDownload();
                }
                downloader = null;
                unregisterInstallReceiver();
                installReceiver = null;
                // 停止服务
                stopService();
            }
        }

        // The pid and version pair is passed to SoftUseController.report. It is uploaded later by
        // onDestroy or an all-finished event.
        @Override
        public void notifyStatus(String clientId, int pid, String version) throws RemoteException {
            if (!TextUtils.isEmpty(clientId) && clientId.equals(getEncryptedKey())) {
                Logger.e("DownloadService", pid + " " + version);
                SoftUseController.report(pid, version);
            }
        }

        // Needs a non-empty clientId and a non-empty shortcut list. Otherwise the service stops,
        // just as it does when the key check fails.
        @Override
        public void addShortcuts(String clientId, List<ShortcutInfoParcelable> shortcuts, String fileSaveDir, boolean autoInstall) throws RemoteException {
            if (!TextUtils.isEmpty(clientId) && (shortcuts != null) && (shortcuts.size() != 0)) {
                String token = getEncryptedKey();
                if (clientId.equals(token)) {
                    try {
                        // On first use the engine is built with deleteDownloadedFiles set to
                        // false. If an engine already exists, the fileSaveDir argument has no
                        // effect.
                        if (downloader == null) {
                            downloader = new LogicCtrlCenter();
                            downloader.init7(getApplicationContext(), fileSaveDir, false);
                            downloader.setCallback(downloadListener);
                        }
                        // Each shortcut becomes a push-download app request. Its appId serves as
                        // both appId and appKey.
                        ArrayList<DownloadRequest> requests = new ArrayList<DownloadRequest>();
                        for (ShortcutInfoParcelable shortcutInfo : shortcuts) {
                            DownloadRequest request = new DownloadRequest();
                            request.appId = shortcutInfo.getAppId();
                            request.appName = shortcutInfo.getAppName();
                            request.iconUrl = shortcutInfo.getIconUrl();
                            request.sizeLimit = shortcutInfo.getSizeLimit();
                            request.timestamp = shortcutInfo.getTimestamp();
                            request.extra = shortcutInfo.getExtra();
                            request.appKey = shortcutInfo.getAppId();
                            request.versionCode = shortcutInfo.getVersionCode();
                            request.category = shortcutInfo.getCategory();
                            request.fileType = DownloadRequest.FileType.FILE_TYPE_APP.getValue();
                            request.action = DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue();

                            requests.add(request);
                        }
                        // The auto-install setting is stored only after every request is built, so
                        // an exception while mapping leaves the previous setting in place.
                        CommonConfig.autoInstall = !autoInstall;
                        PreferenceStore.getInstance().putBoolean("S_P_I_R", !autoInstall);
                        downloader.startDownloadTasks1(requests);
                    } catch (Exception e) {
                        Logger.e("DownloadService", e.getMessage());
                        try {
                            if (callback != null) {
                                callback.onAllFinsh(104, "");
                            }
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    } catch (Throwable t) {
                        Logger.e("DownloadService", "downloadApp() t = " + t.toString());
                    }
                } else {
                    // 调用方校验不通过，service直接退出
                    stopService();
                }
            } else {
                stopService();
            }
        }
    };

    /**
     * Every bind returns the same stub instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The install receiver is registered before anything else, so package installs are watched for
     * as long as the service lives.
     */
    @Override
    public void onCreate() {
        registerInstallReceiver();
        Logger.init(CommonConfig.debug);
        SoftUseController.setSink(new SoftwareUseInfoUploadHelp());
        Logger.i("DownloadService", "DownloadService onCreate");
        ContextHolder.context = getApplicationContext();
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed. The start intent
     * itself is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Removes the receiver if unregisterListener has not already done so, then flushes collected
     * usage data.
     */
    @Override
    public void onDestroy() {
        Logger.i("DownloadService", "DownloadService OnDestory");
        unregisterInstallReceiver();
        SoftUseController.upload();
    }

    /**
     * 取消Service
     */
    private void stopService() {
        stopSelf();
    }

    /**
     * Derives the expected clientId by Base64-encoding the bytes of TextHolder's text and taking
     * the MD5 hex of that. The result is recomputed on every call.
     */
    private String getEncryptedKey() {
        return Md5Utils.md5HexOfBytes(Base64Util.encode(TextHolder.getText().getBytes()));
    }

    /**
     * 访问服务端获取需要下载的文件信息
     * 
     * @param silentApps
     *            静默下载的软件列表
     * @param fileSaveDir
     *            文件保存地址
     * @param deleteDownloadedFiles
     *            下载完成后是否删除
     * @param bgStatus
     *            请求下载的来源类型值
     * @param cmdParam
     *            命令请求参数
     * @param clientVersion
     *            客户端版本
     * @param cmdAccessType
     *            命令请求接入
     * @param productId
     *            产品的唯一标识符
     */
    public void getAndExecuteCmd(Map silentApps, String fileSaveDir, boolean deleteDownloadedFiles, int bgStatus, String cmdParam, String clientVersion, String cmdAccessType,
                    String productId) {
        // Reuses an existing engine. Only the first call's fileSaveDir and deleteDownloadedFiles
        // settle how it is configured.
        try {
            if (downloader == null) {
                downloader = new LogicCtrlCenter();
                downloader.init7(getApplicationContext(), fileSaveDir, deleteDownloadedFiles);
                downloader.setCallback(downloadListener);
            }
            // The access key comes from preferences under S_P_K_G and falls back to an empty
            // string when none is stored.
            String accesskey = PreferenceStore.getInstance().getString("S_P_K_G", "");
            downloader.startTask(silentApps, fileSaveDir, accesskey, bgStatus, cmdParam, clientVersion, cmdAccessType, productId);
            Logger.i("DownloadService", "getAndExeCmd() end");
        } catch (NoSdcardException e) {
            Logger.e("DownloadService", "getAndExeCmd() e = NotSdcardException ");
            try {
                if (callback != null) {
                    callback.onAllFinsh(100, "\u6ca1sdcard");
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } catch (Throwable t) {
            Logger.e("DownloadService", "getAndExeCmd() t = " + t.toString());
            try {
                if (callback != null) {
                    callback.onAllFinsh(104, "");
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Hands the installed package to the engine with status 0 and a true flag, and does nothing
     * when no engine exists.
     */
    private void reportError(int status, String appkey) {
        if (downloader != null) {
            downloader.handleInstallFinish2(status, appkey, true);
        }
    }

    /**
     * Returns an empty parcelable when the event is null. Each boolean is stored as a byte where
     * true becomes 0 and false becomes 1; for example, disabled=true gives enabled=0 and
     * flagA=false gives 1.
     */
    private ShortcutInfoParcelable toShortcutInfo(DownloadEvent downloadEvent) {
        ShortcutInfoParcelable shortcutInfo = new ShortcutInfoParcelable();
        if (downloadEvent != null) {
            shortcutInfo.setAppId(downloadEvent.appId);
            shortcutInfo.setAppName(downloadEvent.appName);
            shortcutInfo.setIconUrl(downloadEvent.iconUrl);
            shortcutInfo.setPackageName(downloadEvent.packageName);
            shortcutInfo.setVersionName(downloadEvent.versionName);
            shortcutInfo.setDownloadUrl(downloadEvent.downloadUrl);
            shortcutInfo.setFilePath(downloadEvent.localPath);
            shortcutInfo.setMd5(downloadEvent.md5);
            shortcutInfo.setSignature(downloadEvent.signature);
            shortcutInfo.setEnabled(downloadEvent.disabled ? (byte) 0 : (byte) 1);
            shortcutInfo.setLabel(downloadEvent.label);
            shortcutInfo.setShortcutUrl(downloadEvent.shortcutUrl);
            shortcutInfo.setFlagC(downloadEvent.flagC ? (byte) 0 : (byte) 1);
            shortcutInfo.setFlagA(downloadEvent.flagA ? (byte) 0 : (byte) 1);
            shortcutInfo.setFlagB(downloadEvent.flagB ? (byte) 0 : (byte) 1);
            shortcutInfo.setCaption(downloadEvent.caption);
            shortcutInfo.setExtra(downloadEvent.extra);
            shortcutInfo.setSizeLimit(downloadEvent.sizeLimit);
            shortcutInfo.setVersionCode(downloadEvent.versionCode);
            shortcutInfo.setCategory(downloadEvent.category);
        }
        return shortcutInfo;
    }

    /**
     * Registering more than once is prevented by the null check. The filter needs the package data
     * scheme because ACTION_PACKAGE_ADDED broadcasts carry a package: URI.
     */
    private void registerInstallReceiver() {
        if (installReceiver == null) {
            installReceiver = new InstallBroadcastReceiver();
            // 注册广播接收，用于监听应用安装完成
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(installReceiver, filter);
        }
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * Strips the 8-character "package:" prefix from the data string, so "package:com.example.app"
     * becomes "com.example.app", then reports that package name through reportError.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dereferences the action without a null check.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String appPkg = intent.getDataString();
                if (!TextUtils.isEmpty(appPkg)) {
                    String appkey = appPkg;
                    if (appPkg.startsWith("package:")) {
                        appkey = appPkg.substring(8, appPkg.length());
                    }
                    reportError(0, appkey);
                }
            }
        }
    }

    /**
     * Translates each engine status code into one DownloadCallback method. Events are dropped when
     * the event or the callback is null, and status codes not listed here are ignored.
     */
    DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onEvent(DownloadEvent downloadEvent) {
            if (downloadEvent != null) {
                Logger.i("DownloadService", "status " + downloadEvent.status + " name " + downloadEvent.appId + " apkInstallPath " + downloadEvent.filePath + " currentSize "
                                + downloadEvent.downloadedBytes + " allSize " + downloadEvent.totalBytes);
                // Remote exceptions and any other Throwables are printed and swallowed, so a
                // failed client call does not propagate back to the engine.
                if (DownloadService.this.callback != null) {
                    try {
                        if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_ALL_BEGIN.getValue()) {
                            callback.onAllBegin();
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_GET_CMD_BEGIN.getValue()) {
                            callback.onGetCmdBegin();
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_GET_CMD_FINISH.getValue()) {
                            callback.onGetCmdEnd(downloadEvent.keys);
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_BEGIN.getValue()) {
                            callback.onSingleBegin(downloadEvent.appId);
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_PROCESS.getValue()) {
                            callback.onStateChange(downloadEvent.appId, downloadEvent.downloadedBytes, downloadEvent.totalBytes);
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_SINGLE_FINSH.getValue()) {
                            // Shortcut or disabled items go to onShortcutFinish as a full
                            // parcelable. Other items go to onFinish with a fixed true success
                            // flag.
                            if (downloadEvent.shortcut || downloadEvent.disabled) {
                                ShortcutInfoParcelable shortcutInfo = toShortcutInfo(downloadEvent);
                                callback.onShortcutFinish(shortcutInfo);
                            } else {
                                callback.onFinish(downloadEvent.appId, downloadEvent.appName, downloadEvent.filePath, true, downloadEvent.flagC, downloadEvent.flagA,
                                                downloadEvent.flagB, downloadEvent.errorCode);
                            }
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue()) {
                            // After the client is told that everything finished, collected usage
                            // data is uploaded.
                            callback.onAllFinsh(downloadEvent.errorCode, downloadEvent.statusMessage);
                            SoftUseController.upload();
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_SINGLE_FAILED.getValue()) {
                            callback.onSingleFail(downloadEvent.appId, downloadEvent.appName, downloadEvent.errorCode, downloadEvent.statusMessage);
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_GET_DETAIL_DOWNLOADLIST.getValue()) {
                            callback.onNotifyGetDownloadList(downloadEvent.downloads);
                        } else if (downloadEvent.status == DownloadEvent.StatusCode.STATUS_HAS_TASK_DOWNLOAD.getValue()) {
                            callback.onAlreadyHasTaskDownload();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
