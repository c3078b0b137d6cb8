package com.tencent.belnonor.common.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import app.AppContext;
import auth.AuthInfo;
import bridge.JsCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.report2.SoftUseUploadController;
import pelmelix.common.module.pgsdk.PermissionGuide;

public final class BelnoNorJsApiBridge {
    JsCallback jsCallback;
    private Activity activity;
    private String currentUrl = "";
    private HashMap<String, String> extraParams = new HashMap<>();
    private HashMap<String, String> extraMap = new HashMap<>();
    private String currentUrl2 = null;
    private String pendingSessionId = null;
    private String pendingMethod = null;
    private boolean finished = false;
    private Handler workHandler = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workThread = null;
    private HashMap<String, Integer> methodMap = null;
    private WebView webView;
    private UiListener uiListener;
    private IWXAPI wxApi;

    public interface UiListener {
        void onFinish();

        void onProgress(int progress);

        void onTitle(String title);

        void onLoading(boolean loading);

        void onReady();

        void onStatus(int status);

        void onShow();

        void onHide();

        void onRefresh();
    }

    private final class JsSession {
        private ArrayList<String> sessionIds = new ArrayList<String>();

        private final String sessionKey = buildCacheDir();

        private int callCount = 0;

        private final String sessionName = "WVSession_" + System.currentTimeMillis();


