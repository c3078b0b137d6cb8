package app.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;

/**
 * Hands a finished APK to the system download list (config 40654, the system download package
 * notification), so the system shows it as a completed download with a notification the user can
 * tap to install it.
 */
public class CompletedDownloadRecorder {

    private static final String TAG = "CompletedDownloadRecorder";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Records the file at filePath as a completed download titled title with the description
     * text. A missing or empty file records nothing; a refusal by the system is logged.
     */
    public static void recordCompletedDownload(String filePath, String title, String text) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File apk = new File(filePath);
        if (!apk.isFile() || apk.length() <= 0) {
            return;
        }
        try {
            DownloadManager manager = (DownloadManager) AppContext.context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                return;
            }
            manager.addCompletedDownload(title, text, true, APK_MIME_TYPE, apk.getAbsolutePath(),
                    apk.length(), true);
        } catch (Throwable e) {
            FileLog.logError(TAG, "recordCompletedDownload " + e.toString());
        }
    }
}
