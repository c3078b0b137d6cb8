/*
 * Checks the download arguments, handles an existing target file, then hands off to
 * PatchDownloader and returns the outcome as a numeric code.
 */
package com.tencent.belnonor.apps.tinker.callback;

import android.text.TextUtils;

import java.io.File;

public class PatchDownloadHelper {

    public static PatchDownloadResult checkAndDownload(String url, String dir, String name,
            boolean forceOverride, String md5) throws InterruptedException {
        PatchDownloadResult result = new PatchDownloadResult();

        if (TextUtils.isEmpty(url)) {
            result.code = 1;
            return result;
        }
        if (TextUtils.isEmpty(dir)) {
            result.code = 2;
            return result;
        }
        if (TextUtils.isEmpty(name)) {
            result.code = 3;
            return result;
        }
        // With forceOverride an existing file is deleted first, but the delete result is not
        // checked. If the file is still there, PatchDownloader refuses to start and the result is
        // code 6.
        File f = new File(dir, name);
        if (forceOverride) {
            if (f.exists()) {
                f.delete();
            }
        } else {
            if (f.exists()) {
                result.code = 5;
                return result;
            }
        }
        // Result codes: 1 empty url, 2 empty dir, 3 empty name, 5 file exists without override, 6
        // downloader returned false, 0 downloader returned true.
        boolean ret = PatchDownloader.startDownload(url, dir, name);
        if (ret) {
            result.code = 0;
        } else {
            result.code = 6;
        }
        return result;
    }

    public static class PatchDownloadResult {
        public int code = 0;
    }
}
