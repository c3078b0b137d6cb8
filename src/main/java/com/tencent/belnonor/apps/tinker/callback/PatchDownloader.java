/*
 * Starts an HTTP download of a patch file into a directory under a given name. It returns false
 * without downloading when any argument is blank or the target file already exists.
 */
package com.tencent.belnonor.apps.tinker.callback;

import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;

import java.io.File;

public class PatchDownloader {
    public static boolean startDownload(String url, String dir, String name) {
        if (StringUtil.isBlank(url) ||
            StringUtil.isBlank(name) ||
            StringUtil.isBlank(dir)) {
            return false;
        }
        File patch = new File(dir, name);
        if (patch.exists()) {
            return false;
        }
        HttpDownloader mgr = new HttpDownloader(AppContext.context);
        mgr.setFileName(name);
        mgr.setSaveDir(dir);
        // True is returned as soon as download has been called, so the caller learns only that the
        // download was started.
        mgr.download(url, true, null);
        return true;
    }
}
