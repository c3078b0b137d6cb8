package filedownload;

/**
 * Events of the downloads DownloadManager.start runs. progress is the share of the current file
 * received, 0 to 1.
 */
public interface DownloadListener {

    void onFinished(String path);

    void onProgress(float progress);

    void onPause();

    void onCancel();

    void onFailed(String reason);
}
