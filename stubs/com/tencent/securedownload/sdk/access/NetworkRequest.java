// Stand-in for the secure-download SDK's NetworkRequest, the caller side of the SDK's download
// service: start() binds the tree's DownloadService, registers the tree's SecureSdkCallback (which
// turns the service's callbacks into SecureSdkEvents for the listener) and asks the service to
// fetch and run the server's download command (LogicCtrlCenter does that work). The helpers the
// callback uses do their local work: the caller id the service checks, opening a downloaded APK
// for install, turning a shortcut entry into an AppInfo, and putting an offered shortcut on the
// launcher with the tree's ShortCutCreator.
package com.tencent.securedownload.sdk.access;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qqpim.apps.obterel.install.SoftInstaller;
import com.tencent.securedownload.sdk.aidl.IService;
import com.tencent.securedownload.sdk.aidl.ShortcutInfoParcelable;
import com.tencent.securedownload.sdk.download2.ShortCutCreator;
import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.securedownload.sdk.ui.DownloadService;
import com.tencent.securedownload.sdk.util.TextHolder;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.util.Md5Utils;
import shortcut.ShortcutResult;

public class NetworkRequest implements DownloadRequest {

    public Context context;

    public RequestListener listener;

    /** The bound download service; null until connected. */
    public IService service;

    /** Whether the run is shown to the user (1) or runs in the background (0); sent as the source. */
    private boolean foreground = true;

    /** Install downloaded apps when they are done. */
    public boolean autoInstall = true;

    /** Apps downloaded in this run; null until the first one. */
    public List<AppInfo> finishedApps;

    private SecureSdkCallback callback;

    private ServiceConnection connection;

    @Override
    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (connection != null) {
            send();
            return;
        }
        callback = new SecureSdkCallback(this);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IService.ServiceStub.asInterface(binder);
                send();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Registers the callback and asks the service for the server's download command. */
    private void send() {
        IService s = service;
        if (s == null) {
            return;
        }
        String clientId = getReportId(this);
        try {
            s.registerListener(clientId, callback);
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String label = String.valueOf(info.applicationInfo.loadLabel(pm));
            // the service's parameters, in its order: source, version name, app key, app name, locale
            s.startDownload(clientId, new HashMap<String, String>(), "", false, info.versionCode,
                    info.versionName, context.getPackageName(), label, Locale.getDefault().toString(), !autoInstall);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        IService s = service;
        if (s != null && callback != null) {
            try {
                s.unregisterListener(getReportId(this), callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (connection != null && context != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // already unbound
            }
        }
        connection = null;
        service = null;
        listener = null;
        finishedApps = null;
    }

    /** The caller id the download service accepts (as it computes it from the shared key). */
    public static String getReportId(NetworkRequest request) {
        return Md5Utils.md5HexOfBytes(Base64Util.encode(TextHolder.getText().getBytes()));
    }

    /** A finished app download: opens the system installer for it when it is to be installed. */
    public static void handleDownloadFinished(NetworkRequest request, boolean install, String packageName,
            String filePath, boolean needInstall) {
        if (install && needInstall && request != null && request.context != null && filePath != null) {
            SoftInstaller.openApk(request.context, filePath);
        }
    }

    public static AppInfo toAppInfo(NetworkRequest request, ShortcutInfoParcelable shortcutInfo) {
        AppInfo appInfo = new AppInfo();
        if (shortcutInfo != null) {
            appInfo.appName = shortcutInfo.getAppName();
            appInfo.filePath = shortcutInfo.getFilePath();
        }
        return appInfo;
    }

    /** The launcher shortcut a finished shortcut entry describes. */
    public static ShortcutResult toShortcutResult(NetworkRequest request, ShortcutInfoParcelable shortcutInfo) {
        ShortCutInfo info = new ShortCutInfo();
        info.appName = shortcutInfo.getAppName();
        info.packageName = shortcutInfo.getPackageName();
        info.versionName = shortcutInfo.getVersionName();
        info.versionCode = shortcutInfo.getVersionCode();
        info.title = shortcutInfo.getCaption();
        info.shortcutName = shortcutInfo.getCaption();
        info.content = shortcutInfo.getDescription();
        info.button = shortcutInfo.getLabel();
        info.url = shortcutInfo.getDownloadUrl();
        info.iconUri = shortcutInfo.getFilePath();
        info.picturePath = shortcutInfo.getTipsPicUrl();
        info.isGroup = shortcutInfo.getHasFolder() == 1;
        info.groupName = shortcutInfo.getFolderName();
        info.groupIconUri = shortcutInfo.getFolderIconUrl();
        info.fileSize = shortcutInfo.getFileSize();
        info.fileMd5 = shortcutInfo.getFileMd5();
        info.ruleId = shortcutInfo.getRuleId();
        ShortcutResult result = new ShortcutResult();
        result.info = info;
        return result;
    }

    /** Puts the shortcut on the launcher; created tells whether there was one to put. */
    public static void handleShortcutResult(NetworkRequest request, Context context, ShortcutResult result) {
        ShortCutInfo info = result.info;
        result.created = context != null && info != null && info.appName != null && info.title != null;
        if (result.created) {
            new ShortCutCreator().createShortCut(context, info);
        }
    }
}
