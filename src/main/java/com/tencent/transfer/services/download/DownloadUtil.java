package com.tencent.transfer.services.download;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.io.File;

/**
 * Helpers of the transfer's downloads: where the SD card is, deleting a downloaded APK, and the
 * kind of connection (a WAP connection sends requests through the system proxy).
 */
public final class DownloadUtil {

    private DownloadUtil() {}

    /** Root path of the external storage, or null when it is not mounted. */
    public static String getSDPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** Free bytes on the external storage, 0 when it is not mounted or cannot be read. */
    public static long getSDAvailableSize() {
        String path = getSDPath();
        if (path == null) {
            return 0;
        }
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Deletes the file at apkPath; a null path or a missing file does nothing. */
    public static boolean delAPK(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        File f = new File(apkPath);
        return f.exists() && f.delete();
    }

    /** The current kind of connection. */
    public static NetworkType getCurrentNetWorkTypeStatic() {
        return NetworkUtil.getNetworkType();
    }
}
