package com.tencent.transfer.services.dataprovider.media.dao;

import android.os.Environment;

import java.io.File;

/**
 * File and SD card helpers of the media module: whether the SD card is there, its root path, and
 * the name and folder parts of a stored file path.
 */
public class FileUtil {

    private FileUtil() {}

    /**
     * True when the external storage is mounted for reading and writing.
     */
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Root path of the external storage, or null when it is not mounted.
     */
    public static String getSDPath() {
        if (!existSDCard()) {
            return null;
        }
        File sdDir = Environment.getExternalStorageDirectory();
        return sdDir == null ? null : sdDir.getAbsolutePath();
    }

    /**
     * The part of the path after its last separator; a path without a separator is returned as it
     * is, a null path gives null.
     */
    public static String getFileNameByPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(File.separatorChar);
        if (index < 0) {
            return path;
        }
        return path.substring(index + 1);
    }

    /**
     * The folder part of the path, before its last separator; "" for a path without a separator,
     * null for a null path.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? "" : path.substring(0, index);
    }
}
