package app.download.report;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * This interface is used to report download items.
 */
public interface ReportListener {

    /**
     * Reports the given download item
     */
    public void onReport(DownloadItem item);
}
