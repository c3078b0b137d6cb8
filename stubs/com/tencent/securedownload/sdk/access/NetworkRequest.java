// Stand-in for the secure-download SDK's NetworkRequest, the caller side of the SDK's download
// service. That service's client (binding it and passing the server's commands) is not part of
// this app, so start() runs nothing and tells the listener at once that the run finished with
// nothing to download (event type 8, code 103). The helpers the service callback uses do their
// local work: the caller id the service checks, opening a downloaded APK for install, and turning
// a shortcut entry into an AppInfo.
package com.tencent.securedownload.sdk.access;

import android.content.Context;

import com.tencent.qqpim.apps.obterel.install.SoftInstaller;
import com.tencent.securedownload.sdk.aidl.ShortcutInfoParcelable;
import com.tencent.securedownload.sdk.util.TextHolder;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.util.List;

import app.util.Md5Utils;

public class NetworkRequest implements DownloadRequest {

    /** "Nothing to download" as the download service reports it when a run ends. */
    private static final int CODE_NOTHING_TO_DOWNLOAD = 103;

    public Context context;

    public RequestListener listener;

    /** Whether the run is shown to the user; the stand-in runs nothing, so nothing reads it yet. */
    private boolean foreground = true;

    /** Install downloaded apps when they are done. */
    public boolean autoInstall = true;

    /** Apps downloaded in this run; null until the first one. */
    public List<AppInfo> finishedApps;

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
        RequestListener l = listener;
        if (l != null) {
            SecureSdkEvent event = new SecureSdkEvent();
            event.type = 8;
            event.errorCode = CODE_NOTHING_TO_DOWNLOAD;
            l.onEvent(event);
        }
    }

    @Override
    public void release() {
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
}
