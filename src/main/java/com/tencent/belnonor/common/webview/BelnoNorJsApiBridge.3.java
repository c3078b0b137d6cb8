package com.tencent.belnonor.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.LoginExtra;
import app.config.intercept.HostInterceptionConfig;
import app.util4.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public final class BelnoNorJsApiBridge {

    /**
     * Callbacks from the bridge to its host for page progress, title, visibility, errors and back
     * navigation.
     */
    public static interface JsBridgeListener {
        public void onProgressChanged2(int progress);

        public void onStart();

        public void onFinish();

        public void onErrorCode(int errCode);

        public void onTitleChanged(String title);

        public void onVisibilityChanged(boolean visible);

        public void onCancel();

        public void onBackPressed();

        public void onBack();
    }

    HostInterceptionConfig bridgeHelper;
    private Activity activity;
    private WebView webView;
    private JsBridgeListener listener;
    /**
     * Starts as "" rather than null.
     */
    private String currentUrl = "";
    private HashMap<String, String> extraParams = new HashMap<String, String>();
    private HashMap<String, String> extraMap = new HashMap<String, String>();
    private IWXAPI wxApi;
    private String currentUrl2 = null;
    private Handler workHandler = null;
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds one page session. sessionName is fixed at construction from the current time and is
     * embedded in every composed session string.
     */
    private final class JsSession {
        private ArrayList<String> sessionIds = new ArrayList<String>();
        private final String sessionKey = buildCacheDir();
        private int callCount = 0;
        private final String sessionName = "WVSession_" + System.currentTimeMillis();

        byte[] compressThumb(String path) {
            if (TextUtils.isEmpty(path))
                return null;
            ByteArrayOutputStream baos = null;
            Bitmap bitmap = null;
            try {
                File file = cacheImage(path);
                // Returns null when cacheImage yields no file, the file is missing, decoding
                // fails, or any exception is thrown.
                if (file != null && file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (null == bitmap) {
                        return null;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int limit = 96;
                    // 宽或高超过上限时缩放到 96x96
                    if (width > limit || height > limit) {
                        // Each axis is scaled on its own, so the aspect ratio is not kept. For
                        // example, 200x100 gives scales 0.48 and 0.96, and both come out at 96.
                        // Images no larger than 96 on either side keep their size.
                        float scaleWidth = ((float)limit) / width;
                        float scaleHeight = ((float)limit) / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        // The source bitmap is recycled only when a new scaled bitmap replaces it.
                        // The finally block recycles whichever one is left.
                        if (b != null) {
                            bitmap.recycle();
                            bitmap = b;
                        }
                    }
                    baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] arr = baos.toByteArray();
                    // The byte array is a copy, so the finally block can recycle the bitmap after
                    // this value has been taken.
                    return arr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
            }
            return null;
        }

        private void shareToWeixin(String title, String desc, String url, String thumb, final boolean toFriendGroup, final ShareUtil.ShareCallback cb) {
            FileLog.logInfo("BelnoNorJsApiBridge", "share2Weixin()");
            // Failure codes passed to cb are -1000 when WeChat is not installed, -1001 when its
            // API is too old, and -999 when sendReq returns false.
            if (!wxApi.isWXAppInstalled()) {
                if (cb != null) {
                    cb.onFailure(-1000);
                }
                ToastHelper.showToast("\u5fae\u4fe1\u672a\u5b89\u88c5");
                return;
            }
            int wxSupportApi = wxApi.getWXAppSupportAPI();
            // WeChat installs that report a supported API below this threshold get -1001, and no
            // request is built.
            if (wxSupportApi < 553779201) {
                if (cb != null) {
                    cb.onFailure(-1001);
                }
                return;
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // With no thumb path the message is sent without thumbData.
            if (!TextUtils.isEmpty(thumb)) {
                msg.thumbData = compressThumb(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag and the scene both come from toFriendGroup: timeline when it is
            // true, a single chat otherwise.
            req.transaction = (toFriendGroup ? "shareto_timeline" : "shareto_friend");
            req.message = msg;
            req.scene = toFriendGroup ? SendMessageToWX.Req.WXSceneTimeline
                                      : SendMessageToWX.Req.WXSceneSession;
            // onSuccess means only that sendReq handed the request to WeChat, not that the user
            // finished sharing.
            if (wxApi.sendReq(req)) {
                if (cb != null) {
                    cb.onSuccess();
                }
            } else {
                if (cb != null) {
                    cb.onFailure(-999);
                }
            }
        }

        /**
         * Drops the reply when there is no WebView to deliver it to.
         */
        private void dispatchCallback(String sessionId, int callbackId, Object ret) {
            if (webView == null) {
                return;
            }
            postCallback(sessionId, callbackId, ret);
        }

        private void postCallback(final String sessionId, final int callbackId, final Object ret) {
            if (webView == null) {
                return;
            }
            // Posted to the main looper because WebView methods must be called on the UI thread;
            // callers may be on workHandler's thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject retObj = new JSONObject();
                    try {
                        retObj.put("sessionId", String.valueOf(sessionId));
                        retObj.put("callbackId", String.valueOf(callbackId));
                        retObj.put("err_msg", "ok");
                        // ret is stringified, so a null ret arrives in the page as the string
                        // "null" and a number arrives as its decimal text.
                        retObj.put("ret", "" + ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // isAttachedToWindow() exists only from KITKAT on. Older devices skip the
                    // attached check and load the script whenever webView is non-null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // webView is checked again because it may have been cleared between post()
                        // and run().
                        if (webView != null && webView.isAttachedToWindow()) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (webView != null) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }

        private void broadcastEvent(final String eventName) {
            FileLog.logInfo("BelnoNorJsApiBridge", "doBroadcast()");
            if (webView == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject retObj = new JSONObject();
                    try {
                        // A null eventName is sent as the string "null".
                        retObj.put("eventName", "" + eventName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (webView != null) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }

        private boolean hasSession(String sessionId) {
            // A null or empty id is never treated as a known session.
            if (TextUtils.isEmpty(sessionId)) {
                return false;
            }
            return sessionIds.contains(sessionId);
        }

        private void callbackError(final String sessionId, final int callbackId, final String errMsg) {
            FileLog.logInfo("BelnoNorJsApiBridge", "doCallbackError()");
            if (webView == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject retObj = new JSONObject();
                    try {
                        // Every value is concatenated with "", so a null sessionId or errMsg
                        // appears as "null". Unlike postCallback, this reply has no "ret" field.
                        retObj.put("sessionId", "" + sessionId);
                        retObj.put("callbackId", "" + callbackId);
                        retObj.put("err_msg", "" + errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (webView != null) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        private String getStringArg(String sessionId, int callbackId, String method, String params,
                String name, boolean allowNull) {
            FileLog.logInfo("BelnoNorJsApiBridge", "checkStrArgNotNull()");
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return null;
            }
            JSONObject json;
            String value = null;
            try {
                json = new JSONObject(params);
                value = json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke " + method + ", parse arguments exception: " + e.getMessage());
                return null;
            }
            // A missing key already throws inside getString and is reported as a parse exception
            // above, so this covers only a null value.
            if (value == null) {
                callbackError(sessionId, callbackId, String.format("argument %s must not be null or empty", name));
                return null;
            } else if (!allowNull && "".equals(value)) {
                callbackError(sessionId, callbackId, String.format("argument %s must not be null or empty", name));
                return "";
            }
            return value;
        }

        private String buildSessionId(String funcName, String sessionId, int callbackId) {
            // Produces "func|seq|sessionName|sessionId|callbackId", for example
            // "loginQQ|3|WVSession_<millis>|abc|7". This joined string is what the broadcast
            // carries as "session". Splitting it back relies on none of the fields containing '|'.
            return funcName + "|" + nextSeq() + "|" + sessionName + "|" + sessionId + "|" + callbackId;
        }

        private int nextSeq() {
            synchronized (WebView.class) {
                // The counter runs from 1 to Integer.MAX_VALUE - 1 and never overflows. For
                // example, when callCount is MAX_VALUE - 2 this returns MAX_VALUE - 1, and the
                // next call resets it to 0 and returns 1. The lock is on WebView.class, so it is
                // shared by every session and by any other code that locks that class.
                if (callCount + 1 == Integer.MAX_VALUE) {
                    callCount = 0;
                }
                return ++callCount;
            }
        }

        private void postLogoutQQ(final String sessionId, final int callbackId, final String funcName, final String params) {
            // Logout, WX login key and the JSON call reject empty params before posting. The login
            // variants post anyway and parse whatever they get.
            if (TextUtils.isEmpty(params)) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            // workHandler starts as null and must be assigned before any post* method runs.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    logoutQQ(sessionId, callbackId, funcName, params);
                }
            });
        }

        private void logoutQQ(final String sessionId, final int callbackId, final String funcName, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_logoutQQ: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_logoutQQ: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_logoutQQ: params = " + params);
            String uin = null;
            try {
                JSONObject obj = new JSONObject(params);
                uin = obj.getString("uin");
            } catch (JSONException e) {
                FileLog.logError("BelnoNorJsApiBridge", "JSONException = " + e.getMessage());
            }
            // Both a JSON error and an empty uin end up here and produce the same "uin must be
            // set" error.
            if (TextUtils.isEmpty(uin)) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", argument uin must be set");
                return;
            }
            Intent intent = new Intent("com.tencent.belnonor.action.LOGOUT_QQ");
            restrictToApp(intent);
            intent.putExtra("session", buildSessionId("logoutQQ", sessionId, callbackId));
            intent.putExtra("uin", uin);
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            // Only a broadcast that throws produces a reply here, with -1. On success nothing is
            // sent back to the page from this method.
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "ret == 0");
            }
        }

        private void postLoginQQ(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginQQ2(sessionId, callbackId, params);
                }
            });
        }

        private void loginQQ2(final String sessionId, final int callbackId, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: params = " + params);
            String uin = null;
            String loginFrom = null;
            boolean asMainCount = false;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject obj = new JSONObject(params);
                    // The keys are read in order, and the first missing one throws. So if "uin" is
                    // absent, login_from and as_main_account keep their defaults.
                    uin = obj.getString("uin");
                    loginFrom = obj.getString("login_from");
                    asMainCount = obj.getBoolean("as_main_account");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: uin = " + uin);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: asMainCount = " + asMainCount);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: loginFrom = " + loginFrom);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN_QQ");
            restrictToApp(intent);
            intent.putExtra("session", buildSessionId("loginQQ", sessionId, callbackId));
            // The uin extra is added only when the page supplied a non-empty one.
            if (!TextUtils.isEmpty(uin)) {
                intent.putExtra("uin", uin);
            }
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "loginQQ() ret == 0");
            }
        }

        private void postLoginByPhone(final String sessionId, final int callbackId) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginByPhone(sessionId, callbackId);
                }
            });
        }

        private void loginByPhone(final String sessionId, final int callbackId) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: callbackId = " + callbackId);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN_PHONE");
            restrictToApp(intent);
            String mixSessionId = buildSessionId("loginByPhone", sessionId, callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: mixSessionId = " + mixSessionId);
            intent.putExtra("session", mixSessionId);
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                FileLog.logError("BelnoNorJsApiBridge", "_loginByPhone: ret != 0");
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: ret == 0");
            }
        }

        private void postLoginWX(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginWX(sessionId, callbackId, params);
                }
            });
        }

        private void loginWX(final String sessionId, final int callbackId, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: params = " + params);
            String uin = null;
            boolean asMainCount = false;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject obj = new JSONObject(params);
                    uin = obj.getString("uin");
                    asMainCount = obj.getBoolean("as_main_account");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: asMainAccount = " + asMainCount);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN_WX");
            restrictToApp(intent);
            String mixSessionId = buildSessionId("loginWX", sessionId, callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: mixSessionId = " + mixSessionId);
            intent.putExtra("session", mixSessionId);
            // as_main_account and force_relogin are always sent as false, whatever the page
            // passed.
            intent.putExtra("as_main_account", false);
            if (!TextUtils.isEmpty(uin)) {
                intent.putExtra("uin", uin);
            }
            intent.putExtra("force_relogin", false);
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: ret == 0");
            }
        }

        private void postLogin(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    login2(sessionId, callbackId, params);
                }
            });
        }

        private void login2(final String sessionId, final int callbackId, final String params) {
            String uin = "";
            // If params is empty or login_type cannot be read, loginType stays 0 and that value
            // goes through the mapping below. The keys are read in order, so a missing "uin" stops
            // parsing before login_type is read.
            int loginType = 0;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject obj = new JSONObject(params);
                    uin = obj.getString("uin");
                    loginType = obj.getInt("login_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_login: uin = " + uin);
            FileLog.logInfo("BelnoNorJsApiBridge", "_login: loginType = " + loginType);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN");
            restrictToApp(intent);
            // Maps the page's login_type to a LoginExtra value. QQ_ONLY and QQ_SECRET give 10,
            // WX_ONLY gives 7, anything from PHONE to PHONE_MIX gives 2, and every other value
            // gives -1. The phone range check depends on the order of those toValue() numbers.
            if (loginType == ContactSourceType.QQ_ONLY.toValue()
                    || loginType == ContactSourceType.QQ_SECRET.toValue()) {
                intent.putExtra(LoginExtra.class.getSimpleName(), 10);
            } else if (loginType == ContactSourceType.WX_ONLY.toValue()) {
                intent.putExtra(LoginExtra.class.getSimpleName(), 7);
            } else if (loginType >= ContactSourceType.PHONE.toValue()
                    && loginType <= ContactSourceType.PHONE_MIX.toValue()) {
                intent.putExtra(LoginExtra.class.getSimpleName(), 2);
            } else {
                intent.putExtra(LoginExtra.class.getSimpleName(), -1);
            }
            intent.putExtra("session", buildSessionId("login", sessionId, callbackId));
            // Never puts a null uin into the intent. Without params it sends "".
            intent.putExtra("uin", StringUtil.nullToEmpty(uin));
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "login() ret == 0");
            }
        }

        private void postWxLoginKey(final String sessionId, final int callbackId, final String params) {
            if (TextUtils.isEmpty(params)) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    getWxLoginKey(sessionId, callbackId, params);
                }
            });
        }

        private void getWxLoginKey(final String sessionId, final int callbackId, final String params) {
            String uin = null;
            try {
                JSONObject obj = new JSONObject(params);
                uin = obj.getString("uin");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_getWxLoginKey: uin = " + uin);
            int ret = 0;
            try {
                Intent intent = new Intent("com.tencent.belnonor.action.GET_WX_LOGIN_KEY");
                restrictToApp(intent);
                intent.putExtra("session", buildSessionId("getWXLoginKey", sessionId, callbackId));
                intent.putExtra("uin", uin);
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getQQLoginKey() ret == 0");
            }
        }

        private void postJsonCall(final String sessionId, final int callbackId, final String method, final String params) {
            if (TextUtils.isEmpty(params)) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetQQLoginKey(sessionId, callbackId, method, params);
                }
            });
        }
    }
}
