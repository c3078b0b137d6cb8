package com.tencent.belnonor.common.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.flutter.service.share.ShareWebPageDialog;
import com.tencent.wscl.wslib.platform.DeviceIdUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import executor.BackgroundExecutor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jsapi.JsApiDelegate;
import net.velmetor.LocateListener;
import net.velmetor.NetworkLocateManager;
import app.pridano.SoftwareUtils;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;
import app.tinker.manager.VersionHelper;
import app.ui.util.WeChatShare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview javascript接口扩展
 * 
 */
public final class BelnoNorJsApiBridge {

    public interface JsBridgeListener {

        void onTitleChanged(String title);

        void onFinish();

        void onBack();

        void onErrorCode(int errorCode);

        void onProgressChanged2(int percent);

        void onBackPressed();

        void onCancel();

        void onVisibilityChanged(boolean showable);

        void onStart();
    }

    JsApiDelegate jsApiDelegate;
    private JsSession jsSession;
    private String currentUrl = "";
    private HashMap<String, String> extraParams = new HashMap<>();
    private HashMap<String, String> extraMap = new HashMap<>();
    private String currentUrl2 = null;
    private WebView webView;
    private HandlerThread workerThread = null;
    private Handler workHandler = null;
    private WebViewEx.FileChooserListener webViewCallback;
    private ShareUtil shareHelper = null;
    private List<SyncSelection> plugins = null;
    private HashMap<String, Integer> callbackTypes = null;
    private JsBridgeListener listener;
    private IWXAPI wxApi;
    private CompatibleJsApiBridge compatBridge;

    private final class JsSession {
        private ArrayList<String> sessionIds = new ArrayList<String>();
        private final String sessionKey = buildCacheDir();
        private int callCount = 0;
        private final String sessionName = "WVSession_" + System.currentTimeMillis();

