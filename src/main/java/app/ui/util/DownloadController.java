/*
 * Relays download progress and completion from an HttpDownloader to an optional ProgressCallback,
 * and forwards pause and resume requests to the downloader when one is set.
 */
package app.ui.util;

import android.os.Bundle;

import com.tencent.belnonor.common.http.HttpDownloader;

public class DownloadController implements HttpDownloader.DownloadListener {
    public interface ProgressCallback {
        public void onProgress(long downloadedSize);
        public void onComplete();
    }
    
    private boolean enabled;
    private HttpDownloader downloader;
    private ProgressCallback progressCallback;
    
    @Override
    public void onProgress(Bundle data) {
        if (data == null) {
            return;
        }
        data.getLong("key_donwload_file_size");
        // Bundle.getLong gives 0 when the key is absent.
        long downloadedSize = data.getLong("key_donwload_progress");
        if (progressCallback != null) {
            progressCallback.onProgress(downloadedSize);
        }
    }

    @Override
    public void onResult(Bundle data) {
        // The bundle is ignored; the callback gets onComplete whatever it holds, including null.
        if (progressCallback != null) {
            progressCallback.onComplete();
        }
    }

    public void setEnabled(boolean yes) {
        enabled = yes;
        // Enabling and disabling both resume the downloader; only setDownloadPaused(true) pauses
        // it.
        if (downloader != null) {
            downloader.setPaused(false);
        }
    }
    
    public void setDownloadPaused(boolean paused) {
        if (downloader != null) {
            downloader.setPaused(paused);
        }
    }
    
    public void startDownload() {
        setEnabled(true);
        setDownloadPaused(false);
    }
}
