package com.tencent.belnonor.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import app.AppContext;
import app.config.sync.ConfigEntry;
import app.configfile.parse.ConfigParserManager;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.config.intercept.HostInterceptionConfig;
import app.jump2.JumpTarget;
import app.pridano.SoftwareUtils;
import app.ui.util.WeChatShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.belnonor.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges JavaScript calls from pages in a WebView to native features. Access is gated per host by
 * checkPermission2.
 */
public final class BelnoNorJsApiBridge {

    HostInterceptionConfig bridgeHelper;
    private Activity activity;
    private JsSession session;
    private CompatibleJsApiBridge compatBridge;
    private String currentUrl = "";
    private HashMap<String, String> extraParams = new HashMap<String, String>();
    private HashMap<String, String> extraMap = new HashMap<String, String>();

    private String currentUrl2 = null;
    private String fallbackUrl = null;
    private String accountType = null;

    private boolean isFinished = false;

    private Handler workHandler = null; // non-ui thread handler
    private Handler mainHandler = new Handler(Looper.getMainLooper()); // ui thread handler

    private HandlerThread workerThread = null;
    private ShareUtil shareHelper = null;
    private List<SyncSelection> plugins = null;
    private HashMap<String, Integer> callbackTypes = null;
    private WebView webView;
    private JsBridgeListener listener;
    private IWXAPI wxApi;

    public interface JsBridgeListener {
        void onCloseWeb();

        void onShareResult(int result);

        void onSetTitle(String title);

        void onSetRightTopBtnShowable(boolean showable);

        void onGoBack();

        void onDownloadStateChanged(int state);

        void onLoginFinished();

        void onLogoutFinished();

        void onPageReload();
    }

    // Dispatches JavaScript API calls and results coming back from outside for one web session.
    private final class JsSession {

        private ArrayList<String> sessionIds = new ArrayList<String>();
        /**
         * The creation time in milliseconds makes names differ only between sessions created in
         * different milliseconds.
         */
        private final String sessionName = "WVSession_" + System.currentTimeMillis();
        private final String sessionKey = buildCacheDir();

        private int callCount = 0;

        private void getPkgVersionName(final String sessionId, final int funcId, final String callbackId,
                                       final String params) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = getStringArg(sessionId, funcId, callbackId, params, "pkgName", false);
                    // An empty or missing name sends no callback from this method.
                    if (!TextUtils.isEmpty(pkgName)) {
                        dispatchCallback(sessionId, funcId, DeviceInfoFacade.getDeviceIdFor(pkgName));
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        private void getPkgVersionCode(final String sessionId, final int funcId, final String callbackId,
                                       final String params) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = getStringArg(sessionId, funcId, callbackId, params, "pkgName", false);
                    // An empty or missing name sends no callback from this method.
                    if (!TextUtils.isEmpty(pkgName)) {
                        dispatchCallback(sessionId, funcId, DeviceInfoFacade.getStatusCodeFor(pkgName));
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        private void isPkgOfficial(final String sessionId, final int funcId, final String callbackId,
                                   final String params) {

            // params is checked before posting, so a null fails at once on the caller's thread
            // rather than on the worker.
            if (params == null) {
                callbackError(sessionId, funcId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = null;

                    String certMd5 = null;
                    try {
                        // getString throws when either key is missing, and that is reported as a
                        // parse error. Present but empty values are caught by the check below.
                        JSONObject jsonObj = new JSONObject(params);
                        pkgName = jsonObj.getString("pkgName");
                        certMd5 = jsonObj.getString("certMd5");
                    } catch (JSONException e1) {
                        callbackError(sessionId, funcId, "invoke " + callbackId
                                + ", parse arguments exception: " + e1.getMessage());
                        return;
                    }


                    FileLog.logInfo("BelnoNorJsApiBridge", "isPkgOfficial: pkgName = " + pkgName);
                    FileLog.logInfo("BelnoNorJsApiBridge", "isPkgOfficial: certMd5 = " + certMd5);

                    if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(certMd5)) {
                        callbackError(sessionId, funcId, "pkgName and certMd5 must not be null or empty");
                    } else {
                        dispatchCallback(sessionId, funcId, DeviceInfoFacade.matches(pkgName, certMd5));
                    }
                }
            });

        }

