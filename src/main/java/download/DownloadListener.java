package download;

/**
 * Told each status change of a shortcut screen's app download.
 */
public interface DownloadListener {

    void onStatusChanged(DownloadInfo info);
}
