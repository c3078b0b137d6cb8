/*
 * Connects the JavaScript of one WebView page to native Android features. The page raises
 * confirm() dialogs whose message starts with "#js_invoke#" or "#js_on#"; chromeClient parses the
 * JSON, confirms at once and passes the request to JsApiDispatcher. The dispatcher checks the page
 * host against permission rules and dispatches by function name, mostly onto a private
 * HandlerThread. Replies go back on the main thread as javascript:handleMessageFromTcs(...) URLs,
 * and login, logout, login-key and guid requests return through a LocalBroadcastManager receiver
 * that matches their session string. The constructor creates the thread, clients and receiver;
 * destroy() releases them and nulls the view so later callbacks do nothing.
 */
package com.tencent.qqpim.ui.webview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.qqpim.apps.startreceiver.tasks.LoginFlags;
import com.tencent.qqpim.apps.startreceiver.tasks.QQLoginFlags;
import com.tencent.qqpim.apps.startreceiver.tasks.WXLoginFlags;
import com.tencent.qqpim.common.cloud.conf.PermControlLoader;
import com.tencent.qqpim.common.cloud.conf.webperm.PermControlList;
import com.tencent.qqpim.common.cloud.conf.webperm.PermControlManager;
import com.tencent.qqpim.common.cloud.registry.CodeRegistry;
import com.tencent.qqpim.common.location.LocationInfo;
import com.tencent.qqpim.common.location.LocationListener;
import com.tencent.qqpim.common.location.LocationManager;
import executor.BackgroundExecutor;
import com.tencent.qqpim.jumpcontroller.JumpController;
import account.AccountApiProvider;
import com.tencent.qqpim.sdk.apps.util.AppInstallUtil;
import bratetec.AppContextHolder;
import com.tencent.qqpim.sdk.defines.LoginTypeDefines;
import com.tencent.qqpim.sdk.utils.AppInfoUtil;
import com.tencent.qqpim.sdk.utils.PhoneNumberUtil;
import com.tencent.qqpim.ui.components.WebViewEx;
import com.tencent.qqpim.ui.utils.WxWebViewLauncher;
import com.tencent.qqpim.wxapi.WXConfig;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.platform.CodecUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StorageUtil;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import account.AccountInfoApi;

/**
 * JavaScript API功能的实现类
 */
public final class BelnoNorJsApiBridge {
    /**
     * WebView事件的监听器
     */
    static public interface PageEventListener {
        /**
         * 页面开始跳转
         */
        public void onPageStart();

        /**
         * 页面出现异常
         */
        public void onPageError();

        /**
         * 页面加载完毕
         */
        public void onPageFinish();

        /**
         * 页面加载进度的更新
         * 
         * @param progress 更新后的进度值
         */
        public void onProgressChanged2(int progress);

        /**
         * 页面标题的更新
         * 
         * @param title 更新后的页面标题
         */
        public void onTitleChanged(String title);

        /**
         * 设置右上角按钮的显隐状态
         * 
         * @param showable 是否显示按钮
         */
        public void setRightTopBtnShowable(boolean showable);
    }

    /**
     * JS调用的执行结果回调
     */
    private static interface ResultCallback {
        /**
         * Receives -1 from postCallback when the view is already gone and nothing was posted, and
         * 0 after the main-thread runnable has finished its loadUrl step, whether or not a script
         * was actually loaded into an attached view.
         */
        public void onResult(int errCode);
    }

    /**
     * API Implement
     */
    final private class JsApiDispatcher {
        /* 已注册的JS事件 */
        private List<String> registeredEvents = new ArrayList<String>();

        /* 当前页面的请求缓存地址 */
        private final String cacheDir = resolveCacheDir();

        /* 当前对象所在页面的会话ID，由当前时间的毫秒值生成。 */
        private final String sessionId = "WVSession_" + System.currentTimeMillis();

        /**
         * 当前对象的会话产生的Callback个数
         */
        private int callbackSeq = 0;

        /**
         * 获取接口请求缓存所在的系统目录。
         * 
         * @return 接口请求缓存所在的系统目录。
         */
        private String resolveCacheDir() {
            // Decided once, when the dispatcher is built: external storage wins when StorageUtil
            // reports it usable, giving <external root>/belnonor/cache; otherwise the app's own
            // cache dir plus a nested "cache" folder. The directory is not created here;
            // downloadImageFile calls mkdirs before writing.
            File cacheDir = null;
            if (StorageUtil.isExternalStorageAvailable()) {
                cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "belnonor" + File.separator + "cache");
            } else {
                cacheDir = new File(getContext().getCacheDir().getPath() + File.separator + "cache");
            }

            // Returns an absolute path string; downloadImageFile rebuilds a File from it and also
            // compares this prefix with the external root to decide whether a mount check is
            // needed.
            return cacheDir.getAbsolutePath();
        }

        /**
         * 下载来自网络的图片
         * 
         * @param imageUrl 图片的http URL
         * @return 下载后的图片文件
         */
        File downloadImageFile(String imageUrl) {
            // Returns the cached image file for the URL, downloading it first when no cache entry
            // exists, or null on any failure. All work, including the network request, runs on the
            // calling thread; the callers here reach it from the work thread or from
            // BackgroundExecutor.
            File retFile = null;

            Logger.d("BelnoNorJsApiBridge", "downloadImageFileBy(0 imageUrl = " + imageUrl);

            InputStream is = null;
            FileOutputStream os = null;
            File cacheDir = new File(this.cacheDir);
            // File names come from String.hashCode, so two URLs with equal hash codes share one
            // cache entry. A negative hash gets a trailing underscore: hashCode 42 gives
            // "42.imgf", hashCode -42 gives "-42_.imgf".
            int hashCode = imageUrl.hashCode();
            String hashCodeStr = (hashCode >= 0 ? "" + hashCode : hashCode + "_");
            File tempFile = new File(cacheDir, hashCodeStr + ".temp");
            File imageFile = new File(cacheDir, hashCodeStr + ".imgf");
            // A finished .imgf file is reused as it is, with no network check and no expiry; only
            // a missing file triggers a download.
            if (!imageFile.exists()) {
                // The do/while(false) block lets each precondition break straight to the return
                // with retFile still null.
                do {
                    // Only http and https URLs are fetched; anything else returns null without
                    // touching the disk.
                    if (!URLUtil.isNetworkUrl(imageUrl)) {
                        break;
                    }

                    // When the cache lives on external storage, storage that is no longer mounted
                    // aborts the download before any file is created.
                    if (this.cacheDir.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                            && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        break;
                    }

                    try {
                        // A leftover .temp file from an interrupted earlier attempt is removed so
                        // createNewFile starts from an empty file.
                        if (tempFile.exists()) {
                            boolean deleteRet = tempFile.delete();
                            Logger.d("BelnoNorJsApiBridge", "deleteRet = " + deleteRet);
                        }

                        // mkdirs returns false when the directory already exists, so its result is
                        // only logged, not treated as an error.
                        boolean mkdirRet = tempFile.getAbsoluteFile().getParentFile().mkdirs();
                        boolean createNewFileRet = tempFile.createNewFile();
                        Logger.d("BelnoNorJsApiBridge", "mkdirRet : createNewFileRet = " + mkdirRet + " : " + createNewFileRet);

                        URL url = new URL(imageUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // Only the connect phase gets a 5000 ms limit; the read loop below uses
                        // the connection's default read timeout.
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        // The body is copied only for HTTP 200; any other status leaves the .temp
                        // file empty, and it is removed after the finally block.
                        if (connection.getResponseCode() == 200) {
                            is = connection.getInputStream();
                            os = new FileOutputStream(tempFile);
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            byte[] buf = new byte[1024];
                            while (true) {
                                int len = is.read(buf);
                                if (len != -1) {
                                    os.write(buf, 0, len);
                                } else {
                                    break;
                                }
                            }

                            // Flushed before the rename so the .imgf file holds the whole body.
                            os.flush();
                        }
                        // HttpURLConnection caches the response code, so this second call sends no
                        // new request. The rename turns the complete temp file into the cache
                        // entry; after a successful rename the temp path no longer exists, so the
                        // following delete normally returns false and is only logged.
                        if (connection.getResponseCode() == 200 && tempFile.renameTo(imageFile)) {
                            boolean deleteRet = tempFile.delete();
                            Logger.d("BelnoNorJsApiBridge", "deleteRet = " + deleteRet);
                            retFile = imageFile;
                        }
                    } catch (Exception e) {
                        // Any network or file error lands here; retFile stays null, and the check
                        // after the finally block removes the partial temp file.
                        e.printStackTrace();
                    } finally {
                        // The two streams are closed in separate try blocks so a failure closing
                        // one does not skip the other.
                        if (null != is) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != os) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 下载失败时清理临时文件
                    if (retFile == null && tempFile.exists()) {
                        boolean deleteRet = tempFile.delete();
                        Logger.d("BelnoNorJsApiBridge", "deleteRet = " + deleteRet);
                    }
                } while (false);
            } else {
                // Cache hit: the existing file is returned without checking its contents.
                retFile = imageFile;
            }

            return retFile;
        }

        /**
         * 将图片调整尺寸成96*96大小，然后返回PNG格式的数据
         * 
         * @param sourceUrl 来自网络的图片URL
         * @return PNG格式的数据
         */
        byte[] loadThumbnail(String sourceUrl) {
            // Returns PNG bytes for the image behind sourceUrl, or null when the URL is empty, the
            // download fails, the data does not decode as a bitmap, or any exception occurs.
            byte[] result = null;
            do {
                if (StringUtils.isEmpty(sourceUrl)) {
                    break;
                }

                Bitmap bitmap = null;
                ByteArrayOutputStream bos = null;
                try {
                    // Goes through the same hash-named cache as downloadImageFile, so sharing the
                    // same image a second time reads the local copy.
                    File imgFile = downloadImageFile(sourceUrl);
                    do {
                        if (imgFile == null || !imgFile.exists()) {
                            break;
                        }

                        // decodeFile returns null for files that are not a decodable image, which
                        // ends the attempt.
                        bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        if (bitmap == null) {
                            break;
                        }

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Each axis is scaled to 96 on its own, so the aspect ratio is not kept: a
                        // 200x100 image gets scaleX 0.48 and scaleY 0.96 and becomes 96x96, and a
                        // 200x50 image is stretched vertically by 1.92. An image no larger than 96
                        // on both sides, such as 80x60, is encoded at its own size.
                        if (width > 96 || height > 96) {
                            float scaleX = 96.0f / width;
                            float scaleY = 96.0f / height;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleX, scaleY);
                            // The last argument asks for filtering while scaling, which smooths
                            // the resized pixels.
                            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            if (scaledBitmap != null) {
                                // The source bitmap is recycled as soon as the scaled copy exists,
                                // so two full bitmaps are not held at once.
                                bitmap.recycle();
                                bitmap = scaledBitmap;
                            }
                        }

                        bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        result = bos.toByteArray();
                    } while (false);
                } catch (Exception e) {
                    // Resetting result means an exception anywhere in the block reports null.
                    e.printStackTrace();
                    result = null;
                } finally {
                    // The PNG bytes were already copied into result, so the bitmap is recycled
                    // here on every path where it is still live.
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (null != bos) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Requests a collection after the bitmap work; the runtime may ignore the
                    // request.
                    System.gc();
                }
            } while (false);

            return result;
        }

