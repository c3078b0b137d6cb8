/*
 * Copies the bundled template.xls asset into the download directory under a fixed file name,
 * replacing any earlier copy. Any failure is printed, and if the output file had been opened the
 * partial file is removed. Both streams are closed in finally, and close errors are swallowed.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.content.Context;
import android.content.res.AssetManager;

import download.DownloadPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TemplateFileCopier {

    public static void copyTemplate(Context context) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File fileDir = new File(DownloadPaths.DOWNLOAD_DIR);
            // A path that exists but is not a directory also triggers mkdirs; its result is not
            // checked, so a failure shows up when the output stream is opened.
            if (!fileDir.exists() || !fileDir.isDirectory()) {
                fileDir.mkdirs();
            }

            String path = DownloadPaths.DOWNLOAD_DIR + "/同步通讯录模板.xls";

            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            AssetManager asset = context.getApplicationContext().getAssets();
            in = asset.open("template.xls", AssetManager.ACCESS_RANDOM);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // force(true) asks the file channel to write content and metadata to storage before
            // the stream is closed.
            out.getChannel().force(true);
            out.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            // out is non-null only once the file has been created, so a failure while opening the
            // asset leaves no file behind and no delete is attempted.
            if (out != null) new File(DownloadPaths.DOWNLOAD_DIR + "/同步通讯录模板.xls").delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Throwable e) {
            }
        }
    }

}
