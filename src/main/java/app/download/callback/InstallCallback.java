/*
 * Reports the stages of installing a downloaded item: start, path ready, success, cancellation, or
 * failure with an error type, package name and file path.
 */
package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * Callback interface for handling install operations
 */
public interface InstallCallback {

    void onInstallStart();

    void onInstallSuccess(DownloadItem downloadItem);

    void onInstallPathReady(DownloadItem downloadItem, String downloadedPath);

    void onInstallFailed(DownloadItem downloadItem, int errorType, String packageName, String downloadedPath);

    void onInstallCancelled(DownloadItem downloadItem);

}
