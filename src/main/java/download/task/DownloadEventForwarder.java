/*
 * Forwards every download item change to a DownloadReporter that is created once in the
 * constructor and held behind the ReportListener interface; the forwarder keeps no other state.
 */
package download.task;

import app.download.callback.DownloadItemCallback;
import app.download.report.DownloadReporter;
import app.download.report.ReportListener;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * 管理下载上报
 */

public class DownloadEventForwarder implements DownloadItemCallback {
    private ReportListener downloadReporter;

    public DownloadEventForwarder() {
        downloadReporter = new DownloadReporter();
    }

    @Override
    public void onItemChanged(DownloadItem downloadItem) {
        downloadReporter.onReport(downloadItem);
    }
}
