/*
 * Lifecycle callbacks for one download, keyed by file name: start, progress, finish with package
 * and path, or failure.
 */
package download.listener2;

public interface DownloadStateListener {

    void onStart(String fileName);

    void onProgress(String fileName, long downloadedSize, long totalSize);

    void onFinish(String fileName, String packageName, String filePath);

    void onFail(String fileName);

}
