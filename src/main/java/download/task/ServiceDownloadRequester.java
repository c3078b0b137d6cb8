/*
 * Sends the same three requests to the background service and logs each one first: file names to
 * pause or cancel, and DownloadItem objects to start.
 */
package download.task;

import app.download.callback.PackageNameCallback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class ServiceDownloadRequester implements PackageNameCallback {
    /**
     * Log tag shared by every request line in this class.
     */
    public static final String TAG;

    static {
        TAG = "e";
    }

    @Override
    public void onPackagesInstalled(List<String> fileNames) {
        FileLog.logInfo(TAG, "requestPauseDownload " + fileNames);
        BackgroundServiceClient.getInstance().requestPauseDownload2(fileNames);
    }

    @Override
    public void onItemsChecked(List<DownloadItem> items) {
        FileLog.logInfo(TAG, "requestStartDownload " + items);
        // No new objects are built here before the call, unlike DownloadItemStore, which wraps
        // each item before using the same service client.
        BackgroundServiceClient.getInstance().requestStartDownload2(items);
    }

    @Override
    public void onPackagesRemoved(List<String> fileNames) {
        FileLog.logInfo(TAG, "requestCancelDownload " + fileNames);
        BackgroundServiceClient.getInstance().requestCancelDownload2(fileNames);
    }
}
