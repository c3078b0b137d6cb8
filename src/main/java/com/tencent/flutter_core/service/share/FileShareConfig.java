package com.tencent.flutter_core.service.share;

import com.tencent.wscl.wslib.platform.FileUtil;

import java.io.File;

public class FileShareConfig {
    private static final String BELNONOR = "belnonor";
    private static final String FILE_SHARE_DIR = "share";
    /**
     * Fixed once, at class load: storage dir /s gives /s/belnonor/share.
     */
    public static final String FILE_SHARE_PATH = FileUtil.getStorageDir().getAbsolutePath() + File.separator + BELNONOR + File.separator + FILE_SHARE_DIR;

}
