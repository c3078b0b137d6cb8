/*
 * Copies one file out of the APK's assets into a directory on disk, creating the directory first
 * if needed. Failures are logged rather than thrown, so callers cannot tell from the call whether
 * the copy happened.
 */
package app.util4;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资源文件copier
 *
 */
public class AssetCopier {

    /**
     * 复制assets目录下的文件到指定目录
     *
     * @param context   上下文
     * @param fromPath  相对assets的路径
     * @param assetName 要复制的资源名称
     * @param toPath    目标目录
     */
    public static void copyAssetFile(Context context, String fromPath, String assetName, String toPath) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            File toDir = new File(toPath);
            if (!toDir.exists()) {
                toDir.mkdirs();
            }
            is = assetManager.open(fromPath + "/" + assetName);

            // The target keeps the asset's name, and FileOutputStream replaces any existing file
            // with that name.
            File newFile = new File(toPath + "/" + assetName);
            os = new FileOutputStream(newFile);
            copyStream(is, os);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + toPath + "/" + assetName, e);
        } finally {
            // Each stream is closed in its own try, so a failed close of one still lets the other
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        // Writing only len bytes keeps the last, partly filled chunk from adding stale buffer
        // bytes.
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
