/*
 * Caches news icons as files named by the MD5 hex of their URL. preloadIcon downloads an icon that
 * is not yet on disk on a background thread. getIconDrawable decodes the cached file into a
 * Drawable on the calling thread and returns null when the file is absent or cannot be decoded.
 * Both sides derive the file name through toCacheFileName under the same cacheDir, which is what
 * lets them find the same file.
 */
package app.news.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqpim.common.FileDownloader;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import executor.BackgroundExecutor;
import app.AppContext;

public class NewsIconCache {
    /**
     * Chosen once, when the class loads: external storage if it is mounted, otherwise the app's
     * internal files directory. It is not re-evaluated later if the mount state changes.
     */
    private static String cacheDir = defaultCacheDir();

    private static String defaultCacheDir() {
        String cacheDir;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/news/icon/";
        } else {
            cacheDir = AppContext.context.getFilesDir().getAbsolutePath() + "/belnonor/news/icon/";
        }

        return cacheDir;
    }

    /**
     * A blank name yields null, which makes preloadIcon stop before any file check.
     */
    private static String toCacheFileName(String srcName) {
        if (StringUtil.isBlank(srcName)) {
            return null;
        }
        String newName = md5OrHash(srcName);
        FileLog.logDebug("BelnoNorSplashConfig", String.format("(%s) translate to (%s)", srcName, newName));
        return newName;
    }

    /**
     * Falls back to String.hashCode only if MD5 is unavailable; that gives a decimal name that may
     * be negative, such as "-12345". getBytes uses the platform default charset.
     */
    private static String md5OrHash(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Each byte is masked to 0..255 and padded to two hex digits; for example, 0x0A gives "0a" and
     * -1 gives "ff". The 16 MD5 bytes therefore always become 32 characters.
     */
    private static String toHex(byte[] data) {
        final StringBuilder hexBuffer = new StringBuilder();
        String hex;
        for (int i = 0; i < data.length; i++) {
            hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                hexBuffer.append('0');
            }
            hexBuffer.append(hex);
        }
        return hexBuffer.toString();
    }

    public static void preloadIcon(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String fileName = toCacheFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // 文件存在时，不执行下载操作
        File file = new File(cacheDir, fileName);
        // Any existing file counts as cached regardless of its contents, and nothing is ever
        // refreshed.
        if (file.exists()) {
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The existence check is not repeated here, so two quick calls for the same URL
                // can both start a download.
                FileDownloader.download(url, fileName, cacheDir);
            }
        });
    }

    private static Drawable loadDrawable(String url) {
        if (StringUtil.isBlank(url)) {
            return null;
        }

        // cacheDir ends with a slash, so plain concatenation gives the same path that preloadIcon
        // builds with File(cacheDir, fileName).
        String filePath = cacheDir + toCacheFileName(url);

        Bitmap bitmap = null;
        try {
            // A missing or undecodable file gives a null bitmap or an exception caught below.
            // Either way the method returns null.
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null && !bitmap.isRecycled()) {
                return new BitmapDrawable(AppContext.context.getResources(), bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Blank URLs return null without touching the disk.
     */
    public static Drawable getIconDrawable(String url) {
        Drawable iconDrawable = null;
        if (!StringUtil.isBlank(url)) {
            iconDrawable = loadDrawable(url);
        }
        return iconDrawable;
    }
}
