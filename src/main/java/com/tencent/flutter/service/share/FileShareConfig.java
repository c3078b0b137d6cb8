package com.tencent.flutter.service.share;

import android.os.Environment;

import java.io.File;

public class FileShareConfig {

    private static final String FILE_SHARE_DIR = "share";

    private static final String BELNONOR = "belnonor";
    /**
     * Evaluated once when the class loads, e.g. "/storage/emulated/0/belnonor/share" when external
     * storage is /storage/emulated/0.
     */
    public static final String FILE_SHARE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            BELNONOR + File.separator
            + FILE_SHARE_DIR;

}
