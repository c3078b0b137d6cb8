package com.tencent.belnonor.flutter.service.share;

import android.os.Environment;

import java.io.File;

/**
 * 分享文件的config
 *
 */
public class FileShareConfig {

    private static final String BELNONOR = "belnonor";
    private static final String FILE_SHARE_DIR = "share";
    /**
     * Fixed once at class load. For example, it gives /storage/emulated/0/belnonor/share when
     * external storage is mounted there.
     */
    public static final String FILE_SHARE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + BELNONOR + File.separator + FILE_SHARE_DIR;

}
