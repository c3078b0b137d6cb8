package com.tencent.belnonor.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.webkit.WebView;
import app.AppContext;
import app.config.intercept.HostInterceptionConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the JS API calls of a WebView page to native handlers and sends results back through
 * callbacks on the page.
 */
public final class BelnoNorJsApiBridge {

    private String currentUrl = "";

    private WebView webView;
    private Activity activity;

    private HashMap<String, String> extraParams = new HashMap<String, String>();

    private String fallbackUrl = null;
    private boolean isFinished = false;
    private WebViewEx.FileChooserListener webViewCallback;

    private Handler workHandler = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<SyncSelection> syncSelections = null;
    private HashMap<String, Integer> callbackTypeMap = null;
    private CompatibleJsApiBridge compatBridge;
    private IWXAPI wxApi;

    /**
     * Dispatches JS API calls from the page to the native handlers.
     */
    private final class JsSession {
        private ArrayList<String> sessionIds = new ArrayList<String>();
        private final String sessionName = "WVSession_" + System.currentTimeMillis();
        /**
         * Computed once, when the session is created. A later change in storage state does not
         * move the cache of this session.
         */
        private final String sessionKey = buildCacheDir();
        private int callCount = 0;

        /**
         * Routes one page call by its function name to the matching handler, passing along the
         * session and callback ids. A name that matches no branch is answered with
         * system:function_not_exist.
         */
        private void invoke(String sessionId, int callbackId, String func, String paramStr) {
            FileLog.logInfo("BelnoNorJsApiBridge", "url : " + webView.getUrl() +
                    "  invoke() sessionId : callbackId : funcName : params = " +
                    sessionId + " : " + callbackId + " : " + func + " : " + paramStr);

            // The null check comes first so that a missing name gets a check_arg error and not an
            // access_control one.
            if (func == null) {
                callbackError(sessionId, callbackId, "check_arg:funcName is null");
                return;
            }
            String url = webView.getUrl();
            FileLog.logError("BelnoNorJsApiBridge", " url  = " + url);
            // The host check runs before any dispatch, so every function is gated by it, even the
            // constant ones such as platform. Only a null function name is answered earlier, with
            // a check_arg error.
            if (!TrustedHostChecker.isTrustedHost(url)) {
                FileLog.logError("BelnoNorJsApiBridge", " host  = " + url);
                callbackError(sessionId, callbackId, "access_control:not_allow");
                return;
            }

            if ("isTcsWebview".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isTcsWebview funcName = " + func);
                final Boolean bool = true;
                dispatchCallback(sessionId, callbackId, bool);
            } else if ("appKey".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_appKey");
                dispatchCallback(sessionId, callbackId, "com.tencent.belnonor");
            } else if ("platform".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_platform");
                dispatchCallback(sessionId, callbackId, "android");
            } else if ("apiVersion".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_apiVersion");
                dispatchCallback(sessionId, callbackId, "20150811");
            } else if ("isQQSecureInstalled".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isQQSecureInstalled");
                dispatchCallback(sessionId, callbackId, true);
            } else if ("isQQSecureOfficial".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isQQSecureOfficial");
                isBelnoNorOfficial2(sessionId, callbackId, func, paramStr);
            } else if ("getQQSecureVersionCode".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQSecureVersionCode");
                getMineVersionCode2(sessionId, callbackId, func, paramStr);
            } else if ("getQQSecureVersionName".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQSecureVersionName");
                getMineVersionName2(sessionId, callbackId, func, paramStr);
            } else if ("getQQSecureBuildNo".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQSecureBuildNo");
                getMineBuildNo2(sessionId, callbackId, func, paramStr);
            } else if ("gotoQQSecure".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_gotoQQSecure");
                jumpToNative2(sessionId, callbackId, func, paramStr);
            } else if ("isPkgInstalled".equals(func)) {
                isPkgInstalled(sessionId, callbackId, func, paramStr);
            } else if ("isPkgOfficial".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isPkgOfficial");
                isPkgOfficial(sessionId, callbackId, func, paramStr);
            } else if ("getPkgVersionCode".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getPkgVersionCode");
                getPkgVersionCode(sessionId, callbackId, func, paramStr);
            } else if ("getPkgVersionName".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getPkgVersionName");
                getPkgVersionName(sessionId, callbackId, func, paramStr);
            } else if ("getInfo".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getInfo");
                getInfo(sessionId, callbackId, func, paramStr);
            } else if ("setTitle".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_setTitle");
                setTitle(sessionId, callbackId, func, paramStr);
            } else if ("setRightTopBtnShowable".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_setRightTopBtnShowable");
                setShowable(sessionId, callbackId, func, paramStr);
            } else if ("getCurrentLocation".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getLocation");
                startLocate(sessionId, callbackId);
            } else if ("shareTimeline".equals(func) || "sendAppMessage".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_shareTimeline }} API_sendAppMessage");
                shareWithWeixin2(sessionId, callbackId, func, paramStr);
            } else if ("sendWxMiniApp".equals(func)) {
                sendWxMiniApp(sessionId, callbackId, func, paramStr);
            } else if ("getWxMiniAppToken".equals(func)) {
                getWxMiniAppToken2(sessionId, callbackId, func, paramStr);
            } else if ("share2App".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_share2App");
                shareWebPage(sessionId, callbackId, func, paramStr);
            } else if ("launch3rdApp".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_launch3rdApp");
                launch3rdApp(sessionId, callbackId, func, paramStr);
            } else if ("getQQLoginState".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQLoginState");
                postGetQQLoginState(sessionId, callbackId, paramStr);
            } else if ("getWXLoginState".equals(func)) {
                postGetWxLoginState(sessionId, callbackId, paramStr);
            } else if ("getAccountFace".equals(func)) {
                postGetAccountFace(sessionId, callbackId, paramStr);
            } else if ("getWXLoginKey".equals(func)) {
                postWxLoginKey(sessionId, callbackId, paramStr);
            } else if ("getQQLoginKey".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQLoginKey");
                postJsonCall(sessionId, callbackId, func, paramStr);
            } else if ("loginQQ".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_loginQQ");
                postLoginQQ(sessionId, callbackId, paramStr);
            } else if ("loginWX".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_loginWX");
                postLoginWX(sessionId, callbackId, paramStr);
            } else if ("logoutQQ".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_logoutQQ");
                postLogoutQQ(sessionId, callbackId, func, paramStr);
            } else if ("gotoWXWebView".endsWith(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_gotoWXWebView");
                gotoWxWebView(sessionId, callbackId, paramStr);
            } else if ("loginByPhone".equals(func)) {
                loginByPhone(sessionId, callbackId);
            } else if ("login".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_login");
                postLogin(sessionId, callbackId, paramStr);
            } else if ("getMainAccountInfo".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getMainAccountInfo");
                getAccountLoginInfo(sessionId, callbackId, paramStr);
            } else if ("download".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_DOWNLOAD");
                postDownloadAction(sessionId, callbackId, func, paramStr);
            } else if ("pauseDownloadTask".equals(func)) {
                postPauseDownload(sessionId, callbackId, func, paramStr);
            } else if ("continueDownloadTask".equals(func)) {
                postContinueDownload(sessionId, callbackId, func, paramStr);
            } else if ("checkDownloadState".equals(func)) {
                postCheckDownloadState(sessionId, callbackId, func, paramStr);
            } else if ("installApp".equals(func)) {
                postInstallApp(sessionId, callbackId, func, paramStr);
            } else if ("getActToken".equals(func)) {
                postGetActToken(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getActToken");
            } else if ("getNetworkType".equals(func)) {
                handleGetNetworkType(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getNetworkType");
            } else if ("getLocalContactCount".equals(func)) {
                handleGetLocalContactCount(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_GET_LOCAL_CONTACT_COUNT");
            } else if ("getAppList".equals(func)) {
                handleGetAppList(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_GET_APP_LIST");
            } else if ("downloadImage".equals(func)) {
                downloadImage2(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_DOWNLOAD_IMAGE");
            } else if ("doBelnoNorSource".equals(func)) {
                postDoBelnoNorSource(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_doBelnoNorSource");
            } else if ("reportUserActionTo3GFeature".equals(func)) {
                handleReportUserActionTo3GFeature(sessionId, callbackId, paramStr);
            } else if ("notifyGalleryDidPayServiceSuccess".equals(func)) {
                handleFileVipChargeSuccess(sessionId, callbackId, paramStr);
            } else if ("stringEmid".equals(func)) {
                handleReportFeature(sessionId, callbackId, paramStr);
            } else if ("getVipInfo".equals(func)) {
                handleGetVipInfo(sessionId, callbackId, paramStr);
            } else if ("openVip".equals(func)) {
                openVip(sessionId, callbackId, paramStr);
            } else if ("getStatusBarHeight".equals(func)) {
                handleGetStatusBarHeight(sessionId, callbackId, paramStr);
            } else if ("searchNums".equals(func)) {
                searchNums(sessionId, callbackId, paramStr);
            } else if ("closeweb".equals(func)) {
                handleResult(paramStr);
            } else if ("goBackOrQuitWeb".equals(func)) {
                goBack();
            } else if ("writeSp".equals(func)) {
                setSpValue(sessionId, callbackId, paramStr);
            } else if ("getSp".equals(func)) {
                getSpValue(sessionId, callbackId, paramStr);
            } else if ("CheckFloatWindowPermission".equals(func)) {
                checkFloatWindowPermission(sessionId, callbackId, paramStr);
            } else if ("openFloatWindowPermission".equals(func)) {
                requestFloatWindowGuide(sessionId, callbackId, paramStr);
            } else if ("API_checkNotificationPermission".equals(func)) {
                handleGetBooleanFlag(sessionId, callbackId, paramStr);
            } else if ("API_openNotificationPermission".equals(func)) {
                showNotificationGuide(sessionId, callbackId, paramStr);
            } else if ("setAiRedirectCall".equals(func)) {
                callPhone(sessionId, callbackId, paramStr);
            } else if ("openUrl".equals(func)) {
                openWebPage(sessionId, callbackId, paramStr);
            } else {
                FileLog.logError("BelnoNorJsApiBridge", "JSAPI invoke\uff1aERR_MSG_FUNCTION_NOT_EXIST");
                callbackError(sessionId, callbackId, "system:function_not_exist");
            }
        }

        private void handleResult(final String paramStr) {
            // With no listener the call does nothing at all. The page is not closed.
            if (listener == null) return;
            JSONObject params = null;
            String resultCode = null;
            try {
                params = new JSONObject(paramStr);
                // JSONObject.getString also converts numbers to text, so {"result_code": 3} gives
                // "3". A value of 3.0 gives "3.0", which Integer.valueOf rejects, and that path
                // ends in onBackPressed.
                resultCode = params.getString("result_code");
            } catch (JSONException e) {
                FileLog.logError("BelnoNorJsApiBridge", "JSONException = " + e.getMessage());
            }

            // A missing or unparsable result_code, or a non-integer one, closes the page through
            // onBackPressed. Only an integer code reaches onErrorCode.
            if (resultCode != null) {
                try {
                    listener.onErrorCode(Integer.valueOf(resultCode));
                } catch (Throwable th) {
                    listener.onBackPressed();
                }
            } else {
                listener.onBackPressed();
            }
        }

        private void goBack() {
            if (listener != null)
                listener.onBack();
        }

        /**
         * Records the function on the work handler if the page may use it.
         */
        private void queueFunction(String sessionId, final String func) {
            FileLog.logInfo("BelnoNorJsApiBridge", "on: sessionId : funcName = " + sessionId + " : " + func);
            if (func == null) return;
            // Functions refused by checkPermission are dropped without any callback to the page.
            if (!checkPermission(func, false)) {
                return;
            }
            // The list is changed only on the work handler's thread, so other code that reads
            // sessionIds should do so from that thread.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    sessionIds.add(func);
                }
            });
        }

        /**
         * Chooses <external storage>/belnonor/cache when external storage is mounted, and otherwise
         * <app cache dir>/cache.
         */
        private String buildCacheDir() {
            File dir;
            if (FileUtils.isExternalStorageMounted()) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "cache");
            } else {
                dir = new File(getContext().getCacheDir().getPath() + File.separator + "cache");
            }

            return dir.getAbsolutePath();
        }

        /**
         * Returns the cached copy of the image, downloading it first if needed.
         */
        private File cacheImage(String imageUrl) {
            File baseDir = new File(sessionKey);

            int hashcode = imageUrl.hashCode();
            // The extension is everything after the last dot, lower-cased, and anything outside
            // the five image types becomes ".jpg". "a/B.PNG" gives ".png", but "a/b.php?id=1"
            // gives ".jpg".
            String ext = imageUrl.substring(imageUrl.lastIndexOf('.')).toLowerCase();
            if (!ext.equals(".jpg") && !ext.equals(".jpeg") && !ext.equals(".png")
                    && !ext.equals(".gif") && !ext.equals(".webp")) {
                ext = ".jpg";
            }
            // A negative hash gets a trailing underscore, so hash -42 names the files "-42_.temp"
            // and "-42_.jpg", while 42 gives "42.temp" and "42.jpg".
            String hashStr = hashcode >= 0 ? "" + hashcode : "" + hashcode + "_";
            // Bytes go to the ".temp" file first and reach the final name only by rename. A file
            // under the final name is therefore complete, which lets the exists() check below
            // return it without downloading again.
            File tFile = new File(baseDir, hashStr + ".temp");
            File file = new File(baseDir, hashStr + ext);
            if (file.exists()) {
                return file;
            }
            // Only network URLs are fetched. Any other scheme returns null when no cached file
            // already exists.
            if (URLUtil.isNetworkUrl(imageUrl)) {
                // Downloading needs mounted external storage, even when the cache directory was
                // put under the app's internal cache.
                if (!Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    return null;
                }
            } else {
                return null;
            }

            InputStream is = null;
            OutputStream os = null;
            try {
                // A leftover temp file from an earlier failed attempt is removed, so the new
                // download starts from an empty file.
                if (tFile.exists()) {
                    boolean delRet = tFile.delete();
                    FileLog.logInfo("BelnoNorJsApiBridge", "deleteRet = " + delRet);
                }

                boolean mkdirRet = tFile.getAbsoluteFile().getParentFile().mkdirs();
                boolean createNewFileRet = tFile.createNewFile();

                FileLog.logInfo("BelnoNorJsApiBridge", "mkdirRet : createNewFileRet = " + mkdirRet + " : " + createNewFileRet);

                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // This is a connect timeout of 5000 ms, i.e. 5 seconds.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                int responseCode = conn.getResponseCode();
                // Any status other than 200 writes nothing and falls through to the cleanup below,
                // returning null.
                if (responseCode == 200) {
                    is = conn.getInputStream();
                    os = new FileOutputStream(tFile);
                    int len;
                    byte buffer[] = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    // If the rename fails, the method falls through to the temp-file cleanup and
                    // returns null, even though the bytes were written.
                    if (tFile.renameTo(file)) {
                        boolean delRet = tFile.delete();
                        FileLog.logInfo("BelnoNorJsApiBridge", "deleteRet = " + delRet);
                        return file;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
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

            // The download failed: drop the partial temp file
            if (tFile.exists()) {
                boolean delRet = tFile.delete();
                FileLog.logInfo("BelnoNorJsApiBridge", "deleteRet = " + delRet);
            }
            return null;
        }
    }

    private JsSession session;

    public static interface JsBridgeListener {
        public void onBackPressed();
        public void onVisibilityChanged(boolean isVisible);
        public void onTitleChanged(String title);
        public void onProgressChanged2(int progress);
        public void onCancel();

        public void onErrorCode(int code);

        public void onStart();

        public void onBack();

        public void onFinish();
    }

    private JsBridgeListener listener;
    HostInterceptionConfig bridgeHelper;

    /**
     * Runs the given script in the page, then sends the sys:init message. It does nothing when
     * there is no WebView or, on API 19 and later, when the WebView is not attached to a window.
     */
    private void evaluateJs(String jssource) {
        // load sdk loader js library
        if (webView == null) {
            FileLog.logInfo("BelnoNorJsApiBridge", "mWebView == null");
            return;
        }
        // isAttachedToWindow exists only from API 19 on. Older devices skip this check and always
        // load the script.
        if (Build.VERSION.SDK_INT >= 19) {
            if (!webView.isAttachedToWindow()) {
                FileLog.logInfo("BelnoNorJsApiBridge", "mWebView.isAttachedToWindow() false");
                return;
            }
        }
        // A failure here is only logged. The sys:init message and the interface injection below
        // still run.
        try {
            webView.loadUrl("javascript:" + jssource);

        } catch (Throwable ex) {
            ex.printStackTrace();
            FileLog.logInfo("BelnoNorJsApiBridge", "_lazyLoadJsLibrary() exception = " + ex.toString());
        }

        JSONObject sysinfo = new JSONObject();
        try {
            sysinfo.put("logType", "console");
            // Each call uses a new timestamp, so this id differs from one call to the next and
            // from the JsSession's "WVSession_" name.
            sysinfo.put("sessionId", "WebSession_" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            FileLog.logInfo("BelnoNorJsApiBridge", "_lazyLoadJsLibrary() exception2 = " + e.toString());
        }

        try {
            webView.loadUrl(String.format("javascript:handleMessageFromTcs('sys:init', '%s')", sysinfo.toString()));
        } catch (Throwable ex) {
            ex.printStackTrace();
            FileLog.logInfo("BelnoNorJsApiBridge", "_lazyLoadJsLibrary() exception3 = " + ex.toString());
        }

        // Interfaces are injected only after the script and sys:init have been sent to the page.
        if (compatBridge != null) {
            compatBridge.injectJavascriptInterfaces();
        }
    }

    /**
     * Returns true only when the page has registered the matching share-menu event and that event
     * was broadcast. Otherwise it returns false and the caller handles the share.
     */
    public boolean shareMenu(boolean isTimerLine) {
        if (webView == null) {
            return false;
        }
        if (session == null) {
            return false;
        }
        String key = null;
        if (isTimerLine) {
            key = "menu:share:timeline";
        } else {
            key = "menu:share:appmessage";
        }

        if (session.hasSession(key)) {
            session.broadcastEvent(key);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Pinning the package means the intent can only resolve to this app's own components. A null
     * intent is returned unchanged.
     */
    private static Intent restrictToApp(Intent intent) {
        if (intent != null) {
            intent.setPackage(AppContext.context.getPackageName());
        }
        return intent;
    }

}
