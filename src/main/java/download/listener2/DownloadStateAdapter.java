/*
 * Offers no-op start and progress callbacks that a subclass can override.
 */
package download.listener2;

public class DownloadStateAdapter {

    public void onStart(String fileName) {
    }

    public void onProgress(String fileName, long downloadedSize, long totalSize) {
    }
}
