package app.splash2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqpim.common.FileDownloader;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import app.AppContext;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SplashManager {
    public static AppRecommendInfo splashInfo;
    public static String lastPkgName = "";

    /**
     * Resolved once at class load, so a later storage mount change is not picked up.
     */
    public static String cacheDir = getCacheDir();

    /**
     * Runs in the background and reads splashInfo only when the task runs, so a later setSplash or
     * clear changes what is fetched. Empty URLs are skipped.
     */
    private static void downloadImages() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != splashInfo) {
                    List<String> picUrl = new ArrayList<String>();
                    if (!TextUtils.isEmpty(splashInfo.storyB)) {
                        picUrl.add(splashInfo.storyB);
                    }
                    if (!TextUtils.isEmpty(splashInfo.storyA)) {
                        picUrl.add(splashInfo.storyA);
                    }
                    if (!TextUtils.isEmpty(splashInfo.appImage)) {
                        picUrl.add(splashInfo.appImage);
                    }

                    if (!TextUtils.isEmpty(splashInfo.wantImage)) {
                        picUrl.add(splashInfo.wantImage);
                    }

                    if (picUrl.size() > 0) {
                        for (String aPicUrl : picUrl) {
                            // loadDrawable appends the same name to cacheDir, so both must derive
                            // it from the URL the same way.
                            String cacheFilePath = getCachePath(aPicUrl);
                            FileDownloader.download(aPicUrl, cacheFilePath, cacheDir);
                        }
                    }
                }
            }
        });

    }

    /**
     * Null when there is no info, storyB is blank, or the image is not cached yet or fails to
     * decode.
     */
    public static Drawable getSplashDrawable() {
        Drawable drawable = null;
        if (null != splashInfo && !StringUtil.isBlank(splashInfo.storyB)) {
            String picUrl = splashInfo.storyB;
            drawable = loadDrawable(picUrl);
        }
        return drawable;
    }


    public static Drawable getBackupDrawable() {
        Drawable drawable = null;
        if (null != splashInfo && !StringUtil.isBlank(splashInfo.storyA)) {
            String picUrl = splashInfo.storyA;
            drawable = loadDrawable(picUrl);
        }
        return drawable;
    }


    /**
     * Returns only a file name, not a path: the MD5 hex of the URL, or its decimal hashCode if MD5
     * is unavailable. Blank URLs give null.
     */
    public static String getCachePath(String url) {
        if (StringUtil.isBlank(url)) {
            return null;
        }

        String md5 = md5(url);
        FileLog.logDebug("BelnoNorSplashConfig",
                String.format("(%s) translate to (%s)", url, md5));
        return md5;
    }

    private static Drawable loadDrawable(String url) {
        if (StringUtil.isBlank(url)) {
            return null;
        }

        String cacheFilePath = cacheDir + getCachePath(url);
        Drawable drawable = null;
        // A missing or undecodable file gives null, and recycled bitmaps are rejected.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFilePath);
            if (null != bitmap && !bitmap.isRecycled()) {
                drawable = new BitmapDrawable(AppContext.context.getResources(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }


    private static String md5(String s) {
        String result;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII URLs hash differently under
            // different defaults.
            digest.update(s.getBytes());
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(s.hashCode());
        }

        return result;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masks to 0..255 and pads single digits, e.g. byte 0x0A gives "0a", so every byte is
            // two characters.
            String hex = Integer.toHexString(0xFF & data[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String getCacheDir() {
        // External storage when mounted, otherwise the app files dir; the trailing slash lets a
        // file name be appended.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath()
                    + "/belnonor/sync/speial_rec/";
        }
        return AppContext.context.getFilesDir()
                .getAbsolutePath()
                + "/belnonor/sync/speial_rec/";
    }

    /**
     * Info is stored even when the app is already installed, but the download is skipped and
     * lastPkgName is left unchanged. Null info only clears.
     */
    public static void setSplash(AppRecommendInfo info) {
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        splashInfo = info;
        if (null != splashInfo) {
            List<LocalAppInfo> localApps = localAppScanner.getAppList(false, false, false, false, false);
            if (localApps != null && localApps.size() > 0) {
                for (LocalAppInfo app : localApps) {
                    if (app.getPackageName().equals(info.softInfo.getPackageName())) { //遍历已安装的应用包名，如果已经安装了
                        return;
                    }
                }
            }
            lastPkgName = info.softInfo.getPackageName();
            downloadImages();
        }
    }

    public static void clear() {
        splashInfo = null;
    }
}
