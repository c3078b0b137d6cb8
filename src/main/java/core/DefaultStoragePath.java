package core;

import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.common.exception.NoSdcardException;
import com.tencent.securedownload.sdk.download2.LogicCtrlCenter;

/**
 * Where the download screens keep downloaded apps when the caller set no folder.
 */
public final class DefaultStoragePath {

    private DefaultStoragePath() {
    }

    /**
     * The download service's default folder; DownloadException when external storage is missing
     * or too full.
     */
    public static String getDefaultPath() throws DownloadException {
        try {
            return LogicCtrlCenter.getApkSaveDir(ContextHolder.context);
        } catch (NoSdcardException e) {
            throw new DownloadException();
        }
    }
}