        /**
         * 显示通知栏栏目教程
         */
        private void showNotificationGuide(final String sessionId, final int callbackId, final String args) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
                    dialogBuilder.setMessage(AppContext.context.getResources().getString(R.string.answer_assistan_notification_guide_sync_title))
                            .setSecondaryMessage(AppContext.context.getResources().getString(R.string.answer_assistan_notification_guide_sync_desc))
                            .setIconRes(R.drawable.pimui_update_icon)
                            .setCancelable(false)
                            .setPositiveButtonRes(R.string.notification_guide_sync_btn,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            AuthInfo.initialize(AppContext.context);
                                            SoftUseUploadController.reportCount(37339, false);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButtonRes(R.string.str_update_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create(8).show();
                    dispatchCallback(sessionId, callbackId, 0);
                }
            });

        }


        /**
         * 检查悬浮窗权限
         */
        private void checkFloatWindowPermission(final String sessionId, final int callbackId, final String args) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    boolean hasDangerFloatWindowPermission = PermissionAdapter.checkAlertFloatWindow(false) || PermissionAdapter.checkAlertFloatWindow(true);

                    boolean result = hasDangerFloatWindowPermission && (PermissionGuide.checkPermission(5) == 0);

                    JSONObject responseObj = new JSONObject();
                    try {
                        responseObj.put("sessionId", sessionId);
                        responseObj.put("callbackId", callbackId);
                        responseObj.put("err_msg", "ok");
                        responseObj.put("ret", 0);
                        responseObj.put("value", String.valueOf(result));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    sendCallbackToJs(responseObj);
                }
            });

        }

        /**
         * 跳转权限引导
         */
        private void requestFloatWindowGuide(final String sessionId, final int callbackId, final String args) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    PermissionGuider.checkFloatWindowSolution(getContext(), new CheckSolutionCallback() {
                        @Override
                        public void onAccessibilityCallback() {
                            if (PermissionGuide.checkPermission(5) == 0) {
                                SoftUseUploadController.reportCount(37343, false);
                            }
                        }

                        @Override
                        public void onGuideCallback() {
                            if (PermissionGuide.checkPermission(5) == 0) {

                                SoftUseUploadController.reportCount(37343, false);
                            }
                        }
                    }, 0);

                    dispatchCallback(sessionId, callbackId, 0);
                }
            });

        }


        /**
         * 打开webPage
         */
        private void openWebPage(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String url = "";
                    try {
                        url = new JSONObject(jsonArgs).getString("url");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    int ret = 0;
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fixed_title", false);
                        bundle.putString("url", url);

                        BelnoNorWebViewActivity.jumpToMe(activity, bundle);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    dispatchCallback(sessionId, callbackId, ret);
                }
            });
        }


        /**
         * 呼叫
         */
        private void callPhone(final String sessionId, final int callbackId, final String jsonArgs) {
            FileLog.logInfo("BelnoNorJsApiBridge", "setAiRedirectCall request");
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileLog.logInfo("BelnoNorJsApiBridge", "permission request");
                    new PermissionRequest.PermissionRequestBuilder().with(getActivity()).
                            permissions("android.permission.CALL_PHONE")
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    FileLog.logInfo("BelnoNorJsApiBridge", "permission onAllowed");
                                    boolean ret = true;
                                    String num = "";
                                    try {
                                        num = new JSONObject(jsonArgs).getString("num");
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        if (!TextUtils.isEmpty(num)) {
                                            Uri uri = Uri.parse("tel:" + num.replace("#", Uri.encode("#")));
                                            Intent i = new Intent(Intent.ACTION_CALL, uri);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                getContext().startActivity(i);
                                            } catch (Throwable e) {
                                                FileLog.logException("BelnoNorJsApiBridge", e);
                                                ret = false;
                                            }
                                        } else {
                                            ret = false;
                                        }
                                    } catch (Throwable e) {
                                        ret = false;
                                        e.printStackTrace();
                                    }

                                    JSONObject responseObj = new JSONObject();
                                    try {
                                        responseObj.put("sessionId", sessionId);
                                        responseObj.put("callbackId", callbackId);
                                        responseObj.put("err_msg", "ok");
                                        responseObj.put("ret", 0);
                                        responseObj.put("value", String.valueOf(ret));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    sendCallbackToJs(responseObj);
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {
                                    FileLog.logInfo("BelnoNorJsApiBridge", "permission onDenied");
                                    JSONObject responseObj = new JSONObject();
                                    try {
                                        responseObj.put("sessionId", sessionId);
                                        responseObj.put("callbackId", callbackId);
                                        responseObj.put("err_msg", "ok");
                                        responseObj.put("ret", 0);
                                        responseObj.put("value", String.valueOf(false));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    sendCallbackToJs(responseObj);
                                }
                            }).rationaleTips(R.string.str_aicall_call).build().request();
                }
            });
        }

        /**
         * 获取本地存储值
         */
        private void getSpValue(final String sessionId, final int callbackId, final String jsonArgs) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String value = "";
                    try {
                        JSONObject argsObj = new JSONObject(jsonArgs);
                        String spFileName = argsObj.getString("spFileName");
                        String key = argsObj.getString("key");
                        if (!TextUtils.isEmpty(spFileName)) {
                            value = H5Prefs.getString(spFileName, StringUtil.nullToEmpty(key));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    JSONObject responseObj = new JSONObject();
                    try {
                        responseObj.put("sessionId", sessionId);
                        responseObj.put("callbackId", callbackId);
                        responseObj.put("err_msg", "ok");
                        responseObj.put("ret", 0);
                        responseObj.put("value", StringUtil.nullToEmpty(value));

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    sendCallbackToJs(responseObj);
                }
            });


        }


        /**
         * 设置本地存储值
         */
        private void setSpValue(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    int ret = 0; // 0 成功
                    try {
                        JSONObject argsObj = new JSONObject(jsonArgs);
                        String spFileName = argsObj.getString("spFileName");
                        String key = argsObj.getString("key");
                        String value = argsObj.getString("value");
                        if (!TextUtils.isEmpty(spFileName)) {
                            H5Prefs.putString(spFileName, StringUtil.nullToEmpty(key), StringUtil.nullToEmpty(value));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    dispatchCallback(sessionId, callbackId, ret);
                }
            });


        }


        /**
         * 搜索联系人
         */
        private void searchNums(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    int ret = 0; // 0 成功
                    try {
                        JSONObject argsObj = new JSONObject(jsonArgs);
                        ArrayList<String> numsArrlist = new ArrayList<String>();
                        if (argsObj.has("nums")) {
                            JSONArray nums = argsObj.getJSONArray("nums");
                            for (int i = 0; i < nums.length(); i++) {
                                String num = (String) nums.get(i);
                                FileLog.logInfo("BelnoNorJsApiBridge", "num :" + num);
                                numsArrlist.add(num);

                            }
                            Intent intent = new Intent("com.tencent.belnonor.ACTION_SEARCH_NUMS");
                            intent.putStringArrayListExtra("nums", numsArrlist);
                            restrictToApp(intent);
                            intent.putExtra("session", buildSessionId("searchNums", sessionId, callbackId));

                            getContext().sendBroadcast(intent);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
                    }
                }
            });


        }


        /**
         * 打开qqpim vip
         */
        private void openVip(final String sessionId, final int callbackId, String args) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    int ret = 0; // 成功
                    try {
                        Intent intent = new Intent("com.tencent.belnonor.ACTION_OPEN_VIP");
                        restrictToApp(intent);
                        intent.putExtra("session", buildSessionId("openVip", sessionId, callbackId));
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
                    }
                }
            });

        }


        /**
         * 下载图片
         */
        private void downloadImage2(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String id = null;
                    String url = null;
                    if (!TextUtils.isEmpty(jsonArgs)) {
                        try {
                            url = new JSONObject(jsonArgs).getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = 0; // 成功
                    try {
                        Intent intent = new Intent("com.tencent.belnonor.action.DOWNLOAD_IMAGE");
                        restrictToApp(intent);
                        intent.putExtra("session", buildSessionId("downloadImage", sessionId, callbackId));
                        if (!TextUtils.isEmpty(id)) {
                            intent.putExtra("id", id);
                        }
                        intent.putExtra("url", url);
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "downloadImage() ret == 0");
                    }
                }
            });

        }


        /**
         * 获取登录信息
         */
        private void getAccountLoginInfo(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    sendAccountLoginInfo(sessionId, callbackId, jsonArgs);
                }
            });

        }

        /**
         * 发广播获取登录信息
         */
        private void sendAccountLoginInfo(String sessionId, int callbackId, String jsonArgs) {
            int ret = 0; // 成功
            String src = "";
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                if (obj.has("src")) {
                    src = obj.getString("src");
                }
            } catch (Throwable e1) {
                e1.printStackTrace();

            }
            try {
                Intent intent = new Intent("com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO");
                restrictToApp(intent);
                intent.putExtra("session", buildSessionId("getMainAccountInfo", sessionId, callbackId));
                if (!TextUtils.isEmpty(src)) {
                    intent.putExtra("src", src);
                    if (extraMap != null) {
                        intent.putExtra("goldmodule", StringUtil.nullToEmpty(extraMap.get("KEY_GOLD_MODULE")));
                    }
                }

                getContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
            }
        }

        /**
         * 安装app
         */
        private void postInstallApp(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    installApp(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        /**
         * 安装app
         */
        private void installApp(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_INSTALL_APP_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }


        private void postCheckDownloadState(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    checkDownloadState(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        /**
         * 检查downloadstate
         */
        private void checkDownloadState(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("session", buildSessionId("checkDownloadState", sessionId, callbackId));
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                FileLog.logInfo("yybfuli", "检查：" + pkgName + ":" + url);
                FileLog.logInfo("yybfuli", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }

        private void postContinueDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    continueDownload(sessionId, callbackId, method, jsonArgs);
                }
            });

        }


        /**
         * 继续下载
         */
        private void continueDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_CONTINUE_DOWNLOAD_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }


        /**
         * 暂停下载
         */
        private void postPauseDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    pauseDownload(sessionId, callbackId, method, jsonArgs);
                }
            });

        }


        /**
         * 暂停下载
         */
        private void pauseDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_PAUSE_DOWNLOAD_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }

        /**
         * 执行下载操作
         */
        private void postDownloadAction(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    downloadApp(sessionId, callbackId, method, jsonArgs);
                }
            });

        }


    }
}