        /**
         * 实现JS invoke功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求参数
         */
        public void invoke2(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Entry point for each #js_invoke# request. Two queries are answered before access
            // control; every other name must pass checkPermission2 for the current page. Each
            // matched branch logs, dispatches and breaks, and an unknown name ends with a
            // system:function_not_exist error. Most handlers only post work to workHandler and
            // return at once, so the page receives its answer later through handleMessageFromTcs.
            Logger.d("BelnoNorJsApiBridge", "invoke() sessionId : callbackId : funcName : params = " + sessionId + " : "
                    + callbackId + " : " + funcName + " : " + params);

            do {
                // funcName is null when onJsConfirm could not read it from the request JSON.
                if (funcName == null) {
                    callbackError(sessionId, callbackId, "check_arg:funcName is null");
                    break;
                }

                // Answered before the permission gate, so any page, even one outside the rule
                // list, gets true here.
                if ("isTcsWebview".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_isTcsWebview funcName = " + funcName);
                    callbackResult(sessionId, callbackId, (Object) true);
                    break;
                }

                // A null name asks only whether the page host matches a rule; the per-function
                // code lists are not consulted. Pages whose URL is not http or https get false.
                if ("checkPermission".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_checkPermission funcName = " + funcName);
                    boolean allowed = checkPermission2(null, true);
                    callbackResult(sessionId, callbackId, (Object) allowed);
                    break;
                }

                // Every name below this point needs a host rule and, when that rule has code
                // lists, an allowed code for the name.
                if (!checkPermission2(funcName, true)) {
                    callbackError(sessionId, callbackId, "access_control:not_allow");
                    break;
                }

                // appKey, platform and apiVersion are constants, answered through callbackResult,
                // which posts the reply to the main thread as text.
                if ("appKey".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_appKey");
                    callbackResult(sessionId, callbackId, (Object) "com.tencent.qqpim");
                    break;
                }

                if ("platform".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_platform");
                    callbackResult(sessionId, callbackId, (Object) "android");
                    break;
                }

                if ("apiVersion".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_apiVersion");
                    callbackResult(sessionId, callbackId, (Object) "20150811");
                    break;
                }

                // Always answers true; no package lookup is made.
                if ("isQQSecureInstalled".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_isQQSecureInstalled");
                    callbackResult(sessionId, callbackId, (Object) true);
                    break;
                }

                // This and the next three branches read this app's own data on the work thread.
                if ("isQQSecureOfficial".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_isQQSecureOfficial");
                    isBelnoNorOfficial2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getQQSecureVersionCode".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getQQSecureVersionCode");
                    getMineVersionCode2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getQQSecureVersionName".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getQQSecureVersionName");
                    getMineVersionName2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getQQSecureBuildNo".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getQQSecureBuildNo");
                    getMineBuildNo2(sessionId, callbackId, funcName, params);
                    break;
                }

                // gotoQQSecure hands module, params and action to JumpController and sends no
                // reply on success.
                if ("gotoQQSecure".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_gotoQQSecure");
                    jumpToNative2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("isPkgInstalled".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_isPkgInstalled");
                    isPkgInstalled2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("isPkgOfficial".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_isPkgOfficial");
                    isPkgOfficial2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getPkgVersionCode".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getPkgVersionCode");
                    getPkgVersionCode2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getPkgVersionName".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getPkgVersionName");
                    getPkgVersionName2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getInfo".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getInfo");
                    getInfo(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("setTitle".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_setTitle");
                    setTitle(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("setRightTopBtnShowable".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_setRightTopBtnShowable");
                    setRightTopBtnShowableApi(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getCurrentLocation".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getLocation");
                    getCurrentLocation2(sessionId, callbackId, funcName, params);
                    break;
                }

                // Both names share one handler, which picks the timeline scene only for
                // shareTimeline.
                if ("shareTimeline".equals(funcName) || "sendAppMessage".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_shareTimeline");
                    shareWithWeixin2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("share2App".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_share2App");
                    shareWithApp2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("launch3rdApp".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_launch3rdApp");
                    launch3rdApp2(sessionId, callbackId, funcName, params);
                    break;
                }

                // The login-related functions from here send broadcasts; their final answers
                // arrive later through handleOutsideCallback2.
                if ("getQQLoginState".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getQQLoginState");
                    getQQLoginState2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("getQQLoginKey".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getQQLoginKey");
                    getQQLoginKey2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("loginQQ".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_loginQQ");
                    doLoginQQ(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("loginWX".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_loginWX");
                    doLoginWX(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("logoutQQ".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_logoutQQ");
                    doLogoutQQ(sessionId, callbackId, funcName, params);
                    break;
                }

                // gotoWXWebView2 takes no function name; its errors use a fixed message.
                if ("gotoWXWebView".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_gotoWXWebView");
                    gotoWXWebView2(sessionId, callbackId, params);
                    break;
                }

                if ("login".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_login");
                    doLogin(sessionId, callbackId, funcName, params);
                    break;
                }

                // getMainAccountInfo answers directly from the account API instead of through a
                // broadcast round trip.
                if ("getMainAccountInfo".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_getMainAccountInfo");
                    getMainAccountInfo2(sessionId, callbackId, funcName, params);
                    break;
                }

                if ("download".equals(funcName)) {
                    Logger.d("BelnoNorJsApiBridge", "JSAPI invoke：API_DOWNLOAD");
                    download(sessionId, callbackId, funcName, params);
                    break;
                }

                // Reached only when no branch above matched.
                Logger.e("BelnoNorJsApiBridge", "JSAPI invoke：" + "ERR_MSG_FUNCTION_NOT_EXIST");
                callbackError(sessionId, callbackId, "system:function_not_exist");
            } while (false);
        }

        /**
         * 实现JS on功能的方法
         * 
         * @param eventName 接口名称
         */
        public void on2(String sessionId, final String eventName) {
            // Registers eventName so later broadcastEvent calls for it pass hasEvent. Events need
            // only a host match in checkPermission2 (isFunc false), and nothing is sent back to
            // the page whether the registration succeeds or not.
            Logger.d("BelnoNorJsApiBridge", "on() sessionId : funcName = " + sessionId + " : " + eventName);
            do {
                if (eventName == null) {
                    break;
                }

                if (!checkPermission2(eventName, false)) {
                    break;
                }

                // The list is only added to on the work thread; repeated registrations add
                // duplicates, which the contains check in hasEvent tolerates.
                workHandler.post(new Runnable() {
                    public void run() {
                        registeredEvents.add(eventName);
                    }
                });
            } while (false);
        }

        /**
         * broadcast the event.
         * 
         * @param eventName
         */
        private void broadcastEvent(final String eventName) {
            // Sends an event:broadcast message to the page without consulting registeredEvents;
            // performShareMenu tests hasEvent before calling it.
            Logger.d("BelnoNorJsApiBridge", "doBroadcast()");
            if (webView == null) {
                return;
            }

            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject objRet = new JSONObject();
                    try {
                        // Concatenation turns a null name into the text "null" instead of dropping
                        // the key, which JSONObject.put does for a null value.
                        objRet.put("eventName", "" + eventName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // isAttachedToWindow exists from API 19; on those versions a detached view is
                    // skipped, while older versions only check for null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            // The JSON text sits between single quotes, so the page receives it as
                            // a string argument.
                            webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                    objRet.toString()));
                        }
                    } else {
                        if (webView != null) {
                            webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                    objRet.toString()));
                        }
                    }
                }
            });
        }

        /**
         * 判断某个事件是否已经被注册过
         * 
         * @param eventName Javascript API名称
         * @return true / false
         */
        private boolean hasEvent(String eventName) {
            // Empty or null names never count as registered.
            return !StringUtils.isEmpty(eventName) && registeredEvents.contains(eventName);
        }

        /**
         * 将JSON对象转换为可放入javascript: URL的JS字符串字面量
         */
        private String toJsArg(JSONObject obj) {
            // JSONObject.quote wraps the JSON text in double quotes and escapes quotes,
            // backslashes and control characters, giving a ready JS string literal. Each % then
            // becomes %25 so that percent-decoding of the javascript: URL leaves a literal %: a
            // value "5%" appears in the URL as "5%25".
            return JSONObject.quote(obj.toString()).replace("%", "%25");
        }

        /**
         * callback with the error.
         * 
         * @param callbackId
         * @param errMsg
         */
        private void callbackError(final String sessionId, final int callbackId, final String errMsg) {
            // Reports a failure for one request: the page gets sessionId, callbackId as text and
            // err_msg, with no ret field. Does nothing once destroy() has nulled the view.
            Logger.d("BelnoNorJsApiBridge", "doCallbackError()");
            if (webView == null) {
                return;
            }

            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject objRet = new JSONObject();
                    try {
                        // The "" + prefix keeps each key present even when a value is null, since
                        // put would otherwise remove the key.
                        objRet.put("sessionId", "" + sessionId);
                        objRet.put("callbackId", "" + callbackId);
                        objRet.put("err_msg", "" + errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                    objRet.toString()));
                        }
                    } else {
                        if (webView != null) {
                            webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                    objRet.toString()));
                        }
                    }
                }
            });

        }

        /**
         * callback with the result.
         * 
         * @param callbackId 请求标识(随页面与Bridge通信的请求传进来)
         * @param result 操作已产生的结果
         */
        private void callbackResult(final String sessionId, final int callbackId, final Object result) {
            // Success path with no completion callback; the webView check is repeated inside
            // postCallback.
            if (webView != null) {
                postCallback(sessionId, callbackId, result, null);
            }
        }

        /**
         * post callback info to handler.
         * 
         * @param result
         * @param callback
         */
        private void postCallback(final String sessionId, final int callbackId, final Object result,
                final ResultCallback callback) {
            // When the view is gone the callback hears -1 synchronously on the caller's thread and
            // nothing is posted.
            if (webView == null) {
                if (callback != null) {
                    callback.onResult(-1);
                }
                return;
            }

            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject objRet = new JSONObject();
                    try {
                        objRet.put("sessionId", "" + sessionId);
                        objRet.put("callbackId", "" + callbackId);
                        objRet.put("err_msg", "ok");
                        // ret is always text here: Integer 0 becomes "0", Boolean true becomes
                        // "true" and a null result becomes "null".
                        objRet.put("ret", "" + result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                    objRet.toString()));
                        }
                    } else {
                        if (webView != null) {
                            webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                    objRet.toString()));
                        }
                    }

                    // 0 only means the runnable finished; on API 19 and later a detached view
                    // skips loadUrl and still reports 0.
                    if (callback != null) {
                        callback.onResult(0);
                    }
                }
            });
        }

        /**
         * 分享至微信朋友圈或好友的方法
         * 
         * @param title 分享出去的信息中显示的标题
         * @param desc 要分享的信息文字内容
         * @param url 点分享出去的信息后，跳转的url
         * @param imgUrl 要分享出去的信息中，带图片信息的图片URL（可为空）
         * @param timeline 是否分享至朋友圈
         * @param callback 分享结果的回调
         */
        private void share2Weixin2(String title, String desc, String url, String imgUrl, boolean timeline,
                ShareHelper.ShareResultCallback callback) {
            // Runs on the caller's thread; with an image URL it downloads and scales the thumbnail
            // synchronously before sending. Failures reach the callback as -1000 when
            // isWXAppInstalled is false, -1001 when isWXAppSupportAPI is false, and -999 when
            // sendReq returns false.
            Logger.d("BelnoNorJsApiBridge", "share2Weixin()");
            do {
                if (!wxApi.isWXAppInstalled()) {
                    // Weixin app not installed
                    if (callback != null) {
                        callback.onFailure(-1000);
                    }
                    break;
                }

                if (!wxApi.isWXAppSupportAPI()) {
                    // Weixin app does not support API.
                    if (callback != null) {
                        callback.onFailure(-1001);
                    }
                    break;
                }

                // The shared item is a web page object: url is the link it carries, title and
                // description travel with it in the media message.
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = desc;
                // An empty imgUrl or a failed thumbnail leaves thumbData null, and the message is
                // still sent.
                if (!StringUtils.isEmpty(imgUrl)) {
                    msg.thumbData = loadThumbnail(imgUrl);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Both the transaction tag and the scene follow the timeline flag: timeline true
                // gives "shareto_timeline" with WXSceneTimeline, false gives "shareto_friend" with
                // WXSceneSession.
                req.transaction = timeline ? "shareto_timeline" : "shareto_friend";
                req.message = msg;
                req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                // onSuccess is invoked as soon as sendReq returns true.
                if (wxApi.sendReq(req)) {
                    callback.onSuccess();
                } else {
                    // Launch Weixin app failure.
                    callback.onFailure(-999);
                }
            } while (false);
        }

        /**
         * 检查某个String类型的调用参数是否存在，存在则将其取出
         * 
         * @param paramName 调用参数的名称
         * @param paramStr JSON格式的参数串
         * @param allowEmpty 参数字串中是否允许为空字串
         * @return 字串型传参的内容（存在则传出）
         */
        private String checkStrArg(String sessionId, int callbackId, String funcName, String paramStr, String paramName,
                boolean allowEmpty) {
            // Returns the value of paramName or null, and reports any problem to the page itself,
            // so callers only log when they get nothing. With allowEmpty false an empty value is
            // reported as an error but "" is still returned, which is why callers test the result
            // with StringUtils.isEmpty rather than for null.
            String name = null;
            Logger.d("BelnoNorJsApiBridge", "checkStrArgNotNull()");
            do {
                if (paramStr == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                try {
                    // A missing key makes getString throw, and the catch below reports it as a
                    // parse exception naming funcName.
                    JSONObject json = new JSONObject(paramStr);
                    name = json.getString(paramName);
                    if (name == null) {
                        callbackError(sessionId, callbackId,
                                String.format("argument %s must not be null or empty", paramName));
                    } else if (!allowEmpty && "".equals(name)) {
                        callbackError(sessionId, callbackId,
                                String.format("argument %s must not be null or empty", paramName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: "
                            + e.getMessage());
                }

            } while (false);
            return name;
        }

        /**
         * 构造原生功能调用的请求ID
         * 
         * @param func
         * @param sessionId
         * @param callbackId
         * @return the mixed sessionId.
         */
        private String buildSessionId(String func, String sessionId, int callbackId) {
            // Packs five |-separated fields so a result broadcast can be routed back: function
            // name, a fresh sequence number, this dispatcher's WVSession id, the page's session id
            // and its callback id. loginQQ from page session s1 with callback 7 gives, for
            // example, "loginQQ|3|WVSession_1000|s1|7". A page session id containing '|' yields
            // more than five fields, and handleOutsideCallback2 then drops the result.
            return func + "|" + nextCallbackId() + "|" + this.sessionId + "|" + sessionId + "|" + callbackId;
        }

        /**
         * 生成下一个唯一的请求标识
         * 
         * @return 下一个唯一的请求标识
         */
        private int nextCallbackId() {
            // The lock object is WebView.class, so every dispatcher instance in the process shares
            // this lock.
            synchronized (WebView.class) {
                // Counts 1 up to Integer.MAX_VALUE - 1, then wraps: from MAX_VALUE - 2 the next id
                // is MAX_VALUE - 1, and the call after that resets to 0 and returns 1, so 0 and
                // MAX_VALUE are never handed out.
                if (callbackSeq + 1 == Integer.MAX_VALUE) {
                    callbackSeq = 0;
                }
                callbackSeq = callbackSeq + 1;
                return callbackSeq;
            }
        }

        /**
         * 实现API_logoutQQ功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void doLogoutQQ(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Empty params are rejected at once on the caller's thread; the uin is parsed on the
            // work thread and must be non-empty.
            Logger.d("BelnoNorJsApiBridge", "logoutQQ()");
            do {
                if (StringUtils.isEmpty(params)) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                // A parse failure is ignored inside the runnable and shows up as an empty uin,
                // which gets the argument error.
                workHandler.post(new Runnable() {
                    public void run() {
                        String uin = null;
                        try {
                            JSONObject json = new JSONObject(params);
                            uin = json.getString("uin");
                        } catch (JSONException e) {
                        }
                        if (StringUtils.isEmpty(uin)) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", argument uin must be set");
                        } else {
                            // The final answer arrives later as LOGOUT_QQ_RESULT through
                            // resultReceiver; the session extra holds the buildSessionId string
                            // used to route it back to this request.
                            Intent intent = new Intent("com.tencent.qqpim.action.LOGOUT_QQ");
                            intent.putExtra("session", buildSessionId("logoutQQ", sessionId, callbackId));
                            intent.putExtra("uin", uin);
                            int ret = 0;
                            try {
                                getContext().sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ret = -1;
                            }

                            // ret is non-zero only when sendBroadcast threw; that failure is sent
                            // as a normal result with ret "-1" rather than an error, and on
                            // success nothing is sent now.
                            if (0 != ret) {
                                callbackResult(sessionId, callbackId, ret);
                            } else {
                                Logger.d("BelnoNorJsApiBridge", "ret == 0");
                            }
                        }

                    }
                });

            } while (false);
        }

        /**
         * 实现API_loginQQ功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void doLoginQQ(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Unlike logoutQQ, params and uin are optional: with none, the LOGIN_QQ broadcast goes
            // out without a uin extra. The answer comes back as LOGIN_QQ_RESULT, where
            // handleOutsideCallback2 also clears QQLoginFlags.isLoginWithFeedback.
            Logger.d("BelnoNorJsApiBridge", "loginQQ() sessionId : callbackId : funcName : params = " + sessionId + " : "
                    + callbackId + " : " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    String uin = null;
                    if (!StringUtils.isEmpty(params)) {
                        try {
                            JSONObject json = new JSONObject(params);
                            uin = json.getString("uin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent("com.tencent.qqpim.action.LOGIN_QQ");
                    intent.putExtra("session", buildSessionId("loginQQ", sessionId, callbackId));

                    if (!StringUtils.isEmpty(uin)) {
                        intent.putExtra("uin", uin);
                    }
                    int ret = 0;
                    try {
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        callbackResult(sessionId, callbackId, ret);
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "loginQQ() ret == 0");
                    }
                }
            });

        }

        /**
         * 实现API_loginWX功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void doLoginWX(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Same flow as doLoginQQ with the LOGIN_WX action; the answer comes back as
            // LOGIN_WX_RESULT and clears WXLoginFlags.isLoginWithFeedback.
            Logger.d("BelnoNorJsApiBridge", "loginWX() sessionId : callbackId : funcName : params = " + sessionId + " : "
                    + callbackId + " : " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    String uin = null;
                    if (!StringUtils.isEmpty(params)) {
                        try {
                            JSONObject json = new JSONObject(params);
                            uin = json.getString("uin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent("com.tencent.qqpim.action.LOGIN_WX");
                    intent.putExtra("session", buildSessionId("loginWX", sessionId, callbackId));

                    if (!StringUtils.isEmpty(uin)) {
                        intent.putExtra("uin", uin);
                    }
                    int ret = 0;
                    try {
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        callbackResult(sessionId, callbackId, ret);
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "loginQQ() ret == 0");
                    }
                }
            });
        }

        /**
         * 实现API_login功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void doLogin(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Generic login: the page's login_type is translated into an int extra keyed by the
            // simple class name "LoginTypeDefines", and the answer comes back as LOGIN_RESULT,
            // which clears LoginFlags.isLoginWithFeedback.
            Logger.d("BelnoNorJsApiBridge", "loginQQ() sessionId : callbackId : funcName : params = " + sessionId + " : "
                    + callbackId + " : " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    String uin = null;
                    int type = 0;
                    if (!StringUtils.isEmpty(params)) {
                        try {
                            JSONObject json = new JSONObject(params);
                            // uin is read first, so a request without uin throws before login_type
                            // is read and type stays 0.
                            uin = json.getString("uin");
                            type = json.getInt("login_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent("com.tencent.qqpim.action.LOGIN");

                    // Mapping: login_type 1 or 8 gives 1, 2 gives 7, 9 to 13 gives 2, and anything
                    // else, including an unread value of 0, gives -1. For example login_type 10
                    // sends 2 and login_type 3 sends -1.
                    if (type == 1 || type == 8)
                    {
                        intent.putExtra(LoginTypeDefines.class.getSimpleName(), 1);
                    }
                    else if (type == 2) {
                        intent.putExtra(LoginTypeDefines.class.getSimpleName(), 7);
                    }
                    else if (type >= 9 && type <= 13)
                    {
                        intent.putExtra(LoginTypeDefines.class.getSimpleName(), 2);
                    } else {
                        intent.putExtra(LoginTypeDefines.class.getSimpleName(), -1);
                    }

                    intent.putExtra("session", buildSessionId("login", sessionId, callbackId));

                    if (!StringUtils.isEmpty(uin)) {
                        intent.putExtra("uin", uin);
                    }
                    int ret = 0;
                    try {
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        callbackResult(sessionId, callbackId, ret);
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "login() ret == 0");
                    }
                }
            });

        }

        /**
         * 实现API_getQQLoginKey功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getQQLoginKey2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Both uin and keytype are required. The key itself comes back later as
            // GET_QQ_LOGIN_KEY_RESULT, where handleOutsideCallback2 adds keytype, key and uin to
            // the reply.
            Logger.d("BelnoNorJsApiBridge", "getQQLoginKey() sessionId : callbackId : funcName : params = " + sessionId
                    + " : " + callbackId + " : " + funcName + " : " + params);
            do {
                if (StringUtils.isEmpty(params)) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                workHandler.post(new Runnable() {
                    public void run() {
                        String uin = null;
                        String keytype = null;

                        try {
                            JSONObject json = new JSONObject(params);
                            // If uin is missing, getString throws before keytype is read, so both
                            // stay null and the argument error below is sent.
                            uin = json.getString("uin");
                            keytype = json.getString("keytype");
                            Logger.d("BelnoNorJsApiBridge", "uin : keyType = " + uin + " : " + keytype);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (StringUtils.isEmpty(uin) || StringUtils.isEmpty(keytype)) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", argument uin and keytype must be set");
                        } else {
                            int ret = 0;

                            try {
                                Intent intent = new Intent("com.tencent.qqpim.action.GET_QQ_LOGIN_KEY");
                                intent.putExtra("session", buildSessionId("getQQLoginKey", sessionId, callbackId));
                                intent.putExtra("uin", uin);
                                intent.putExtra("keytype", keytype);
                                getContext().sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ret = -1;
                            }

                            if (0 != ret) {
                                callbackResult(sessionId, callbackId, ret);
                            } else {
                                Logger.d("BelnoNorJsApiBridge", "getQQLoginKey() ret == 0");
                            }
                        }
                    }
                });

            } while (false);
        }

        /**
         * 实现API_getQQLoginState功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getQQLoginState2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // uin is optional; without it the GET_QQ_LOGIN_STATE broadcast carries only the
            // session. The reply comes back as GET_QQ_LOGIN_STATE_RESULT and is turned into an
            // online or offline state there.
            Logger.d("BelnoNorJsApiBridge", "getQQLoginState() sessionId : callbackId : funcName : params = " + sessionId
                    + " : " + callbackId + " : " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    String uin = null;
                    if (!StringUtils.isEmpty(params)) {
                        try {
                            JSONObject json = new JSONObject(params);
                            uin = json.getString("uin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    int ret = 0;
                    try {
                        Intent intent = new Intent("com.tencent.qqpim.action.GET_QQ_LOGIN_STATE");
                        intent.putExtra("session", buildSessionId("getQQLoginState", sessionId, callbackId));
                        if (!StringUtils.isEmpty(uin)) {
                            intent.putExtra("uin", uin);
                        }

                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        callbackResult(sessionId, callbackId, ret);
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "getQQLoginState() ret == 0");
                    }
                }
            });
        }

        /**
         * 实现getMainAccountInfo功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getMainAccountInfo2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Answered without a broadcast: the work thread hands off to BackgroundExecutor, which
            // reads the account and posts the finished JSON to the main thread for loadUrl.
            Logger.d("BelnoNorJsApiBridge", "getMainAccountInfo() sessionId : callbackId : funcName : params = " + sessionId
                    + " : " + callbackId + " : " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            JSONObject json = new JSONObject();
                            try {
                                // Unlike postCallback, callbackId and ret are stored as numbers
                                // here, not as text.
                                json.put("sessionId", sessionId);
                                json.put("callbackId", callbackId);
                                json.put("err_msg", "ok");
                                json.put("ret", 0);
                                AccountInfoApi accountManager = AccountApiProvider.getAccount();
                                // A logged-out account answers only state "none" with ret 0; a
                                // logged-in one adds accountid and token.
                                if (accountManager.isLogined()) {
                                    Logger.i("BelnoNorJsApiBridge", "online");
                                    json.put("state", "online");
                                    json.put("accountid", accountManager.getAccount());
                                    json.put("token", accountManager.getLoginKey());
                                    // Extra fields depend on the account type: 1 adds qq_uin,
                                    // qq_nickname and qq_faceUrl, 2 adds phone, 7 adds wx_openId,
                                    // wx_nickname and wx_faceUrl; any other type sends just the
                                    // common fields.
                                    switch (accountManager.getAccountType()) {
                                    case 1:
                                        json.put("qq_uin", accountManager.getAccount());
                                        json.put("qq_nickname", accountManager.getNickname());
                                        json.put("qq_faceUrl", accountManager.getAvatarUrl());
                                        break;
                                    case 2:
                                        json.put("phone", accountManager.getAccount());
                                        break;
                                    case 7:
                                        json.put("wx_openId", accountManager.getOpenId());
                                        json.put("wx_nickname", accountManager.getNickname());
                                        json.put("wx_faceUrl", accountManager.getAvatarUrl());
                                        break;
                                    }
                                } else {
                                    Logger.i("BelnoNorJsApiBridge", "none");
                                    json.put("state", "none");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON failure is reported as an error, and the return skips the
                                // success post.
                                callbackError(sessionId, callbackId, "invoke " + funcName + ", exception: " + e.getMessage());
                                return;
                            }
                            JSONObject objRet = json;
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (webView == null) {
                                        return;
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        if (webView != null && webView.isAttachedToWindow()) {
                                            // The argument is unquoted in the format because
                                            // toJsArg already supplies the surrounding quotes and
                                            // escaping, unlike the '%s' used by the other
                                            // callbacks.
                                            webView.loadUrl(String.format(
                                                    "javascript:handleMessageFromTcs('onCallback', %s)",
                                                    toJsArg(objRet)));
                                        }
                                    } else {
                                        if (webView != null) {
                                            webView.loadUrl(String.format(
                                                    "javascript:handleMessageFromTcs('onCallback', %s)",
                                                    toJsArg(objRet)));
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * Starts SafeDownloadActivity for the page's url. pkgName and categoryId are read
         * separately but only logged; a missing key leaves its value null. Success is reported
         * with ret "0" as soon as the activity is started; later progress reaches the page only as
         * downloadChange events from DOWNLOAD_CALLBACK intents in handleOutsideCallback2.
         */
        private void download(final String session, final int callbackId, final String funcName, final String params) {
            Logger.i("BelnoNorJsApiBridge", "download " + session + ", " + callbackId + ", " + funcName + ", " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    try {
                        // params that are not JSON throw here and reach the outer catch, which
                        // also reports any failure to start the activity.
                        JSONObject json = new JSONObject(params);
                        String url = null;
                        String pkgName = null;
                        String categoryId = null;

                        try {
                          url =  json.getString("url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            pkgName = json.getString("pkgName");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            categoryId = json.getString("categoryId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        // Explicit intent to SafeDownloadActivity with the URL as data and
                        // EXTRA_FROM "webview", the same form downloadListener uses for .apk
                        // links.
                        Intent downloadIntent = new Intent(getContext(), SafeDownloadActivity.class);
                        downloadIntent.setData(Uri.parse(url));

                        downloadIntent.putExtra(SafeDownloadActivity.EXTRA_FROM,"webview");
                        startIntent(downloadIntent);
                        Logger.i("BelnoNorJsApiBridge", "download:"+url +", "+pkgName+", "+categoryId);
                        callbackResult(session, callbackId, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackError(session, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                    }
                }
            });
        }

        /**
         * 实现launch3rdApp功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void launch3rdApp2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Launches another app in one of two modes: by action, when params contain an action,
            // or by package name. Empty params are rejected at once; the rest runs on the work
            // thread.
            Logger.d("BelnoNorJsApiBridge", "launch3rdApp()");
            do {
                if (StringUtils.isEmpty(params)) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                workHandler.post(new Runnable() {
                    public void run() {
                        // The do/while(false) lets each failed check break out after reporting,
                        // which skips the success callback at the end of the try.
                        do {
                            try {
                                JSONObject json = new JSONObject(params);
                                String pkgName = null;
                                String signature = null;
                                String launchActivity = null;
                                String param = null;
                                String action = null;
                                String url = null;
                                // Every field is optional at this level; a missing key leaves its
                                // variable null.
                                try {
                                    pkgName = json.getString("pkgName");
                                } catch (JSONException e) {
                                }

                                try {
                                    signature = json.getString("signature");
                                } catch (JSONException e) {
                                }

                                try {
                                    launchActivity = json.getString("activity");
                                } catch (JSONException e) {
                                }

                                try {
                                    param = json.getString("param");
                                } catch (JSONException e) {
                                }

                                try {
                                    action = json.getString("action");
                                } catch (JSONException e) {
                                }

                                try {
                                    url = json.getString("url");
                                } catch (JSONException e) {
                                }

                                // Action mode skips the installed and signature checks: url, when
                                // present, becomes the intent data and param an extra.
                                if (action != null) {
                                    // start by action
                                    Intent startIntent = null;
                                    if (!StringUtils.isEmpty(url)) {
                                        startIntent = new Intent(action, Uri.parse(url));
                                    } else {
                                        startIntent = new Intent(action);
                                    }

                                    if (!StringUtils.isEmpty(param)) {
                                        startIntent.putExtra("param", param);
                                    }

                                    // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the
                                    // context is not an Activity.
                                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startIntent(startIntent);
                                } else {
                                    // start in normal case.
                                    if (StringUtils.isEmpty(pkgName)) {
                                        // Package mode runs its checks in order: pkgName present,
                                        // app installed, signature matching when one was given,
                                        // launch intent resolvable; the first failure is reported
                                        // and stops the request.
                                        callbackError(sessionId, callbackId, "bad argument, action or pkgName must be set");
                                        break;
                                    }
                                    if (!AppInstallUtil.isInstalled(getContext(), pkgName)) {
                                        callbackError(sessionId, callbackId, "app not installed!");
                                        break;
                                    }
                                    // The signature check runs only when the page supplied a
                                    // signature.
                                    if (!StringUtils.isEmpty(signature)
                                            && !AppInfoUtil.checkSignature(pkgName, signature)) {
                                        callbackError(sessionId, callbackId, "signature not match!");
                                        break;
                                    }

                                    Intent startIntent = null;
                                    // A named activity is started explicitly; otherwise the
                                    // package manager's launch intent is used, which is null for
                                    // packages with no launcher entry.
                                    if (!StringUtils.isEmpty(launchActivity)) {
                                        startIntent = new Intent();
                                        startIntent.setClassName(pkgName, launchActivity);
                                    } else {
                                        startIntent = getContext().getPackageManager().getLaunchIntentForPackage(
                                                pkgName);
                                    }

                                    if (startIntent == null) {
                                        callbackError(sessionId, callbackId, "app launch intent not found!");
                                        break;
                                    }

                                    if (!StringUtils.isEmpty(param)) {
                                        startIntent.putExtra("param", param);
                                    }

                                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startIntent(startIntent);
                                }
                                // Reached only when no check broke out; ret "0" means
                                // startActivity returned.
                                callbackResult(sessionId, callbackId, 0);
                            } catch (JSONException e) {
                                callbackError(sessionId, callbackId, "invoke " + funcName
                                        + ", parse arguments exception: " + e.getMessage());
                            } catch (Throwable tr) {
                                // Catches runtime failures, such as no activity matching the
                                // action intent, and reports them as errors with the throwable's
                                // message.
                                callbackError(sessionId, callbackId, "invoke " + funcName + ", exception: "
                                        + tr.getMessage());
                            }
                        } while (false);
                    }
                });
            } while (false);
        }

        /**
         * 实现API_share2App功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void shareWithApp2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Shares through a target app. desc is required, so a missing key fails the whole
            // request as a parse exception; title, pkg_name, img_url and link are optional and
            // default to empty, with link falling back to the current page URL.
            Logger.d("BelnoNorJsApiBridge", "shareWithApp()");
            do {
                if (params == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                workHandler.post(new Runnable() {
                    public void run() {
                        try {
                            String title = "";
                            String imgUrl = "";
                            String link = "";
                            String pkgName = "";

                            JSONObject json = new JSONObject(params);
                            String desc = json.getString("desc");
                            try {
                                title = json.getString("title");
                            } catch (JSONException e) {
                            }

                            if (title == null) {
                                title = "";
                            }

                            try {
                                pkgName = json.getString("pkg_name");
                            } catch (JSONException e) {
                            }

                            try {
                                imgUrl = json.getString("img_url");
                            } catch (JSONException e) {
                            }

                            try {
                                link = json.getString("link");
                            } catch (JSONException e) {
                            }

                            if (StringUtils.isEmpty(link)) {
                                link = pageUrl;
                            }

                            // Both outcomes reach the page as a normal result: ret "0" on success
                            // and the failure code otherwise.
                            ShareHelper.ShareResultCallback callback = new ShareHelper.ShareResultCallback() {
                                public void onSuccess() {
                                    callbackResult(sessionId, callbackId, 0);
                                }

                                public void onFailure(int retCode) {
                                    callbackResult(sessionId, callbackId, retCode);
                                }
                            };

                            // This one package name is routed to share2Weixin2 as a friend share
                            // with timeline false; every other value, including an empty one, goes
                            // to shareHelper.
                            if (pkgName.equals("com.tencent.mm")) {
                                share2Weixin2(title, desc, link, imgUrl, false, callback);
                            } else {
                                // Copies into final locals because title, imgUrl and pkgName are
                                // reassigned above and so cannot be captured by the inner class.
                                final String finalImgUrl = imgUrl;
                                final String finalPkgName = pkgName;
                                final String finalTitle = title;

                                // The image download runs on BackgroundExecutor; a missing or
                                // failed image passes null as the file.
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    public void run() {
                                        File imgFile = null;
                                        if (!StringUtils.isEmpty(finalImgUrl)) {
                                            imgFile = downloadImageFile(finalImgUrl);
                                        }

                                        shareHelper.share(finalPkgName, finalTitle, desc, null, imgFile, callback);
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", parse arguments exception: " + e.getMessage());
                        }
                    }
                });

            } while (false);
        }

        /**
         * 实现API_share2Weixin功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void shareWithWeixin2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // title and desc keys must exist, otherwise a parse error is sent, but empty values
            // are accepted; link and img_url are optional.
            Logger.d("BelnoNorJsApiBridge", "shareWithWeixin()");
            do {
                if (params == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                workHandler.post(new Runnable() {
                    public void run() {
                        String title = null;
                        String desc = null;
                        String imgUrl = null;
                        String link = null;

                        try {
                            JSONObject json = new JSONObject(params);
                            title = json.getString("title");
                            desc = json.getString("desc");
                            try {
                                link = json.getString("link");
                            } catch (JSONException e) {
                            }
                            try {
                                imgUrl = json.getString("img_url");
                            } catch (JSONException e) {
                            }

                            // Normalises every text argument so share2Weixin2 receives no null; an
                            // empty img_url then skips the thumbnail.
                            if (StringUtils.isEmpty(title)) {
                                title = "";
                            }
                            if (StringUtils.isEmpty(desc)) {
                                desc = "";
                            }
                            if (StringUtils.isEmpty(imgUrl)) {
                                imgUrl = "";
                            }
                            if (StringUtils.isEmpty(link)) {
                                // With no link given, the shared URL is the current page URL, or
                                // "" if none is known yet.
                                link = StringUtils.isEmpty(pageUrl) ? "" : pageUrl;
                            }

                        } catch (JSONException e) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", parse arguments exception: " + e.getMessage());
                            return;
                        }

                        ShareHelper.ShareResultCallback callback = new ShareHelper.ShareResultCallback() {
                            public void onSuccess() {
                                callbackResult(sessionId, callbackId, 0);
                            }

                            public void onFailure(int retCode) {
                                callbackResult(sessionId, callbackId, retCode);
                            }
                        };
                        // Only shareTimeline selects the timeline scene; sendAppMessage uses
                        // WXSceneSession.
                        share2Weixin2(title, desc, link, imgUrl, "shareTimeline".equals(funcName), callback);
                    }
                });
            } while (false);
        }

        /**
         * 实现API_getCurrentLocation功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getCurrentLocation2(final String sessionId, final int callbackId, String funcName, String params) {
            // Unlike most handlers this one runs on the calling thread: it installs a listener on
            // the shared LocationManager and starts it.
            Logger.d("BelnoNorJsApiBridge", "getCurrentLocation() funcName : params = " + funcName + " : " + params);
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.setListener(new LocationListener() {
                @Override
                public void onLocationChanged(final LocationInfo location) {
                    // Each onLocationChanged call posts its own onCallback message with the same
                    // sessionId and callbackId, carrying latitude, longitude, speed and accuracy
                    // as text.
                    if (webView != null) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                JSONObject objRet = new JSONObject();
                                try {
                                    objRet.put("sessionId", "" + sessionId);
                                    objRet.put("callbackId", "" + callbackId);
                                    objRet.put("err_msg", "ok");
                                    objRet.put("ret", "0");
                                    objRet.put("latitude", "" + location.latitude);
                                    objRet.put("longitude", "" + location.longitude);
                                    objRet.put("speed", "" + location.speed);
                                    objRet.put("accuracy", "" + location.accuracy);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    if (webView != null && webView.isAttachedToWindow()) {
                                        webView.loadUrl(String.format(
                                                "javascript:handleMessageFromTcs('onCallback', '%s')",
                                                objRet.toString()));
                                    }
                                } else {
                                    if (webView != null) {
                                        webView.loadUrl(String.format(
                                                "javascript:handleMessageFromTcs('onCallback', '%s')",
                                                objRet.toString()));
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLocationFailed() {
                    // A failed fix is reported as a normal result with ret "-1", not as an error.
                    callbackResult(sessionId, callbackId, -1);
                }
            });
            // Started after the listener is set, so the first result already has a receiver.
            locationManager.start();
        }

        /**
         * 实现API_setRightTopBtnShowable功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void setRightTopBtnShowableApi(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // showable must be readable as a boolean; a parse problem is reported as an error. The
            // listener is notified on the work thread, then ret "0" is sent.
            do {
                if (params == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                workHandler.post(new Runnable() {
                    public void run() {
                        boolean showable;
                        try {
                            JSONObject json = new JSONObject(params);
                            showable = json.getBoolean("showable");
                        } catch (JSONException e) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", parse arguments exception: " + e.getMessage());
                            return;
                        }

                        if (pageListener != null) {
                            pageListener.setRightTopBtnShowable(showable);
                        }

                        callbackResult(sessionId, callbackId, 0);
                    }
                });
            } while (false);
        }

        /**
         * 实现API_setTitle功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void setTitle(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Title change requested by the page. An empty title is allowed because allowEmpty is
            // true; checkStrArg reports missing or unparsable arguments itself.
            workHandler.post(new Runnable() {
                public void run() {
                    String title = checkStrArg(sessionId, callbackId, funcName, params, "title", true);
                    // pageListener.onTitleChanged runs on the work thread here, while the
                    // WebView-driven title updates arrive through the client callbacks.
                    if (title != null) {
                        if (pageListener != null) {
                            pageListener.onTitleChanged(title);
                        }
                        // The result is posted before the titleChange event, and both go through
                        // mainHandler in that order, so the page sees its callback first.
                        callbackResult(sessionId, callbackId, 0);

                        broadcastEvent("titleChange");
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "title == null");
                    }
                }
            });
        }

        /**
         * 实现API_getInfo功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getInfo(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Returns one device or app value chosen by key. guid is fetched by broadcast and
            // answered later; the other keys are answered directly on the work thread. Null params
            // are rejected before posting.
            do {
                if (params == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }

                workHandler.post(new Runnable() {
                    public void run() {
                        String key = null;
                        if (!StringUtils.isEmpty(params)) {
                            try {
                                JSONObject json = new JSONObject(params);
                                key = json.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Unparsable params, a missing key and an empty value all end here.
                        if (StringUtils.isEmpty(key)) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", argument key must be set");
                            return;
                        }

                        // The guid result comes back as GET_GUID_RESULT, where
                        // handleOutsideCallback2 places param.uin in ret for getInfo.
                        if (key.equals("guid")) {
                            try {
                                Intent intent = new Intent("com.tencent.qqpim.action.GET_GUID");
                                intent.putExtra("session", buildSessionId("getInfo", sessionId, callbackId));
                                getContext().sendBroadcast(intent);
                            } catch (Exception e) {
                                callbackError(sessionId, callbackId, e.getMessage());
                            }
                            return;
                        }

                        String errorMessage = null;
                        String info = null;
                        // Reading the device id can throw a SecurityException when the phone-state
                        // permission is not held; its message becomes the error.
                        if (key.equals("imei")) {
                            try {
                                TelephonyManager telephonyManager = (TelephonyManager) getContext()
                                        .getSystemService(Context.TELEPHONY_SERVICE);
                                info = telephonyManager.getDeviceId();
                            } catch (Exception e) {
                                errorMessage = e.getMessage();
                            }
                        } else if (key.equals("phone_number")) {
                            try {
                                info = PhoneNumberUtil.getPhoneNumber();
                            } catch (Exception e) {
                                errorMessage = e.getMessage();
                            }
                        } else if (key.equals("lc")) {
                            // A fixed string is returned for lc.
                            info = "47CA56944345E337";
                        } else if (key.equals("android_os_build_model")) {
                            try {
                                info = android.os.Build.MODEL;
                            } catch (Exception e) {
                                errorMessage = e.getMessage();
                            }
                        } else if (key.equals("android_os_build_version_release")) {
                            try {
                                info = android.os.Build.VERSION.RELEASE;
                            } catch (Exception e) {
                                errorMessage = e.getMessage();
                            }
                        } else if (key.equals("build_no")) {
                            try {
                                info = AppInfoUtil.getBuildNo();
                            } catch (Exception e) {
                                errorMessage = e.getMessage();
                            }
                        } else {
                            // Any other key is an error.
                            errorMessage = "unsupported key: " + key;
                        }

                        if (errorMessage != null) {
                            callbackError(sessionId, callbackId, errorMessage);
                        } else {
                            // A null value is sent as "" rather than the text "null" that
                            // postCallback would produce.
                            if (info == null) {
                                info = "";
                            }
                            callbackResult(sessionId, callbackId, info);
                        }
                    }
                });

            } while (false);
        }

        /**
         * 实现API_getPkgVersionName功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getPkgVersionName2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Returns the named package's version name; checkStrArg rejects a missing or empty
            // pkgName and has already answered the page in that case.
            workHandler.post(new Runnable() {
                public void run() {
                    String pkgName = checkStrArg(sessionId, callbackId, funcName, params, "pkgName", false);
                    if (!StringUtils.isEmpty(pkgName)) {
                        callbackResult(sessionId, callbackId, (Object) AppInfoUtil.getVersionName(pkgName));
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        /**
         * 实现API_getPkgVersionCode功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getPkgVersionCode2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Same shape as getPkgVersionName2, answering with the package's version code.
            Logger.d("BelnoNorJsApiBridge", "getPkgVersionCode() sessionId : callbackId = " + sessionId + " : "
                    + callbackId);
            workHandler.post(new Runnable() {
                public void run() {
                    String pkgName = checkStrArg(sessionId, callbackId, funcName, params, "pkgName", false);
                    if (!StringUtils.isEmpty(pkgName)) {
                        callbackResult(sessionId, callbackId, AppInfoUtil.getVersionCode(pkgName));
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        /**
         * 实现API_isPkgOfficial功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void isPkgOfficial2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Answers "true" or "false" from AppInfoUtil.checkSignature for pkgName and certMd5.
            // Both keys must exist and be non-empty.
            Logger.d("BelnoNorJsApiBridge", "isPkgOfficial() sessionId : callbackId = " + sessionId + " : " + callbackId);
            do {
                if (params == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }
                workHandler.post(new Runnable() {
                    public void run() {
                        String pkgName;
                        String md5;
                        try {
                            JSONObject json = new JSONObject(params);
                            pkgName = json.getString("pkgName");
                            md5 = json.getString("certMd5");
                        } catch (JSONException e) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", parse arguments exception: " + e.getMessage());
                            return;
                        }

                        if (StringUtils.isEmpty(pkgName) || StringUtils.isEmpty(md5)) {
                            callbackError(sessionId, callbackId, "pkgName and certMd5 must not be null or empty");
                        } else {
                            callbackResult(sessionId, callbackId, Boolean.valueOf(AppInfoUtil.checkSignature(pkgName,
                                    md5)));
                        }
                    }
                });

            } while (false);
        }

        /**
         * 实现API_isPkgInstalled功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void isPkgInstalled2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Answers "true" or "false" for whether pkgName is installed, using
            // AppContextHolder.context instead of the view's context.
            Logger.d("BelnoNorJsApiBridge", "isPkgInstalled() sessionId : callbackId = " + sessionId + " : " + callbackId);
            workHandler.post(new Runnable() {
                public void run() {
                    String pkgName = checkStrArg(sessionId, callbackId, funcName, params, "pkgName", false);
                    if (!StringUtils.isEmpty(pkgName)) {
                        callbackResult(sessionId, callbackId,
                                Boolean.valueOf(AppInstallUtil.isInstalled(AppContextHolder.context, pkgName)));
                    } else {
                        Logger.d("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        /**
         * 实现API_gotoQQSecure功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void jumpToNative2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Passes module plus optional params and action to JumpController. The page gets an
            // error for bad input but no reply on success.
            Logger.d("BelnoNorJsApiBridge", "jumpToNative() callbackId : funcName = " + callbackId + " : " + funcName);
            do {
                if (params == null) {
                    callbackError(sessionId, callbackId, "check_arg:params is null");
                    break;
                }
                workHandler.post(new Runnable() {
                    public void run() {
                        String module;
                        String param = null;
                        String action = null;
                        try {
                            JSONObject json = new JSONObject(params);
                            // module is required, and its absence sends a parse error; params and
                            // action only log their absence.
                            module = json.getString("module");
                            Logger.d("BelnoNorJsApiBridge", "module = " + module);

                            try {
                                param = json.getString("params");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logger.d("BelnoNorJsApiBridge", "param = " + param);

                            try {
                                action = json.getString("action");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logger.d("BelnoNorJsApiBridge", "action = " + action);
                        } catch (JSONException e) {
                            callbackError(sessionId, callbackId, "invoke " + funcName
                                    + ", parse arguments exception: " + e.getMessage());
                            return;
                        }

                        if (StringUtils.isEmpty(module)) {
                            callbackError(sessionId, callbackId, "module must not be null or empty");
                        } else {
                            JumpController.jump(module, param, action, "");
                        }
                    }
                });

            } while (false);
        }

        /**
         * Opens wxUrl through WxWebViewLauncher. Empty params end here with no reply to the page,
         * and finishSelf is parsed and logged but changes nothing.
         */
        private void gotoWXWebView2(final String sessionId, final int callbackId, final String params) {
            Logger.d("BelnoNorJsApiBridge", "gotoWXWebView() params = " + params);
            do {
                if (TextUtils.isEmpty(params)) {
                    break;
                }

                // Runs on the main thread, unlike most handlers, which use workHandler.
                mainHandler.post(new Runnable() {
                    public void run() {
                        String wxUrl = null;
                        JSONObject json = null;
                        boolean finishSelf = false;
                        try {
                            json = new JSONObject(params);
                            wxUrl = json.getString("url");
                            Logger.d("BelnoNorJsApiBridge", "wxUrl = " + wxUrl);
                            // Read after url, so a missing finishSelf throws only after wxUrl is
                            // set and the launch still happens.
                            finishSelf = json.getBoolean("finishSelf");
                            Logger.d("BelnoNorJsApiBridge", "finishSelf = " + finishSelf);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(wxUrl)) {
                            callbackError(sessionId, callbackId, "check_arg:params is null");

                        } else {
                            // Success ret "0" is sent right after launch returns.
                            jumpToWxWebView2(wxUrl);
                            Logger.d("BelnoNorJsApiBridge", "gotoWxWebView ret ok");
                            callbackResult(sessionId, callbackId, 0);
                        }
                    }
                });

            } while (false);
        }

        /**
         * Skips the launch for an empty URL.
         */
        private void jumpToWxWebView2(String wxUrl) {
            Logger.d("BelnoNorJsApiBridge", "jumpToWxWebView() wxUrl = " + wxUrl);
            do {
                if (TextUtils.isEmpty(wxUrl)) {
                    break;
                }

                WxWebViewLauncher.launch(wxUrl);
            } while (false);
        }

        /**
         * 实现API_getMineBuildNo功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getMineBuildNo2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // getMineBuildNo2, getMineVersionName2 and getMineVersionCode2 ignore params and
            // answer from AppInfoUtil on the work thread.
            Logger.d("BelnoNorJsApiBridge", "getMineBuildNo() callbackId : funcName = " + callbackId + " : " + funcName
                    + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    callbackResult(sessionId, callbackId, AppInfoUtil.getBuildNumber());
                }
            });
        }

        /**
         * 实现API_getMineVersionName功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getMineVersionName2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            Logger.d("BelnoNorJsApiBridge", "getMineVersionName() callbackId : funcName = " + callbackId + " : "
                    + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    callbackResult(sessionId, callbackId, (Object) AppInfoUtil.getVersionName(getContext()));
                }
            });
        }

        /**
         * 实现API_getMineVersionCode功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void getMineVersionCode2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            Logger.d("BelnoNorJsApiBridge", "getMineVersionCode() funcName : params = " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    callbackResult(sessionId, callbackId, AppInfoUtil.getVersionCode(getContext()));
                }
            });
        }

        /**
         * 实现API_isQQSecureOfficial功能的方法
         * 
         * @param callbackId 请求标识
         * @param funcName 功能名称
         * @param params 请求中包含的参数
         */
        private void isBelnoNorOfficial2(final String sessionId, final int callbackId, final String funcName,
                final String params) {
            // Answers "true" or "false" from TccTeaEncryptDecrypt.isOfficial for the application
            // context.
            Logger.d("BelnoNorJsApiBridge", "isBelnoNorOfficial() funcName : params = " + funcName + " : " + params);
            workHandler.post(new Runnable() {
                public void run() {
                    callbackResult(sessionId, callbackId, Boolean.valueOf(isOfficial()));
                }

                private boolean isOfficial() {
                    return TccTeaEncryptDecrypt.isOfficial(AppContextHolder.context);
                }
            });
        }

        /**
         * 检查功能调用是否有权限
         * 
         * @param name 功能名称
         * @param isFunc 是否功能调用
         * @return true / false
         */
        private boolean checkPermission2(String name, boolean isFunc) {
            // Decides whether the current page may use name. Pages whose URL is not http or https
            // are always refused. Otherwise the first rule whose domain matches the host applies:
            // with isFunc false or a null name a match suffices; else the name's code, 0 if
            // unmapped, must be in allowCodes when that list is non-empty, or absent from
            // denyCodes when that list is non-empty, and a rule with both lists empty allows
            // everything. Example: allowCodes {0x03, 0x04} lets appKey (0x03) through but refuses
            // apiVersion (0x05).
            boolean checkOk = false;

            Logger.d("BelnoNorJsApiBridge", "checkPermission() name : isFunc = " + name + " : " + isFunc);

            // 获取当前页面的URL
            String curPageUrl = pageUrl;

            // 判断当前页面URL是否为Web网络地址
            if (curPageUrl != null && URLUtil.isNetworkUrl(curPageUrl)) {
                // The rule list and code map are loaded lazily on first use, under the same class
                // lock permObserver takes when it replaces the rules.
                synchronized (JsApiDispatcher.class) {
                    // 加载权限配置列表
                    if (BelnoNorJsApiBridge.this.permControlList == null) {
                        BelnoNorJsApiBridge.this.permControlList = loadPermControl2();
                    }

                    // 接口功能名称及其对应代码的HashMap对象
                    if (BelnoNorJsApiBridge.this.jsApiCodeMap == null) {
                        BelnoNorJsApiBridge.this.jsApiCodeMap = loadJsApiMap2();
                    }
                }

                PermissionRule permission = null;
                do {
                    try {
                        // 取出页面的Domain
                        String domain = Uri.parse(curPageUrl).getHost();
                        // Only the first matching rule counts, so the order of permControlList
                        // decides which rule applies when several match.
                        synchronized (JsApiDispatcher.class) {
                            // 遍历所有域名，取出匹配当前域名的权限规则
                            for (PermissionRule rule : BelnoNorJsApiBridge.this.permControlList) {
                                if (matchesDomain(domain, rule.domain)) {
                                    permission = rule;
                                    break;
                                }
                            }
                        }

                        // No matching rule refuses the call.
                        if (null == permission) {
                            break;
                        }

                        // Event registration needs only a host match.
                        if (!isFunc) {
                            checkOk = true;
                            break;
                        }

                        if (name == null) {
                            checkOk = true;
                            break;
                        }

                        // 初始化接口代码为0
                        int apiCode = 0;
                        // Names absent from the map get code 0, which is then checked against the
                        // lists like any other code.
                        synchronized (JsApiDispatcher.class) {
                            // 根据接口名称，取出其对应的代码值
                            if (BelnoNorJsApiBridge.this.jsApiCodeMap != null) {
                                Object objCode = BelnoNorJsApiBridge.this.jsApiCodeMap.get(name);
                                if (null != objCode) {
                                    apiCode = ((Integer) objCode).intValue();
                                }
                            }
                        }

                        // 如果设定了允许调用的接口功能代码列表，则判断此接口功能是否在此列表中
                        if (permission.allowCodes.size() > 0) {
                            // allowCodes wins over denyCodes: when both lists are non-empty, only
                            // allowCodes is consulted.
                            checkOk = permission.allowCodes.contains(apiCode);
                            break;
                        }

                        // 如果设定了不允许调用的接口功能代码列表，则判断此接口功能是否不在此列表中
                        if (permission.denyCodes.size() > 0) {
                            checkOk = !permission.denyCodes.contains(apiCode);
                            break;
                        }

                        checkOk = true;
                    } catch (Exception e) {
                        // Any exception, such as an unparsable URL, leaves checkOk false.
                        e.printStackTrace();
                        break;
                    }
                } while (false);

            }

            return checkOk;
        }

        /**
         * 判断页面域名是否属于规则中的域名（本身或其子域名）
         * 
         * @param host 页面域名
         * @param ruleDomain 规则中的域名
         * @return true / false
         */
        private boolean matchesDomain(String host, String ruleDomain) {
            // A null host or an empty rule never matches.
            if (host == null || StringUtils.isEmpty(ruleDomain)) {
                return false;
            }
            // A rule starting with '.' matches by suffix only: ".example.com" matches
            // "a.example.com" but not "example.com" itself.
            if (ruleDomain.startsWith(".")) {
                return host.endsWith(ruleDomain);
            }
            // Otherwise the host must equal the rule or be a subdomain of it: "example.com"
            // matches "example.com" and "a.example.com" but not "myexample.com", because the
            // suffix tested is ".example.com".
            return host.equals(ruleDomain) || host.endsWith("." + ruleDomain);
        }

        /**
         * 构造页面功能名称及其对应功能代码的HashMap
         * 
         * @return 页面功能名称及其对应功能代码的HashMap
         */
        private HashMap<String, Integer> loadJsApiMap2() {
            // Builds the name-to-code table that permission rules refer to; the codes matter only
            // for comparison with allowCodes and denyCodes. gotoWXWebView has no entry, so it is
            // checked as code 0.
            Logger.d("BelnoNorJsApiBridge", "loadJsApiMap()");
            HashMap<String, Integer> apiCodeMap = new HashMap<String, Integer>();

            apiCodeMap.put("appKey", 0x03);
            apiCodeMap.put("platform", 0x04);
            apiCodeMap.put("apiVersion", 0x05);
            apiCodeMap.put("isTcsWebview", 0x06);
            apiCodeMap.put("checkPermission", 0x07);

            apiCodeMap.put("isQQSecureInstalled", 0x64);
            apiCodeMap.put("isQQSecureOfficial", 0x65);
            apiCodeMap.put("getQQSecureVersionCode", 0x66);
            apiCodeMap.put("getQQSecureVersionName", 0x67);
            apiCodeMap.put("getQQSecureBuildNo", 0x68);

            apiCodeMap.put("shareTimeline", 0x012C);
            apiCodeMap.put("sendAppMessage", 0x012D);
            apiCodeMap.put("share2App", 0x012E);

            apiCodeMap.put("gotoQQSecure", 0x0190);

            apiCodeMap.put("setTitle", 0x01F4);
            apiCodeMap.put("setRightTopBtnShowable", 0x01F5);

            apiCodeMap.put("getCurrentLocation", 0x0258);

            apiCodeMap.put("getQQLoginState", 0x02BC);
            apiCodeMap.put("getQQLoginKey", 0x02BD);
            apiCodeMap.put("loginQQ", 0x02BE);
            apiCodeMap.put("loginWX", 0x02C0);
            apiCodeMap.put("logoutQQ", 0x02BF);
            apiCodeMap.put("isPkgInstalled", 0x320);
            apiCodeMap.put("isPkgOfficial", 0x321);
            apiCodeMap.put("getPkgVersionCode", 0x322);
            apiCodeMap.put("getPkgVersionName", 0x323);
            apiCodeMap.put("getInfo", 0x4B0);
            apiCodeMap.put("launch3rdApp", 0x514);
            apiCodeMap.put("login", 0x2C6);
            apiCodeMap.put("getMainAccountInfo", 0x2C4);
            apiCodeMap.put("download", 0x1F8);

            return apiCodeMap;
        }

        /**
         * 加载页面权限的配置列表
         * 
         * @return 页面权限的配置列表
         */
        private List<PermissionRule> loadPermControl2() {
            // Starts from the rules PermControlLoader has stored; checkPermission2 caches the
            // result in permControlList, and permObserver may replace it later.
            Logger.d("BelnoNorJsApiBridge", "loadPermControl()");
            List<PermissionRule> permControlList = new ArrayList<PermissionRule>();

            PermControlList list = PermControlLoader.getPermControlList();
            if (list != null) {
                permControlList.addAll(list.items);
            }

            // 默认规则，若无权限控制列表的话，默认允许.qq.com的所有访问
            if (permControlList.isEmpty()) {
                PermissionRule rule = new PermissionRule();
                rule.domain = ".qq.com";
                permControlList.add(rule);
            }

            return permControlList;
        }

        /**
         * handle the callback resultIntent.
         * 
         * @param resultIntent
         */
        void handleOutsideCallback2(Intent resultIntent) {
            // Handles results arriving through resultReceiver. DOWNLOAD_CALLBACK becomes a
            // downloadChange event for the page; the other accepted actions carry a
            // JSCallbackResultObject whose session string is split back into the page's sessionId
            // and callbackId, and the reply fields depend on the function name in that string.
            Logger.d("BelnoNorJsApiBridge", "handleOutsideCallback(), mWebView = " + webView);
            // After destroy() the view is null and every result is ignored.
            if (webView == null) {
                return;
            }

            String action = resultIntent.getAction();
            Logger.d("BelnoNorJsApiBridge", "handleOutsideCallback(), action=" + action);

            // The same eight actions registered in initWebView; anything else is only logged.
            if (!"com.tencent.qqpim.action.GET_QQ_LOGIN_STATE_RESULT".equals(action)
                    && !"com.tencent.qqpim.action.GET_QQ_LOGIN_KEY_RESULT".equals(action)
                    && !"com.tencent.qqpim.action.LOGIN_QQ_RESULT".equals(action)
                    && !"com.tencent.qqpim.action.LOGOUT_QQ_RESULT".equals(action)
                    && !"com.tencent.qqpim.action.LOGIN_WX_RESULT".equals(action)
                    && !"com.tencent.qqpim.action.GET_GUID_RESULT".equals(action)
                    && !"com.tencent.qqpim.action.DOWNLOAD_CALLBACK".equals(action)
                    && !"com.tencent.qqpim.action.LOGIN_RESULT".equals(action)) {
                Logger.e("BelnoNorJsApiBridge", "What the fuck, it is illegal");
            } else if ("com.tencent.qqpim.action.DOWNLOAD_CALLBACK".equals(action)) {
                // Progress defaults to 0 and state to -1 when the extras are missing; both are
                // sent as text in a downloadChange event that is not tied to any request or
                // registered event.
                float progress = resultIntent.getFloatExtra("progress", 0F);
                int state = resultIntent.getIntExtra("state", -1);

                final JSONObject objRet = new JSONObject();
                try {
                    objRet.put("eventName", "downloadChange");
                    objRet.put("state", "" + state);
                    objRet.put("progress", "" + progress);

                    if (webView != null)
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (webView != null)
                                    webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                            objRet.toString()));
                            }
                        });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Download events end here and never reach the session handling below.
                return;
            } else {
                final JSCallbackResultObject param;

                // The class loader must be set before getParcelableExtra so the parcel can resolve
                // JSCallbackResultObject.
                resultIntent.setExtrasClassLoader(JSCallbackResultObject.class.getClassLoader());
                param = (JSCallbackResultObject) resultIntent.getParcelableExtra("OBJECT");

                Logger.d("BelnoNorJsApiBridge", "handleOutsideCallback(), param = " + param);
                if (param != null) {
                    String mixSessionId = param.session;
                    Logger.d("BelnoNorJsApiBridge", "handleOutsideCallback(), mixSessionId = " + mixSessionId);
                    do {
                        // A result without a session string is dropped without a reply.
                        if (StringUtils.isEmpty(mixSessionId)) {
                            break;
                        }

                        // split takes a regex, hence the escaped pipe. The string must have the
                        // five fields from buildSessionId and the third must be this dispatcher's
                        // WVSession id, so results meant for another bridge instance are dropped.
                        // For "getQQLoginState|4|WVSession_123|p1|9" the reply goes to page
                        // session p1 with callback "9".
                        String[] mixSessionInfo = mixSessionId.split("\\|");
                        if (mixSessionInfo.length != 0x05 || !this.sessionId.equals(mixSessionInfo[0x02])) {
                            break;
                        }

                        // Index 0 is the function name and 3 and 4 are the page's ids; the
                        // sequence number at index 1 is not checked.
                        String funcName = mixSessionInfo[0x00];
                        String sessionId = mixSessionInfo[0x03];
                        String callbackId = mixSessionInfo[0x04];
                        // Default reply: ok with ret 0 as a number; each branch below adds fields
                        // and mostly overwrites ret with param.result.
                        final JSONObject objRet = new JSONObject();
                        try {
                            objRet.put("sessionId", sessionId);
                            objRet.put("callbackId", callbackId);
                            objRet.put("err_msg", "ok");
                            objRet.put("ret", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // getQQLoginState adds a state, plus uin and name when present, and ret
                        // from param.result.
                        if ("getQQLoginState".equals(funcName)) {
                            Logger.d("BelnoNorJsApiBridge", "uin:" + param.uin);
                            Logger.d("BelnoNorJsApiBridge", "name:" + param.name);
                            Logger.d("BelnoNorJsApiBridge", "state:" + param.state);
                            Logger.d("BelnoNorJsApiBridge", "result:" + param.result);

                            try {
                                // state 0 maps to "online" and 1 to "offline"; any other value
                                // sends no state field.
                                if (0 == param.state) {
                                    objRet.put("state", "online");
                                } else if (1 == param.state) {
                                    objRet.put("state", "offline");
                                }
                                if (param.uin != null) {
                                    objRet.put("uin", param.uin);
                                }

                                if (param.name != null) {
                                    objRet.put("name", param.name);
                                }
                                objRet.put("ret", param.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("getQQLoginKey".equals(funcName)) {
                            try {
                                objRet.put("keytype", param.keyType);
                                // A null key throws inside new String, and the broad catch then
                                // skips uin and ret, leaving ret at 0.
                                objRet.put("key", new String(param.key));
                                if (param.uin != null) {
                                    objRet.put("uin", param.uin);
                                }
                                objRet.put("ret", param.result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("loginQQ".equals(funcName)) {
                            Logger.d("BelnoNorJsApiBridge", "API_loginQQ uin = " + param.uin);
                            Logger.d("BelnoNorJsApiBridge", "API_loginQQ result = " + param.result);

                            try {
                                objRet.put("uin", param.uin);
                                objRet.put("ret", param.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Logger.d("BelnoNorJsApiBridge", "clear sIsLoginQQWithFeedback");
                            // The login flag is cleared once the result has been read, and the
                            // same is done for the loginWX and login results.
                            QQLoginFlags.isLoginWithFeedback = false;

                        } else if ("loginWX".equals(funcName)) {
                            Logger.d("BelnoNorJsApiBridge", "API_loginWX uin = " + param.uin);
                            Logger.d("BelnoNorJsApiBridge", "API_loginWX result = " + param.result);
                            try {
                                objRet.put("uin", param.uin);
                                objRet.put("ret", param.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            WXLoginFlags.isLoginWithFeedback = false;
                        } else if ("logoutQQ".equals(funcName)) {
                            Logger.d("BelnoNorJsApiBridge", "uin:" + param.uin);
                            Logger.d("BelnoNorJsApiBridge", "result:" + param.result);
                            try {
                                objRet.put("uin", param.uin);
                                objRet.put("ret", param.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("getInfo".equals(funcName)) {
                            Logger.d("BelnoNorJsApiBridge", "uin:" + param.uin);
                            Logger.d("BelnoNorJsApiBridge", "result:" + param.result);
                            try {
                                // For getInfo the guid travels in param.uin and becomes ret.
                                objRet.put("ret", param.uin);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("login".equals(funcName)) {
                            Logger.d("BelnoNorJsApiBridge", "API_loginQQ uin = " + param.uin);
                            Logger.d("BelnoNorJsApiBridge", "API_loginQQ result = " + param.result);

                            try {
                                objRet.put("uin", param.uin);
                                objRet.put("ret", param.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Logger.d("BelnoNorJsApiBridge", "clear sIsLoginQQWithFeedback");
                            LoginFlags.isLoginWithFeedback = false;
                        }

                        // Posted to the main thread like the other replies, with the same
                        // attached-view check on API 19 and later.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (webView == null) {
                                    return;
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    if (webView != null && webView.isAttachedToWindow()) {
                                        webView.loadUrl(String.format(
                                                "javascript:handleMessageFromTcs('onCallback', '%s')",
                                                objRet.toString()));
                                    }
                                } else {
                                    if (webView != null) {
                                        webView.loadUrl(String.format(
                                                "javascript:handleMessageFromTcs('onCallback', '%s')",
                                                objRet.toString()));
                                    }
                                }
                            }
                        });
                    } while (false);
                }

            }
        }
    }

    /* WebView对象 */
    private WebView webView = null;
    /* 页面事件的监听器 */
    private PageEventListener pageListener = null;
    /* 页面当前的URL */
    private String pageUrl = null;
    /* 下载的URL */
    private String downloadUrl = null;
    /* 标示当前页面是否发生过异常 */
    private boolean pageError = false;
    /* 工作线程的Handler */
    private Handler workHandler = null;
    /* UI线程的Handler */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /* 工作线程的对象 */
    private HandlerThread workThread = null;
    /* 微信OpenAPI对象 */
    private IWXAPI wxApi;
    /* 分享管理类 */
    private ShareHelper shareHelper = null;

    /* JavaScript接口功能的实现 */
    private JsApiDispatcher jsApiDispatcher;

    /* 用于接收其他Activity返回时的调用结果 */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        // Null intents, and intents arriving before the dispatcher exists, are ignored.
        public void onReceive(Context context, Intent intent) {
            Logger.d("BelnoNorJsApiBridge", "onReceive(), intent = " + intent);
            if (intent != null && jsApiDispatcher != null) {
                jsApiDispatcher.handleOutsideCallback2(intent);
            }
        }
    };

    /* 权限列表的Observer */
    private final PermControlManager.PermControlObserver permObserver = new PermControlManager.PermControlObserver() {
        // Replaces the rule list in place under the JsApiDispatcher class lock, then unregisters
        // itself, so only the first notification after initWebView is applied. A non-null list
        // with no items leaves no rules, and checkPermission2 then refuses every network page,
        // since no default rule is added here.
        @Override
        public void onPermControlChanged(PermControlList list) {
            Logger.d("BelnoNorJsApiBridge", "WebviewJSFileObverse.IObverse notify()");

            // 更新权限列表的值
            if (list != null) {
                synchronized (JsApiDispatcher.class) {
                    if (BelnoNorJsApiBridge.this.permControlList == null) {
                        BelnoNorJsApiBridge.this.permControlList = new ArrayList<PermissionRule>();
                    } else {
                        BelnoNorJsApiBridge.this.permControlList.clear();
                    }
                    BelnoNorJsApiBridge.this.permControlList.addAll(list.items);

                    Logger.d("BelnoNorJsApiBridge", "mPermControlList.length = "
                            + BelnoNorJsApiBridge.this.permControlList.size());
                }
            }
            // 取消Observer的注册
            PermControlManager.getInstance().unregisterObserver(this);
        }
    };

    /* 文件下载的监听器 */
    private final DownloadListener downloadListener = new DownloadListener() {
        // Handles links the WebView would download instead of display. downloadUrl is remembered
        // so onPageFinished for that URL skips the title and script work; .apk URLs go to
        // SafeDownloadActivity, anything else to an ACTION_VIEW intent in a new task.
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            try {
                // pageUrl is refreshed from the view so permission checks keep judging the page
                // that started the download.
                downloadUrl = url;
                if (webView != null) {
                    pageUrl = webView.getUrl();
                }
                Logger.d("BelnoNorJsApiBridge", "onDownloadStart(), url=" + url);
                // The suffix test is case-sensitive and sees the whole URL, so "a.apk?v=2" or
                // "A.APK" take the ACTION_VIEW path.
                if (url.endsWith(".apk")) {

                    Intent downloadIntent = new Intent(getContext(), SafeDownloadActivity.class);
                    downloadIntent.setData(Uri.parse(url));
                    downloadIntent.putExtra(SafeDownloadActivity.EXTRA_FROM,"webview");
                    startIntent(downloadIntent);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /* WebViewClient的实例 */
    private final WebViewClient webViewClient = new WebViewClient() {
        // http and https links load in this same view; every other scheme goes to an intent. true
        // is returned in all cases, so the WebView does not load the URL itself.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("BelnoNorJsApiBridge", "shouldOverrideUrlLoading() url = " + url);
            do {
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                    break;
                }
                try {
                    // tel: opens the dialer, sms: and unknown schemes use ACTION_VIEW, mailto:
                    // uses ACTION_SENDTO; a missing handler throws and is caught below.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startIntent(intent);
                    } else if (url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startIntent(intent);
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startIntent(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);

            return true;
        }

        // pageUrl set here is what checkPermission2 judges, and pageError is reset so titles show
        // again for the new page.
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("BelnoNorJsApiBridge", "onPageStarted() url = " + url);
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
            pageError = false;
            if (pageListener != null) {
                pageListener.onPageStart();
            }
        }

        // For the URL just handed to downloadListener, title and script work are skipped;
        // otherwise the title is pushed unless an error occurred, and the JS library is loaded on
        // BackgroundExecutor. onPageFinish is called in both cases.
        public void onPageFinished(WebView view, String url) {
            Logger.d("BelnoNorJsApiBridge", "onPageFinished() url = " + url);
            try {
                // super is wrapped so an exception there does not stop the bridge's own work.
                super.onPageFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            do {
                if (downloadUrl != null && downloadUrl.equals(url)) {
                    Logger.d("BelnoNorJsApiBridge", "url == mDownLoadUrl: " + url);
                    break;
                }
                if (view != null && !pageError) {
                    String title = view.getTitle();
                    if (title == null) {
                        title = "";
                    }
                    if (pageListener != null) {
                        pageListener.onTitleChanged(title);
                    }
                }
                // The file read and decoding run off the main thread; lazyLoadJsLibrary2 posts the
                // injection back to the main thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        lazyLoadJsLibrary2();
                    }
                });
            } while (false);
            if (pageListener != null) {
                pageListener.onPageFinish();
            }

        }

        // Setting pageError keeps titles received for the error page from reaching the listener
        // until the next onPageStarted.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.d("BelnoNorJsApiBridge", "onReceivedError() errorCode = " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageError = true;
            if (pageListener != null) {
                pageListener.onPageError();
            }
        }
    };

    /**
     * Relays progress and titles to pageListener and carries the page-to-native request channel
     * through onJsConfirm.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.d("BelnoNorJsApiBridge", "onProgressChanged() newProgress = " + newProgress);
            super.onProgressChanged(view, newProgress);
            if (pageListener != null) {
                pageListener.onProgressChanged2(newProgress);
            }

        }

        public void onReceivedTitle(WebView view, String title) {
            Logger.d("BelnoNorJsApiBridge", "onReceivedTitle() title = " + title);

            super.onReceivedTitle(view, title);
            do {
                // Titles received after an error are dropped.
                if (pageError) {
                    break;
                }

                if (title == null) {
                    title = "";
                }

                if (pageListener != null) {
                    pageListener.onTitleChanged(title);
                }
            } while (false);

        }

        // Request channel from the page. "#js_invoke#" is followed by JSON with sessionId,
        // callbackId, funcName and paramStr; "#js_on#" by JSON with sessionId and eventName. The
        // dialog is confirmed at once without being shown, and the real answer arrives later
        // through handleMessageFromTcs. Any other message falls through to the default confirm
        // handling.
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Logger.d("BelnoNorJsApiBridge", "onJsConfirm() url : message = " + url + " : " + message);

            boolean handled = false;
            do {

                if (message == null) {
                    handled = super.onJsConfirm(view, url, null, result);
                    break;
                }

                // JS invoke
                if (message.startsWith("#js_invoke#")) {
                    // Strips the prefix; the rest must be a JSON object.
                    String paramsJson = message.substring("#js_invoke#".length());

                    String sessionId = null;
                    int callbackId = 0;
                    String funcName = null;
                    String paramStr = null;

                    try {
                        // Keys are read in order, so a missing one leaves it and every later field
                        // at its default: without funcName, for example, invoke2 gets a null name
                        // and paramStr and answers check_arg:funcName is null.
                        JSONObject jsonObj = new JSONObject(paramsJson);
                        sessionId = jsonObj.getString("sessionId");
                        callbackId = jsonObj.getInt("callbackId");
                        funcName = jsonObj.getString("funcName");
                        paramStr = jsonObj.getString("paramStr");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsApiDispatcher != null) {
                        jsApiDispatcher.invoke2(sessionId, callbackId, funcName, paramStr);
                    }

                    // Confirming unblocks the page's confirm() call with true.
                    if (result != null) {
                        result.confirm();
                    }

                    handled = true;
                    break;
                }

                // JS on event
                if (message.startsWith("#js_on#")) {
                    // Event registrations get no reply; on2 checks permission and records the
                    // name.
                    String paramsJson = message.substring("#js_on#".length());

                    String sessionId = null;
                    String eventName = null;

                    try {
                        JSONObject jsonObj = new JSONObject(paramsJson);
                        sessionId = jsonObj.getString("sessionId");
                        eventName = jsonObj.getString("eventName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsApiDispatcher != null) {
                        jsApiDispatcher.on2(sessionId, eventName);
                    }

                    if (result != null) {
                        result.confirm();
                    }

                    handled = true;
                    break;
                }

                // Plain confirm() messages keep WebView's normal behaviour.
                handled = super.onJsConfirm(view, url, message, result);

            } while (false);

            return handled;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.d("BelnoNorJsApiBridge", "onJsPrompt() url = " + url);
            // && binds tighter than ||, so compatBridge is asked first when present, and the
            // default handler runs only if it did not handle the prompt.
            boolean handled = compatBridge != null && compatBridge.handleJsPrompt(view, url, message, defaultValue, result)
                    || super.onJsPrompt(view, url, message, defaultValue, result);

            return handled;
        }

        // Returning true tells WebView the request is taken; showing the chooser is left to
        // fileChooserListener.
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            if (fileChooserListener != null) {
                fileChooserListener.onFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return true;
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These older entry points forward to the three-argument form, with empty strings for
            // the missing values.
            openFileChooser(uploadMsg, "", "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (fileChooserListener != null) {
                fileChooserListener.onFileChooser(uploadMsg, acceptType, capture);
            }
        }
    };

    /* 权限控制列表 */
    private List<PermissionRule> permControlList = null;

    /* 页面功能名称及其对应功能代码的HashMap对象 */
    private HashMap<String, Integer> jsApiCodeMap = null;

    /**
     * Created on the first addJavascriptInterface2 call and null until then; onJsPrompt and
     * lazyLoadJsLibrary2 check it before use.
     */
    private CompatibleJsApiBridge compatBridge;
    /**
     * Set by setFileChooserListener; while null, file chooser requests are not forwarded.
     */
    private WebViewEx.FileChooserCallback fileChooserListener;

    /**
     * Requires a non-null view. initWebView runs first and installs the clients, work thread and
     * result receiver; wxApi and shareHelper are created afterwards from the view's context.
     */
    public BelnoNorJsApiBridge(WebView webView, PageEventListener pageEventListener) {

        if (webView == null) {
            throw new IllegalArgumentException("webview cannot be null!");
        }
        this.webView = webView;
        this.pageListener = pageEventListener;

        initWebView();

        this.wxApi = WXAPIFactory.createWXAPI(getContext(), WXConfig.getAppId());
        this.shareHelper = new ShareHelper(getContext());
    }

    /**
     * After destroy() nulls the view this falls back to the application context held by
     * AppContextHolder.
     */
    private Context getContext() {
        return this.webView == null ? AppContextHolder.context : this.webView.getContext();
    }

    /**
     * Null intents are ignored; a failure from startActivity propagates, and every caller in this
     * class wraps the call in a try block.
     */
    private void startIntent(Intent intent) {

        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    /**
     * 初始化WebView的设置、JS接口的工作线程及结果广播的接收
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The permission setup and the WebView setup each have their own try block, so a failure
        // in one does not stop the other, and neither stops the receiver registration at the end.
        Logger.d("BelnoNorJsApiBridge", "doInitialize()");
        // 获取接口功能的访问权限列表
        try {
            // Registers code 100018 with CodeRegistry before observing PermControlManager; the
            // observer later replaces the permission rules.
            ArrayList<Integer> codes = new ArrayList<Integer>();
            codes.add(100018);
            CodeRegistry.getInstance().register(codes);
            PermControlManager.getInstance().registerObserver(permObserver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 安全性的考虑，版本大于等于11的系统中需要去掉该借口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        try {
            // workHandler is assigned in onLooperPrepared, which runs on the new thread, so it
            // stays null until that thread has prepared its looper.
            workThread = new HandlerThread("webview-workthread", Process.THREAD_PRIORITY_FOREGROUND) {
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    BelnoNorJsApiBridge.this.workHandler = new Handler(workThread.getLooper());
                }
            };
            workThread.start();
            // Creating the dispatcher here fixes its cacheDir and its WVSession id from the
            // current time.
            jsApiDispatcher = new JsApiDispatcher();

            // 设置下载监听
            webView.setDownloadListener(downloadListener);

            // 设置回调监听
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);

            // 允许执行JavaScript脚本
            webView.getSettings().setJavaScriptEnabled(true);

            // 开启数据库作用
            webView.getSettings().setDatabaseEnabled(true);
            // 开启DOM存储功能
            webView.getSettings().setDomStorageEnabled(true);
            // 禁用缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 是属于自己开发的webview,修改UA
            String ua = webView.getSettings().getUserAgentString();
            // Appends "/Android/BelnoNor/" and this app's version code; version code 123, for
            // example, adds "/Android/BelnoNor/123".
            ua += ("/Android/BelnoNor/" + AppInfoUtil.getVersionCode(getContext()));
            webView.getSettings().setUserAgentString(ua);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 注册从其他Activity接收消息的功能
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpim.action.GET_QQ_LOGIN_STATE_RESULT");
        filter.addAction("com.tencent.qqpim.action.GET_QQ_LOGIN_KEY_RESULT");
        filter.addAction("com.tencent.qqpim.action.LOGIN_QQ_RESULT");
        filter.addAction("com.tencent.qqpim.action.LOGIN_WX_RESULT");
        filter.addAction("com.tencent.qqpim.action.LOGOUT_QQ_RESULT");
        filter.addAction("com.tencent.qqpim.action.GET_GUID_RESULT");

        filter.addAction("com.tencent.qqpim.action.DOWNLOAD_CALLBACK");
        filter.addAction("com.tencent.qqpim.action.LOGIN_RESULT");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
        // this process reach resultReceiver; destroy() unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resultReceiver, filter);

        Logger.d("BelnoNorJsApiBridge", "doInitialize(), intentFilter = " + filter);
    }

    /**
     * 将本类相关的对象释放掉
     */
    public void destroy() {
        // Quitting the HandlerThread discards work not yet run. The shared permission structures
        // are cleared, the receiver and observer unregistered, and the view, listener and share
        // objects nulled, so posted callbacks that check webView skip their work.
        Logger.d("BelnoNorJsApiBridge", "doDestroy()");
        try {
            if (workThread != null) {
                workThread.quit();
            }
            if (jsApiCodeMap != null) {
                jsApiCodeMap.clear();

            }
            if (permControlList != null) {
                permControlList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PermControlManager.getInstance().unregisterObserver(permObserver);

        webView = null;
        pageListener = null;
        shareHelper = null;
        wxApi = null;
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface2(Object object, String name) {
        // Objects are stored in compatBridge, which the page reaches through onJsPrompt, rather
        // than through WebView.addJavascriptInterface. Empty names, and calls after destroy(), are
        // ignored.
        Logger.d("BelnoNorJsApiBridge", "addJavascriptInterface() interfaceName = " + name);
        if (!StringUtils.isEmpty(name) && null != webView) {
            if (compatBridge == null) {
                compatBridge = new CompatibleJsApiBridge(webView);
            }
            compatBridge.addJavascriptInterface(object, name);
        }
    }

    /**
     * Ignored for an empty name or after destroy().
     */
    public void setTextEncoding(String name) {
        if (!StringUtils.isEmpty(name) && null != webView) {
            webView.getSettings().setDefaultTextEncodingName(name);
        }
    }

    public void setFileChooserListener(WebViewEx.FileChooserCallback listener) {
        this.fileChooserListener = listener;
    }

    /**
     * 实现Javascript的API的自动加载功能
     */
    private void lazyLoadJsLibrary2() {
        // Reads the script file with StorageUtil, decodes it with CodecUtil and, on the main
        // thread, runs it in the page, then sends sys:init and tells compatBridge the library is
        // loaded. A missing, empty or undecodable file stops the process without any message to
        // the page.
        Logger.d("BelnoNorJsApiBridge", "lazyLoadJsLibrary()");
        if (null == webView) {
            return;
        }

        do {
            try {
                byte[] data = null;
                byte[] encryptData = StorageUtil.readFileBytes("j", 1024);
                if (encryptData == null || encryptData.length <= 0) {
                    Logger.d("BelnoNorJsApiBridge", "encryptData == null");
                    break;
                }

                data = CodecUtil.decode(encryptData);
                if (data == null || data.length <= 0) {
                    break;
                }

                // The decoded bytes are read as UTF-8 text.
                final String script = new String(data, "utf-8");
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (webView == null) {
                            Logger.d("BelnoNorJsApiBridge", "mWebView == null");
                            return;
                        }

                        // Injection is skipped if the view was detached between page finish and
                        // this runnable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (!webView.isAttachedToWindow()) {
                                Logger.d("BelnoNorJsApiBridge", "mWebView.isAttachedToWindow() false");
                                return;
                            }
                        }

                        // 加载明文Javascript的API的实现
                        webView.loadUrl("javascript:" + script);

                        // sys:init carries logType "console" and a new WebSession_ id built from
                        // the current time, separate from the dispatcher's WVSession id.
                        JSONObject objRet = new JSONObject();
                        try {
                            objRet.put("logType", "console");
                            objRet.put("sessionId", "WebSession_" + System.currentTimeMillis());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.loadUrl(String.format("javascript:handleMessageFromTcs('sys:init', '%s')",
                                objRet.toString()));

                        // compatBridge is told only after both the library and sys:init have been
                        // loaded.
                        if (compatBridge != null) {
                            compatBridge.onJsLibraryLoaded();
                        }

                    }

                });

            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        } while (false);
    }

    /**
     * Lets the host UI forward a share-menu tap to the page. Returns true only when the page
     * registered the matching event through on2, in which case the event is broadcast; false tells
     * the caller the page will not handle it.
     */
    public boolean performShareMenu(boolean menuShareTimeLine) {

        if (webView == null) {
            return false;
        }

        if (jsApiDispatcher == null) {
            return false;
        }

        // true selects "menu:share:timeline", false selects "menu:share:appmessage".
        String eventName = menuShareTimeLine ? "menu:share:timeline" : "menu:share:appmessage";
        if (!jsApiDispatcher.hasEvent(eventName)) {
            return false;
        }

        jsApiDispatcher.broadcastEvent(eventName);
        return true;
    }

}