        private void launch3rdApp(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (TextUtils.isEmpty(params)) {

                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    launch3rdAppNow(sessionId, callbackId, funcName, params);
                }

            });

        }

        private void launch3rdAppNow(String sessionId, int callbackId, String funcName, String params) {
            try {
                JSONObject paramObj = new JSONObject(params);
                String pkgName = null;
                String signature = null;
                String activity = null;
                String param = null;
                String action = null;
                String url = null;

                try {
                    pkgName = getJsonString(paramObj, "pkgName");
                    signature = getJsonString(paramObj, "signature");
                    activity = getJsonString(paramObj, "activity");
                    param = getJsonString(paramObj, "param");
                    action = getJsonString(paramObj, "action");
                    url = getJsonString(paramObj, "url");
                } catch (Exception ex) {
                    FileLog.logError("BelnoNorJsApiBridge", "_launch3rdApp crash = " + ex.getMessage());
                }

                if (!TextUtils.isEmpty(action)) {
                    startIntentAction(url, action, params);
                } else {
                    if (TextUtils.isEmpty(pkgName)) {
                        callbackError(sessionId, callbackId, "bad argument, action or pkgName must be set");
                        return;
                    }

                    if (!SoftwareUtils.isPackageInstalled(getContext(), pkgName)) {
                        callbackError(sessionId, callbackId, "app not installed!");
                        return;
                    }

                    if (!TextUtils.isEmpty(signature)) {
                        if (!DeviceInfoFacade.matches(pkgName, signature)) {
                            callbackError(sessionId, callbackId, "signature not match!");
                            return;
                        }
                    }

                    Intent intent;
                    if (!TextUtils.isEmpty(activity)) {
                        intent = new Intent();
                        intent.setClassName(pkgName, activity);
                    } else {
                        intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                        if (intent == null) {
                            callbackError(sessionId, callbackId, "app launch intent not found!");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(param)) {
                        intent.putExtra("param", param);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    launchIntent(intent);
                }

                dispatchCallback(sessionId, callbackId, 0);
            } catch (JSONException e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            } catch (Throwable e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", exception: " + e.getMessage());
            }
        }

        private void startIntentAction(String url, String action, String params) {
            Intent intent;
            if (!TextUtils.isEmpty(url)) {
                intent = new Intent(action, Uri.parse(url));
            } else {
                intent = new Intent(action);
            }

            if (!TextUtils.isEmpty(params)) {
                intent.putExtra("params", params);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent(intent);
        }

        private void shareWebPage(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    shareWebPageNow(sessionId, callbackId, funcName, params);
                }
            });
        }

        private void shareWebPageNow(final String sessionId, final int callbackId, String funcName, String params) {
            String pkgName;
            String imgUrl;
            String link;
            int type;
            try {
                JSONObject json = new JSONObject(params);
                String descr = json.getString("desc");
                JSONArray appNames = null;
                List<String> appNameList = null;
                try {
                    appNames = json.getJSONArray("appNames");
                    if (appNames != null && appNames.length() > 0) {
                        appNameList = new ArrayList<>();
                        for (int i = 0; i < appNames.length(); i++) {
                            String eachName = appNames.getString(i);
                            appNameList.add(eachName);
                        }
                    }
                } catch (JSONException e) {
                    // appNames is optional
                }
                String title = "";
                try {
                    title = json.getString("title");
                } catch (JSONException e) {
                }
                if (title == null) {
                    title = "";
                }
                pkgName = "";
                try {
                    pkgName = json.getString("pkg_name");
                } catch (JSONException ex) {
                }
                imgUrl = "";
                try {
                    imgUrl = json.getString("img_url");
                } catch (JSONException ex) {
                }
                link = "";
                try {
                    link = json.getString("link");
                } catch (JSONException ex) {
                }
                type = 0;
                try {
                    type = json.getInt("type");
                } catch (JSONException ex) {
                }
                if (TextUtils.isEmpty(link)) {
                    link = currentUrl2;
                }

                String shareLink = link;
                ShareUtil.ShareCallback shareCallback = new ShareUtil.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        dispatchCallback(sessionId, callbackId, 0);
                    }

                    @Override
                    public void onFailure(int retcode) {
                        dispatchCallback(sessionId, callbackId, retcode);
                    }
                };

                if (!WechatMiniProgramJump.isWxAppInstalled()) {
                    ToastHelper.showToast("微信未安装");
                    callbackError(sessionId, callbackId, "wechat is not installed");
                }
                if (!CollectionUtils.isCollectionEmpty(appNameList)) {
                    // 1: WeChat chat, 3: WeChat moments
                    List<Integer> shareDestAppList = new ArrayList<>();
                    for (String eachPkgName : appNameList) {
                        if ("wechat_contact".equals(eachPkgName)) {
                            shareDestAppList.add(1);
                        } else if ("wechat_moment".equals(eachPkgName)) {
                            shareDestAppList.add(3);
                        }
                    }
                    String finalTitle = title;
                    String finalLink = link;
                    String finalImgUrl = imgUrl;
                    ShareWebPageDialog mShareDialog = new ShareWebPageDialog(getContext(), new ShareWebPageDialog.OnShareClickListener() {
                        @Override
                        public void onClick(int targetType) {
                            FileLog.logInfo("BelnoNorJsApiBridge", "onClick " + targetType);
                            switch (targetType) {
                                case 1:
                                    WeChatShare.shareWebpageAsync(false, finalTitle, descr, finalImgUrl, finalLink, null);
                                    break;
                                case 3:
                                    WeChatShare.shareWebpageAsync(true, finalTitle, descr, finalImgUrl, finalLink, null);
                                    break;
                                default:
                                    break;

                            }
                        }
                    }, shareDestAppList);


                    mShareDialog.show();
                } else if (pkgName.equals("com.tencent.mm")) {
                    shareFilesToWechat(type, title, descr, shareLink, imgUrl, shareCallback);
                } else {
                    shareFileToWechat(title, descr, imgUrl, pkgName, shareCallback);
                }
            } catch (JSONException e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            }
        }

        /***
         * 分享到指定类型app
         * @param title
         * @param description
         * @param imageUrl
         * @param packageName
         * @param shareCallback
         */
        private void shareFileToWechat(String title, String description, String imageUrl, String packageName, final ShareUtil.ShareCallback shareCallback) {
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    File imageFile = null;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageFile = cacheImage(imageUrl);
                    }
                    shareHelper.shareToPackage(packageName, title, description, null, imageFile, shareCallback);
                }
            });
        }

        private void shareFilesToWechat(int shareType, String title, String descr, String link, String imgUrl, final ShareUtil.ShareCallback shareCallback) {

            File imageFile = null;
            switch (shareType) {
                // single image to chat
                case 1:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imageFile = cacheImage(imgUrl);
                    }
                    if (imageFile != null) {
                        WeChatShare.shareImage(false, imageFile);
                    }
                    break;
                // single image to moments
                case 2:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imageFile = cacheImage(imgUrl);
                    }
                    if (imageFile != null) {
                        WeChatShare.shareImage(true, imageFile);
                    }
                    break;
                // "|"-separated images to chat
                case 3:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        String[] imageUrls = imgUrl.split("\\|");
                        if (imageUrls != null) {
                            ArrayList<Uri> imageFiles = new ArrayList<>(imageUrls.length);
                            for (String eachUrl : imageUrls) {
                                File cacheImage = cacheImage(eachUrl);
                                imageFiles.add(Uri.fromFile(cacheImage));
                            }
                            WeChatShare.shareImages(getContext(), false, imageFiles);
                        }
                    }
                    break;
                // "|"-separated images to moments
                case 4:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        String[] imageUrls = imgUrl.split("\\|");
                        if (imageUrls != null) {
                            ArrayList<Uri> imageFiles = new ArrayList<>(imageUrls.length);
                            for (String eachUrl : imageUrls) {
                                File cacheImage = cacheImage(eachUrl);
                                imageFiles.add(Uri.fromFile(cacheImage));
                            }
                            WeChatShare.shareImages(getContext(), true, imageFiles);
                        }
                    }
                    break;
                default:
                    shareToWeixin(title, descr, link, imgUrl, false, shareCallback);
                    break;
            }
        }

        private void getWxMiniAppToken2(final String sessionId, int callbackId, final String funcName, final String params) {
            Log.i("WxAppTokenTag", "getWxMiniAppToken call: ");
            Log.i("WxAppTokenTag", "getWxMiniAppToken sessionId: " + sessionId);
            Log.i("WxAppTokenTag", "getWxMiniAppToken callbackId: " + callbackId);
            Log.i("WxAppTokenTag", "getWxMiniAppToken params: " + params);
            if (params == null) {

                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            new JSONObject(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = 0;
                    try {
                        Intent intent = new Intent("com.tencent.belnonor.action.GET_WX_MINNIAPP_TOKEN");
                        restrictToApp(intent);
                        intent.putExtra("session", buildSessionId("getWxMiniAppToken", sessionId, callbackId));
                        getContext().sendBroadcast(intent);
                        Log.i("WxAppTokenTag", "getWxMiniAppToken sendBroadcast: ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("WxAppTokenTag", "getWxMiniAppToken() ret == 0");
                    }

                }
            });
        }

        private void sendWxMiniApp(final String sessionId, final int callbackId, String funcName, final String params) {
            Log.i("WxAppTokenTag", "sendWxMiniApp call: ");
            Log.i("WxAppTokenTag", "sendWxMiniApp callbackId: " + callbackId);
            Log.i("WxAppTokenTag", "sendWxMiniApp sessionId: " + sessionId);
            Log.i("WxAppTokenTag", "sendWxMiniApp funcName: " + funcName);
            Log.i("WxAppTokenTag", "sendWxMiniApp params: " + params);
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String userName;
                    String path;
                    String title;
                    String description;
                    String webpageUrl;
                    String imageUrl;
                    try {
                        JSONObject paramObj = new JSONObject(params);
                        userName = paramObj.getString("userName");
                        path = paramObj.getString("path");
                        title = paramObj.getString("title");
                        description = paramObj.getString("description");
                        webpageUrl = paramObj.getString("webpageUrl");
                        imageUrl = paramObj.getString("imageUrl");
                    } catch (JSONException e) {
                        callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                        return;
                    }
                    Log.i("WxAppTokenTag", "jumpToWechatApp call: ");
                    WechatMiniProgramJump.shareMiniProgram(userName, path, title, description, webpageUrl, imageUrl, null, getContext());

                }
            });
        }

        private void shareWithWeixin2(final String sessionId, final int callbackId, final String funcName, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "shareWithWeixin()");
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareWithWeixinNow(sessionId, callbackId, funcName, params);
                }
            });
        }

        private void shareWithWeixinNow(final String sessionId, final int callbackId, String funcName, String params) {
            String title, desc, imgUrl, link;
            try {
                JSONObject paramObj = new JSONObject(params);
                title = paramObj.getString("title");
                desc = paramObj.getString("desc");
                link = null;
                try {
                    link = paramObj.getString("link");
                } catch (JSONException e) {
                }
                imgUrl = null;
                try {
                    imgUrl = paramObj.getString("img_url");
                } catch (JSONException e) {
                }

            } catch (JSONException e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                return;
            }
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "";
            }
            if (TextUtils.isEmpty(link)) {
                link = TextUtils.isEmpty(currentUrl2) ? "" : currentUrl2;
            }

            String finalTitle = title;
            String finalDesc = desc;
            String finalImgUrl = imgUrl;

            ShareUtil.ShareCallback shareCallback = new ShareUtil.ShareCallback() {

                @Override
                public void onSuccess() {
                    dispatchCallback(sessionId, callbackId, 0);
                }

                @Override
                public void onFailure(int retcode) {
                    dispatchCallback(sessionId, callbackId, retcode);
                }

            };

            shareToWeixin(finalTitle, finalDesc, link, finalImgUrl, "shareTimeline".equals(funcName), shareCallback);
        }

        private void startLocate(final String sessionId, final int callbackId) {
            NetworkLocateManager locateManager = NetworkLocateManager.getInstance();
            locateManager.addListener(new LocateListener() {

                @Override
                public void onLocateFailed() {
                    dispatchCallback(sessionId, callbackId, -1);
                }
            });
            FileLog.logInfo("LOCATE", "startLocate");
            locateManager.notifyLocate();
        }

        private void setShowable(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    boolean showable = false;
                    try {
                        JSONObject paramObj = new JSONObject(params);
                        showable = paramObj.getBoolean("showable");
                    } catch (JSONException e) {
                        callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                        return;
                    }
                    if (listener != null) {
                        listener.onVisibilityChanged(showable);
                    }
                    dispatchCallback(sessionId, callbackId, 0);
                }

            });

        }

        private void setTitle(final String sessionId, final int callbackId, final String funcName, final String params) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String title = getStringArg(sessionId, callbackId, funcName, params, "title", true);
                    if (title != null) {
                        if (listener != null) {
                            listener.onTitleChanged(title);
                        }
                        dispatchCallback(sessionId, callbackId, 0);
                        broadcastEvent("titleChange");
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "title == null");
                    }
                }

            });

        }

        private void downloadApp(String sessionId, int callbackId, String funcName, String params) {
            try {
                JSONObject paramObj = new JSONObject(params);
                String url = null;
                String pkgName = null;
                String categoryId = null;
                String channelId = null;
                String extStr = null;

                try {
                    url = getJsonString(paramObj, "url");
                    pkgName = getJsonString(paramObj, "pkgName");
                    categoryId = getJsonString(paramObj, "categoryId");
                    channelId = getJsonString(paramObj, "channel_id");
                    extStr = getJsonString(paramObj, "extStr");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_DOWNLOAD_FOR_WEBVIEW");
                restrictToApp(intent);

                String weburl = TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl;
                intent.putExtra("weburl", weburl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("channel_id", channelId);
                intent.putExtra("extStr", extStr);

                getContext().sendBroadcast(intent);

                extraParams.put(StringUtil.nullToEmpty(url), StringUtil.nullToEmpty(extStr));
                FileLog.logDebug("BelnoNorJsApiBridge", "download:" + url + ", " + pkgName + ", " + categoryId);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            }
        }

        private String getJsonString(JSONObject jsonObject, String key) {
            String str = "";
            try {
                str = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str;
        }

        private void getInfo(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    getInfoNow(sessionId, callbackId, funcName, params);
                }

            });
        }

        private void getInfoNow(String sessionId, int callbackId, String funcName, String params) {
            String key = null;
            String errmsg = null;
            String result = null;
            try {
                if (!TextUtils.isEmpty(params)) {
                    JSONObject paramObj = new JSONObject(params);
                    key = paramObj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(key)) {
                errmsg = "invoke " + funcName + ", argument key must be set";
            } else if (key.equals("guid")) {
                try {
                    Intent intent = new Intent("com.tencent.belnonor.action.GET_GUID");
                    restrictToApp(intent);
                    intent.putExtra("session", buildSessionId("getInfo", sessionId, callbackId));

                    getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    callbackError(sessionId, callbackId, e.getMessage());
                }
                return;
            } else if (key.equals("imei")) {
                try {
                    result = DeviceIdUtil.getImei();
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("phone_number")) {
                try {
                    result = "";
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("lc")) {
                result = ConfigFacade.getSyncedText();
            } else if (key.equals("android_os_build_model")) {
                try {
                    result = PlatformInfo.getModel();
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("android_os_build_brand")) {
                try {
                    result = android.os.Build.BRAND;
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("android_os_build_manufacturer")) {
                try {
                    result = Build.MANUFACTURER;
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("android_os_build_version_release")) {
                try {
                    result = android.os.Build.VERSION.RELEASE;
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("build_no")) {
                try {
                    result = VersionHelper.getPatchedVersion();
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else {
                errmsg = "unsupported key: " + key;
            }

            if (errmsg != null) {
                callbackError(sessionId, callbackId, errmsg);
            } else {
                if (result == null) {
                    result = "";
                }

                dispatchCallback(sessionId, callbackId, result);
            }
        }

    }

}