        private void isPkgInstalled(final String sessionId, final int funcId, final String callbackId,
                                    final String params) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = getStringArg(sessionId, funcId, callbackId, params, "pkgName", false);
                    FileLog.logInfo("BelnoNorJsApiBridge", "BelnoNorJsApiBridge pkgName = " + pkgName);

                    // An empty or missing name sends no callback from this method.
                    if (!TextUtils.isEmpty(pkgName)) {
                        dispatchCallback(sessionId, funcId,
                                SoftwareUtils.isPackageInstalled(AppContext.context, pkgName));
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        private void jumpToNative2(final String sessionId, final int funcId, final String callbackId,
                                   final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "jumpToNative() callbackId : funcName = " + funcId + " : " + callbackId);

            if (params == null) {
                callbackError(sessionId, funcId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    jumpToModule(sessionId, funcId, callbackId, params);
                }
            });
        }

        /**
         * Runs on the worker thread. "module" is required. "params" and "action" are optional and
         * become null when missing.
         */
        private void jumpToModule(String sessionId, int funcId, String callbackId, String params) {
            String module = null;
            String param1 = null;
            String action = null;

            try {
                JSONObject jsonObj = new JSONObject(params);
                module = jsonObj.getString("module");
                FileLog.logInfo("BelnoNorJsApiBridge", "module = " + module);

                try {
                    param1 = jsonObj.getString("params");
                } catch (JSONException e2) {
                    param1 = null;
                    e2.printStackTrace();
                }
                FileLog.logInfo("BelnoNorJsApiBridge", "param = " + param1);

                try {
                    action = jsonObj.getString("action");
                } catch (JSONException e2) {
                    action = null;
                    e2.printStackTrace();
                }
                FileLog.logInfo("BelnoNorJsApiBridge", "action = " + action);

            } catch (JSONException e1) {
                callbackError(sessionId, funcId, "invoke " + callbackId
                        + ", parse arguments exception: " + e1.getMessage());
                return;
            }

            if (!TextUtils.isEmpty(module)) {
                JumpRouter.jumpToModel(module, param1, action, "");
            } else {
                callbackError(sessionId, funcId, "module must not be null or empty");
            }
        }

