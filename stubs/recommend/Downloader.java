// Stand-in for the download of the recommended phone manager app's package from the maker's
// software server, which is not here and whose address the tree names nowhere: a started
// download fails at once (onFail) and nothing is written.
package recommend;

import android.os.Bundle;

public class Downloader {

    /** What a download reports; all of it from the download's thread. */
    public interface Callback {
        void onProgress(long readBytes);

        void onResult(int softID);

        void onCancel();

        void onFail(Bundle errMsg);
    }

    private final Callback callback;
    private volatile boolean downloading = false;

    public Downloader(Callback callback) {
        this.callback = callback;
    }

    /** Starts the download; it reports failure with errcode -1 (no download source). */
    public void start() {
        downloading = true;
        Bundle errMsg = new Bundle();
        errMsg.putInt("errcode", -1);
        downloading = false;
        callback.onFail(errMsg);
    }

    /** Stops a running download. */
    public void pause() {
        if (downloading) {
            downloading = false;
            callback.onCancel();
        }
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
