/*
 * Base for splash sources: subclasses supply image URLs through getUrls, and downloadAll fetches
 * each one into a shared cache directory under a name derived from the URL's MD5. Static helpers
 * turn a tapped splash into navigation. Links starting with http, https or www open an in-app web
 * page, and a semicolon-separated descriptor is parsed into a module jump. The cache directory is
 * chosen once when the class loads, so later storage changes do not move it.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import android.os.Bundle;
import android.os.Environment;

import app.AppContext;
import executor.BackgroundExecutor;
import com.tencent.qqpim.common.FileDownloader;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 启动页配置基类：资源下载及跳转处理
 */
public abstract class SplashConfigBase {

    /**
     * Evaluated at class load; when external storage is not mounted, this reads
     * AppContext.context, so that context must already be set.
     */
    public static String cacheDir = getCacheDir();

    /**
     * Returns null for blank input; otherwise it returns a 32-character lowercase hex MD5, or the
     * decimal hashCode if MD5 is unavailable.
     */
    public static String toFileName(final String url) {
        if (StringUtil.isBlank(url)) {
            return null;
        }
        final String md5StringOf = md5Of(url);
        FileLog.logDebug("BelnoNorSplashConfig", String.format("(%s) translate to (%s)", url, md5StringOf));
        return md5StringOf;
    }

    private static String md5Of(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII URLs hash according to that
            // charset.
            messageDigest.update(str.getBytes());
            return bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Fail to find MD5 algorithm on current device,use hashCode replace MD5
            return String.valueOf(str.hashCode());
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed; adding 256 maps, for example, -1 to 255, which prints as ff.
            if (digital < 0) {
                digital += 256;
            }
            // Pads single-digit values, so 10 becomes 0a and each byte always takes exactly two
            // characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    public static String getCacheDir() {
        String cacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/splash/";
        } else {
            cacheDir = app.AppContext.context.getFilesDir().getAbsolutePath() + "/belnonor/splash/";
        }
        return cacheDir;
    }

    protected abstract List<String> getUrls();

    public void downloadAll() {
        FileLog.logInfo("MONEY", "download");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getUrls runs on the background thread, not on the caller's thread.
                List<String> urls = getUrls();
                if (urls != null && urls.size() > 0) {
                    for (String url : urls) {
                        FileLog.logInfo("MONEY", url);
                        // The file name comes from the URL as configured, before density
                        // substitution, so the cache name is the same on every screen density.
                        FileDownloader.download(resolveDensityUrl(url), toFileName(url), cacheDir);
                    }
                }
            }
        });
    }

    public String resolveDensityUrl(String url) {
        if (StringUtil.isBlank(url)) {
            return null;
        }
        // URLs without the word density come back unchanged. Otherwise every occurrence is
        // replaced with a bucket: dpi below 240 gives 160, below 320 gives 240, below 480 gives
        // 320, and anything higher gives 480. For example, at 440 dpi img_density.png becomes
        // img_320.png.
        if (url.indexOf("density") < 0) {
            return url;
        }
        int dpi = AppContext.context.getResources().getDisplayMetrics().densityDpi;
        int density = dpi < 240 ? 160 : (dpi < 320 ? 240
                : (dpi < 480 ? 320 : 480));
        return url.replace("density", String.valueOf(density));
    }

    public static void openWebPage(String url) {
        if (StringUtil.isBlank(url)) {
            return;
        }
        // Prefix matching is case-insensitive; any other scheme returns without opening anything.
        if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:") || url.toLowerCase().startsWith("www.")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("jsenabled", true);
            BelnoNorWebViewActivity.jumpToMe(AppContext.context, bundle);
        }
    }

    public static void jumpToModule(String jumpUri) {
        if (StringUtil.isBlank(jumpUri)) {
            return;
        }
        if (StringUtil.isBlank(jumpUri)) {
            return;
        }
        // Expects segments separated by semicolons. For example,
        // _module=home;_params=tab=1&from=splash;_action=open gives module home, params
        // tab=1;from=splash and action open. A repeated prefix keeps its last value, and nothing
        // happens without a non-blank module.
        String[] adStrarry = jumpUri.split(";");
        String adUrl = null;
        String adPgidString = null;
        String adActionString = null;
        if (adStrarry != null) {
            if (adStrarry.length > 0) {
                for (String adStr : adStrarry) {
                    if (StringUtil.isBlank(adStr)) {
                        continue;
                    }
                    if (adStr.startsWith("_module=")) {
                        // replace removes every occurrence of the prefix, not only the leading
                        // one.
                        adUrl = adStr.replace("_module=", "");
                    } else if (adStr.startsWith("_params=")) {
                        adPgidString = adStr.replace("_params=", "");
                        // Params are written with & in the descriptor because ; already separates
                        // segments; they are turned back into ; here.
                        adPgidString = adPgidString.replaceAll("&", ";");
                    } else if (adStr.startsWith("_action=")) {
                        adActionString = adStr.replace("_action=", "");
                    }

                }
            }
        }
        if (!StringUtil.isBlank(adUrl)) {
            JumpRouter.jumpToModel(adUrl, adPgidString, adActionString, SplashEntry.class.getCanonicalName());
        }
    }

}