        /**
         * Empty params returns without any callback, so the page gets no answer.
         */
        private void gotoWxWebView(final String sessionId, final int funcId, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_gotoWxWebView: params = " + params);
            if (TextUtils.isEmpty(params)) {
                return;
            }

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    doGotoWxWebView(sessionId, funcId, params);
                }
            });
        }

        private void doGotoWxWebView(String sessionId, int funcId, String params) {
            String wxUrl = null;
            boolean finishSelf = false;
            try {
                JSONObject jsonObj = new JSONObject(params);
                wxUrl = jsonObj.getString("url");
                FileLog.logInfo("BelnoNorJsApiBridge", "_doGotoWxWebView: wxUrl = " + wxUrl);
                // getBoolean throws when "finishSelf" is missing. wxUrl is already set by then, so
                // the jump still happens.
                finishSelf = jsonObj.getBoolean("finishSelf");
                FileLog.logInfo("BelnoNorJsApiBridge", "_doGotoWxWebView: finishSelf = " + finishSelf);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(wxUrl)) {
                callbackError(sessionId, funcId, "check_arg:params is null");
                return;
            }

            jumpToWxWebView(wxUrl);

            FileLog.logInfo("BelnoNorJsApiBridge", "gotoWxWebView ret ok");
            // Success is reported as 0 once the jump has been started.
            dispatchCallback(sessionId, funcId, 0);
        }

        private void jumpToWxWebView(String wxUrl) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_jumpToWxWebView: wxUrl = " + wxUrl);
            if (TextUtils.isEmpty(wxUrl)) {
                JumpTarget.openMainPage();
            } else {
                WeChatShare.openWebview(wxUrl);
            }
        }

        private void getMineBuildNo2(final String sessionId, final int funcId, final String callbackId,
                                     final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "getMineBuildNo() callbackId : funcName = " + funcId + " : " + callbackId + " : "
                    + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId, DeviceInfoFacade.getVersionCode());
                }
            });
        }

        private void getMineVersionName2(final String sessionId, final int funcId, final String callbackId,
                                         final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "getMineVersionName() callbackId : funcName = " + funcId + " : " + callbackId + " : "
                    + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId,
                            DeviceInfoFacade.getDeviceIdFromContext(getContext()));
                }
            });
        }

        private void getMineVersionCode2(final String sessionId, final int funcId, final String callbackId,
                                         final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "getMineVersionCode() funcName : params = " + callbackId + " : " + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId,
                            DeviceInfoFacade.getStatusCodeFromContext(getContext()));
                }
            });
        }

        private void isBelnoNorOfficial2(final String sessionId, final int funcId, final String callbackId,
                                      final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "isBelnoNorOfficial() funcName : params = " + callbackId + " : " + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId, isOfficial());
                }

                private boolean isOfficial() {
                    // The result of the app's signature check is sent as the callback value.
                    return TccTeaEncryptDecrypt.checkSignature(AppContext.context);
                }
            });
        }

        /**
         * Decides whether the page at currentUrl2 may call eventName. When isFunc is false or
         * eventName is null, only the host match is checked. Any exception ends in false,
         * including the null host that Uri.getHost returns for a URL without one.
         */
        private boolean checkPermission2(String eventName, boolean isFunc) {
            FileLog.logInfo("BelnoNorJsApiBridge", "checkPermission() eventName : isFunc = " + eventName + " : " + isFunc);


            // 不存在H5页面发起的请求,默认拒绝操作
            if (currentUrl2 == null) {
                return false;
            }

            // Non-network pages, such as file or data URLs, are never matched against the host
            // list. ConfigFacade.isFlagE() alone decides for them.
            if (!URLUtil.isNetworkUrl(currentUrl2)) {
                if (ConfigFacade.isFlagE()) {
                    return true;
                } else {
                    return false;
                }
            }

            // Both tables are built once, lazily, and shared. The class lock stops two sessions
            // from building them at the same time, and it also guards the reads below.
            synchronized (JsSession.class) {
                if (plugins == null) {
                    plugins = loadPermControl2();
                }

                if (callbackTypes == null) {
                    callbackTypes = loadJsApiMap2();
                }
            }

            try {
                // 当host在服务端下发的白名单中时才有权限操作
                Uri uri = Uri.parse(currentUrl2);
                String host = uri.getHost();

                SyncSelection tempSel = null;

                synchronized (JsSession.class) {
                    // The first entry whose label matches wins, so list order matters when several
                    // labels cover the same host.
                    for (SyncSelection sel : plugins) {
                        if (isHostInDomain(host, sel.label)) {
                            tempSel = sel;
                            break;
                        }
                    }
                }

                if (tempSel == null) {
                    return false;
                }

                if (!isFunc || eventName == null) {
                    return true;
                }

                // A name that is missing from the id map is checked as id 0.
                int intEventName = 0;
                synchronized (JsSession.class) {
                    if (callbackTypes != null) {
                        Object objEvent = callbackTypes.get(eventName);
                        if (objEvent != null) {
                            intEventName = (Integer) objEvent;
                        }
                    }
                }

                // A non-empty selectedIds acts as an allow list and takes priority. Otherwise a
                // non-empty excludedIds acts as a deny list. With both empty, every function is
                // allowed for that host.
                if (tempSel.selectedIds.size() > 0) {
                    return tempSel.selectedIds.contains(intEventName) ? true : false;
                } else if (tempSel.excludedIds.size() > 0) {
                    return tempSel.excludedIds.contains(intEventName) ? false : true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * A label "qq.com" matches "qq.com" and "a.qq.com" but not "myqq.com". A label ".qq.com"
         * matches "a.qq.com" but not "qq.com" itself. An empty label matches any host, and a null
         * host throws here.
         */
        private boolean isHostInDomain(String host, String label) {
            if (label.isEmpty() || label.startsWith(".")) {
                return host.endsWith(label);
            }
            return host.equals(label) || host.endsWith("." + label);
        }

        /**
         * Maps JS API names to the numeric ids held in the permission entries' id lists. Changing
         * a number changes which pages may call that function.
         */
        private HashMap<String, Integer> loadJsApiMap2() {
            FileLog.logInfo("BelnoNorJsApiBridge", "loadJsApiMap()");

            HashMap<String, Integer> map = new HashMap<String, Integer>(39);
            map.put("appKey", 3);
            map.put("platform", 4);
            map.put("apiVersion", 5);
            map.put("isTcsWebview", 6);
            map.put("checkPermission", 7);
            map.put("isQQSecureInstalled", 100);
            map.put("isQQSecureOfficial", 101);
            map.put("getQQSecureVersionCode", 102);
            map.put("getQQSecureVersionName", 103);
            map.put("getQQSecureBuildNo", 104);
            map.put("shareTimeline", 300);
            map.put("sendAppMessage", 301);
            map.put("share2App", 302);
            map.put("gotoQQSecure", 400);
            map.put("setTitle", 500);
            map.put("setRightTopBtnShowable", 501);
            map.put("getCurrentLocation", 600);
            map.put("getQQLoginState", 700);
            map.put("getWXLoginState", 705);
            map.put("getWXLoginKey", 706);
            map.put("getAccountFace", 709);
            map.put("getQQLoginKey", 701);
            map.put("loginQQ", 702);
            map.put("loginWX", 704);
            map.put("loginByPhone", 707);
            map.put("logoutQQ", 703);
            map.put("isPkgInstalled", 800);
            map.put("isPkgOfficial", 801);
            map.put("getPkgVersionCode", 802);
            map.put("getPkgVersionName", 803);
            map.put("getInfo", 1200);
            map.put("launch3rdApp", 1300);


            map.put("login", 710);
            map.put("getMainAccountInfo", 708);
            map.put("download", 504);

            map.put("gotoWXWebView", 402);

            map.put("getActToken", 3550);
            map.put("getNetworkType", 1201);
            map.put("getLocalContactCount", 1703);
            map.put("getAppList", 804);
            map.put("doBelnoNorSource", 3551);
            map.put("getVipInfo", 3552);
            map.put("openVip", 3553);
            map.put("getStatusBarHeight", 3554);
            map.put("searchNums", 3555);

            map.put("writeSp", 3556);
            map.put("getSp", 3557);

            map.put("goBackOrQuitWeb", 3558);
            map.put("closeweb", 3559);

            return map;
        }

        /**
         * Hosts allowed to use the bridge come from the software config. The fallback is used only
         * when the config yields no entries.
         */
        private List<SyncSelection> loadPermControl2() {
            FileLog.logInfo("BelnoNorJsApiBridge", "loadPermControl()");

            List<SyncSelection> tempList = new ArrayList<SyncSelection>();

            ConfigEntry softConfig = ConfigParserManager.getSoftwareConfig();
            if (softConfig != null) {
                tempList.addAll(softConfig.entries);
            }

            // tencent domain is granted by default
            if (tempList.isEmpty()) {
                SyncSelection selection = new SyncSelection();
                // Only the label is set. Because of the leading dot it covers subdomains of qq.com
                // but not qq.com itself.
                selection.label = ".qq.com";
                tempList.add(selection);
            }

            return tempList;
        }

        /**
         * Delivers results of native actions back to the page, either as a callback keyed by
         * session and callback id or as a download broadcast event.
         */
        private void handleOutsideCallback(Intent data) {
            // Without a WebView there is nothing to deliver to, so the intent is dropped before
            // any parsing.
            if (webView == null) {
                return;
            }

            String action = data.getAction();
            FileLog.logInfo("BelnoNorJsApiBridge", "handleOutsideCallback: action = " + action);

            // Only these result actions are accepted. Any other action is logged and ignored.
            if (!"com.tencent.belnonor.action.GET_QQ_LOGIN_STATE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_QQ_LOGIN_KEY_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_WX_LOGIN_KEY_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_QQ_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGOUT_QQ_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_WX_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_PHONE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_ACCOUNT_FACE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_GUID_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.DOWNLOAD_CALLBACK".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_ACT_TOKEN_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.WX_MINNIAPP_TOKEN_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.DO_BELNONOR_SOURCE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.ACTION_GET_NETWORK_TYPE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.ACTION_GET_APP_LIST_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.DOWNLOAD_IMAGE_RESULT".equals(action)
                    && !"com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO_RESULT".equals(action)
                    && !"com.tencent.belnonor.ACTION_GET_VIP_INFO_RESULT".equals(action)
                    && !"com.tencent.belnonor.ACTION_OPEN_VIP_RESULT".equals(action)
                    && !"com.tencent.belnonor.ACTION_SEARCH_NUMS_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW_RESULT".equals(action)) {
                FileLog.logError("BelnoNorJsApiBridge", "What the fuck, it is illegal");
                return;
            }


            // Download progress is not tied to a callback id. It goes to the page as a broadcast
            // "downloadChange" event, with state and progress as strings. Missing extras give
            // state -1 and progress 0.
            if ("com.tencent.belnonor.action.DOWNLOAD_CALLBACK".equals(action)) {
                float progress = data.getFloatExtra("progress", 0);
                int state = data.getIntExtra("state", -1);

                final JSONObject jsonObj = new JSONObject();

                try {

                    FileLog.logInfo("webviewdownload", state + ":" + progress);

                    jsonObj.put("eventName", "downloadChange");
                    jsonObj.put("state", state + "");
                    jsonObj.put("progress", progress + "");


                    if (webView != null) {
                        // WebView must be used on the UI thread. webView is read again inside the
                        // runnable because it may become null before the post runs.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    try {
                                        webView.loadUrl(String.format(
                                                "javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                                jsonObj.toString()));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // The parcelable is an app class, so the extras class loader must be set before
            // getParcelableExtra, or unmarshalling cannot resolve it.
            data.setExtrasClassLoader(JSCallbackResultObject.class.getClassLoader());
            JSCallbackResultObject callbackObj = data.getParcelableExtra("OBJECT");
            FileLog.logInfo("BelnoNorJsApiBridge", "handleOutsideCallback: param = " + callbackObj);
            if (callbackObj == null) {
                return;
            }
            String mixSessionId = callbackObj.openId;
            FileLog.logInfo("BelnoNorJsApiBridge", "handleOutsideCallback: mixSessionId = " + mixSessionId);
            if (TextUtils.isEmpty(mixSessionId)) {
                FileLog.logError("BelnoNorJsApiBridge", "mixSessionId == null");
                return;
            }
            // openId carries five "|"-separated parts: the API name, two parts not read here, the
            // session id and the callback id. For "getQQLoginState|a|b|s1|c7", url is
            // "getQQLoginState", sessionId is "s1" and callbackId is "c7". split drops trailing
            // empty parts, so an empty callback id gives fewer than five parts and the result is
            // rejected.
            String splits[] = mixSessionId.split("\\|");
            if (splits.length != 5) {
                FileLog.logError("BelnoNorJsApiBridge", "mixSessionId illegal");
                return;
            }
            String url = splits[0];
            String sessionId = splits[3];
            String callbackId = splits[4];

            // These defaults (err_msg "ok", ret 0) are sent unchanged when the name matches no
            // branch below. Handlers only overwrite the fields they set.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("sessionId", sessionId);
                jsonObj.put("callbackId", callbackId);
                jsonObj.put("err_msg", "ok");
                jsonObj.put("ret", 0);
                jsonObj.put("we_recycle_login_key", callbackObj.errorMsg);
                jsonObj.put("appList", callbackObj.itemList);
                jsonObj.put("localId", callbackObj.message);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

            if ("getQQLoginState".equals(url)) {

                handleGetQQLoginState(callbackObj, jsonObj);

            } else if ("getWXLoginState".equals(url)) {

                handleGetWxLoginState(callbackObj, jsonObj);

            } else if ("getQQLoginKey".equals(url)) {

                handleGetXxxLoginKey(callbackObj, jsonObj);

            } else if ("getWXLoginKey".equals(url)) {

                handleGetWxLoginKey(callbackObj, jsonObj);

            } else if ("loginQQ".equals(url)) {

                handleLoginQQResult(callbackObj, jsonObj);

            } else if ("loginWX".equals(url)) {

                handleLoginWXResult(callbackObj, jsonObj);

            } else if ("loginByPhone".equals(url)) {

                handleLoginByPhoneResult(callbackObj, jsonObj);

            } else if ("getAccountFace".equals(url)) {

                handleGetAccountFace(callbackObj, jsonObj);

            } else if ("logoutQQ".equals(url)) {

                handleLogoutQQResult(callbackObj, jsonObj);

            } else if ("getInfo".equals(url)) {

                handleUinResult(callbackObj, jsonObj);

            } else if ("login".equals(url)) {

                handleLoginResult(callbackObj, jsonObj);

            } else if ("getActToken".equals(url)) {

                handleGetActToken(callbackObj, jsonObj);

            } else if ("getMainAccountInfo".equals(url)) {

                handleAccountState(callbackObj, jsonObj);

            } else if ("getNetworkType".equals(url)) {

                handleGetNetworkType(callbackObj, jsonObj);

            } else if ("getAppList".equals(url)) {

                handleGetAppList(callbackObj, jsonObj);

            } else if ("downloadImage".equals(url)) {

                handleDownloadImage(callbackObj, jsonObj);

            } else if ("doBelnoNorSource".equals(url)) {

                handleDoBelnoNorSource(callbackObj, jsonObj);

            } else if ("checkDownloadState".equals(url)) {
                handleCheckDownloadState(callbackObj, jsonObj);
            } else if ("getWxMiniAppToken".equals(url)) { //小程序返回token
                handleWxAppToken(callbackObj, jsonObj);
            } else if ("getVipInfo".equals(url)) {//get vip info
                handleVipStatus(callbackObj, jsonObj);
            } else if ("openVip".equals(url)) {//open vip
                handleVipExpireTime(callbackObj, jsonObj);
            } else if ("searchNums".equals(url)) {//搜索结果
                handleSearchNums(callbackObj, jsonObj);
            }
            // The result is sent after the branch in every case, even when a handler threw partway
            // and left some fields at their defaults.
            sendCallbackToJs(jsonObj);
        }


        /**
         * Each entry in failedIds must be a JSON object string. One bad entry throws, so "nums" is
         * left out while err_msg stays "ok".
         */
        private void handleSearchNums(JSCallbackResultObject cro, JSONObject jsonObj) {
            try {
                ArrayList<String> list = cro.failedIds;
                JSONArray jsonarray = new JSONArray();
                if (list != null) {
                    for (String s : list) {
                        jsonarray.put(new JSONObject(s));
                    }
                }
                jsonObj.put("nums", jsonarray);
                jsonObj.put("err_msg", "ok");

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        //转义JS字符串中的特殊字符
        public String escapeJsString(String str) {
            // Removes backslashes and turns both ' and " into U+FF07, so the value cannot end a
            // quoted JS literal. For example, a'b"c becomes a, U+FF07, b, U+FF07, c.
            return str.replaceAll("\\\\", "")
                    .replaceAll(
                            "'",
                            "\uff07")
                    .replaceAll(
                            "\"",
                            "\uff07");
        }


        private void handleCheckDownloadState(JSCallbackResultObject cro, JSONObject jsonObj) {
            try {
                jsonObj.put("state", cro.resultCode);
                jsonObj.put("progress", cro.progress);
                // A null refreshToken is sent as an empty package name.
                jsonObj.put("packagename", StringUtil.nullToEmpty(cro.refreshToken));
                FileLog.logInfo("yybfuli", cro.resultCode + ":" + cro.progress + ":" + cro.refreshToken);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void handleGetAppList(JSCallbackResultObject cro, JSONObject jsonObj) {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleGetAppList");

            try {
                jsonObj.put("appList", cro.itemList);
                jsonObj.put("ret", cro.resultType);
                jsonObj.put("err_msg", "ok");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleDownloadImage(JSCallbackResultObject cro, JSONObject jsonObj) {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleDownloadImage");
            try {
                jsonObj.put("localId", cro.message);
                jsonObj.put("ret", cro.resultType);
                jsonObj.put("err_msg", "ok");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
