package com.tencent.belnonor.common.webview;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import app.AppContext;
import auth.AuthInfo;
import common.display.ScreenUtil;
import jsapi.JsApiHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.belnonor.file.ui.receiver.FileVipChargeSuccessReceiver;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript接口对象。
 */
public final class BelnoNorJsApiBridge {
    JsApiHandler jsApiHandler;
    private JsSession session;
    private CompatibleJsApiBridge compatibleJsApiBridge;
    private WebViewEx.WebViewCallback webViewCallback;
    private String currentUrl = "";
    private HashMap<String, String> extraMap = new HashMap<>();
    private String shareTitle = null;
    private String shareDescription = null;
    private String shareUrl = null;
    private boolean isFinished = false;
    private Handler workHandler = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workThread = null;
    private ShareHelper shareHelper = null;
    private List<JsApiInfo> jsApiInfoList = null;
    private HashMap<String, Integer> jsApiIndexMap = null;
    private WebView webView = null;
    private JsBridgeListener listener = null;
    private IWXAPI wxApi;

    private final class JsSession {
        private ArrayList<String> sessionIds = new ArrayList<String>();
        private final String sessionKey = buildCacheDir();
        private int callCount = 0;
        private final String sessionName;
        
        JsSession() {
            sessionName = "WVSession_" + System.currentTimeMillis();
        }

        private void handleGetQQLoginKey(String sessionId, int callbackId, String funcName, String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: funcName = " + funcName);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: params = " + params);

            String uin = null;
            String keyType = null;
            try {
                JSONObject jsonObject = new JSONObject(params);
                uin = jsonObject.getString("uin");
                keyType = jsonObject.getString("keytype");
                FileLog.logInfo("BelnoNorJsApiBridge", "uin : keyType = " + uin + " : " + keyType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null == uin || null == keyType) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", argument uin and keytype must be set");
                return;
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_QQ_LOGIN_KEY");
                restrictToApp(homeIntent);
                String session = buildSessionId("getQQLoginKey", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                homeIntent.putExtra("uin", uin);
                homeIntent.putExtra("keytype", keyType);
                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getQQLoginKey() ret == 0");
            }
        }

        private void postGetQQLoginState(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetQQLoginState(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetQQLoginState(String sessionId, int callbackId, String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: params = " + params);
            String uin = null;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    uin = jsonObject.getString("uin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: uin = " + uin);

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_QQ_LOGIN_STATE");
                restrictToApp(homeIntent);
                String session = buildSessionId("getQQLoginState", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                homeIntent.putExtra("uin", uin == null ? "" : uin);
                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getQQLoginState() ret == 0");
            }
        }

        private void postGetWxLoginState(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetWxLoginState(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetWxLoginState(String sessionId, int callbackId, String params) {
            String uin = null;
            String src = "";
            String goldModule = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    if (jsonObject.has("uin")) {
                        uin = jsonObject.getString("uin");
                    }
                    if (jsonObject.has("src")) {
                        src = jsonObject.getString("src");
                        if (extraMap != null) {
                            goldModule = StringUtil.nullToEmpty(extraMap.get("KEY_GOLD_MODULE"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_getWxLoginState: uin=" + uin + " src=" + src);

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_WX_LOGIN_STATE");
                restrictToApp(homeIntent);
                String session = buildSessionId("getWXLoginState", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                if (uin != null) {
                	homeIntent.putExtra("uin", uin);
                }
                homeIntent.putExtra("src", src);
                homeIntent.putExtra("goldmodule", goldModule);
                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getWXLoginState() ret == 0");
            }
        }

        private void postGetAccountFace(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetAccountFace(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetAccountFace(String sessionId, int callbackId, String params) {
            String uin = null;
            String accountType = null;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    uin = jsonObject.getString("uin");
                    accountType = jsonObject.getString("accountType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_ACCOUNT_FACE");
                restrictToApp(homeIntent);
                String session = buildSessionId("getAccountFace", sessionId, callbackId);
                homeIntent.putExtra("session", session);

                if (!TextUtils.isEmpty(uin)) {
                    homeIntent.putExtra("uin", uin);
                }

                if (!TextUtils.isEmpty(accountType)) {
                    homeIntent.putExtra("accountType", accountType);
                }

                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getWXLoginState() ret == 0");
            }
        }

        private void postGetActToken(final String sessionId, final int callbackId, final String params) {
        	FileLog.logInfoByObject(BelnoNorJsApiBridge.class, "test_health_h5 getActToken " + sessionId + " " + callbackId + " " + params);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetActToken(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetActToken(String sessionId, int callbackId, String params) {
            String id = null;
            int type = 0;
            String biz_data = "";
            String src = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    if (jsonObject.has("id")) {
                        id = jsonObject.getString("id");
                    }
                    if (jsonObject.has("type")) {
                        type = jsonObject.getInt("type");
                    }
                    if (jsonObject.has("biz_data")) {
                        biz_data = jsonObject.getString("biz_data");
                    }
                    if (jsonObject.has("src")) {
                        src = jsonObject.getString("src");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_ACT_TOKEN");
                restrictToApp(homeIntent);
                String session = buildSessionId("getActToken", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                homeIntent.putExtra("biz_data", biz_data);
                homeIntent.putExtra("type", type);
                if (!TextUtils.isEmpty(id)) {
                    homeIntent.putExtra("id", id);
                }
                if (!TextUtils.isEmpty(src)) {
                    homeIntent.putExtra("src", src);
                    if (extraMap != null) {
                        homeIntent.putExtra("goldmodule", StringUtil.nullToEmpty(extraMap.get("KEY_GOLD_MODULE")));
                    }
                }

                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
            }
        }

        private void postDoBelnoNorSource(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDoBelnoNorSource(sessionId, callbackId, params);
                }
            });
        }

        private void handleDoBelnoNorSource(String sessionId, int callbackId, String params) {
            String id = null;
            String chname = "";
            String chid = "";
            String extra = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    id = jsonObject.getString("id");
                    chname = jsonObject.getString("chname");
                    chid = jsonObject.getString("chid");
                    extra = jsonObject.optString("extra","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.DO_BELNONOR_SOURCE");
                restrictToApp(homeIntent);
                String session = buildSessionId("doBelnoNorSource", sessionId, callbackId);
                homeIntent.putExtra("session", session);

                if (!TextUtils.isEmpty(id)) {
                    homeIntent.putExtra("id", id);
                    homeIntent.putExtra("chname", chname);
                    homeIntent.putExtra("chid", chid);
                    homeIntent.putExtra("extra", extra);
                }

                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "_doBelnoNorSource() ret == 0");
            }
        }

        private void handleGetNetworkType(String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = null;
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            id = jsonObject.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    int ret = 0;
                    try {
                        Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_NETWORK_TYPE");
                        restrictToApp(homeIntent);
                        String session = buildSessionId("getNetworkType", sessionId, callbackId);
                        homeIntent.putExtra("session", session);

                        if (!TextUtils.isEmpty(id)) {
                            homeIntent.putExtra("id", id);
                        }

                        getContext().sendBroadcast(homeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getNetworkType() ret == 0");
                    }

                }
            });
        }
        
        private void handleGetLocalContactCount(String sessionId, final int callbackId, final String params) {
        	workHandler.post(new Runnable() {
                @Override
                public void run() {
            		JSONObject jsonObject = null;
            		//获取手机通讯录数量
                  int LocalContactCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context); 
                  jsonObject = new JSONObject();
                  try {
                      jsonObject.put("sessionId", sessionId);
                      jsonObject.put("callbackId", callbackId);
                      jsonObject.put("err_msg", "ok");
                      jsonObject.put("ret", 0);
                      jsonObject.put("localContactCount", LocalContactCount);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  sendCallbackToJs(jsonObject);
            }});
        }
  
        private void handleGetAppList(String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isSystemAppNeed = false;
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            isSystemAppNeed = jsonObject.getBoolean("includeSysApp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = 0;
                    try {
                        Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_APP_LIST");
                        restrictToApp(homeIntent);
                        String session = buildSessionId("getAppList", sessionId, callbackId);
                        homeIntent.putExtra("session", session);

                        if (!TextUtils.isEmpty(null)) {
                            homeIntent.putExtra("id", (String)null);
                        }
                        
                        homeIntent.putExtra("includeSysApp", isSystemAppNeed);

                        getContext().sendBroadcast(homeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getAppList() ret == 0");
                    }
                }
            });
        }

        private void handleFileVipChargeSuccess(String sessionId, int callbackId, String params) {
            boolean result;

            try {
                FileLog.logInfo("BelnoNorJsApiBridge", "params = " + params);
                System.out.println("params = " + params);
                JSONObject jsonObject = new JSONObject(params);
                final int user = jsonObject.getInt("user");
                final int pays = jsonObject.getInt("pays");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.tencent.belnonor.action.FILE_VIP_CHARGE_SUCCESS");
                        restrictToApp(intent);
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_USER, user);
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_MONTH, pays);
                        if (null != extraMap) {
                            String vipFrom = extraMap.get("KEY_VIP_FROM");
                            if (vipFrom != null && TextUtils.isDigitsOnly(vipFrom)) {
                                intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_SOURCE, Integer.valueOf(vipFrom));
                            }
                        }
                        getContext().sendBroadcast(intent);
                        if (null != listener) {
                            listener.onBackPressed();
                        }
                    }
                });
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                String errMsg = e.toString();
                System.out.println("errMsg:" + errMsg);
                result = false;
            }

            if (result) {
                dispatchCallback(sessionId, callbackId, result);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "downloadImage() ret == 0");
            }
        }

        private void handleReportUserActionTo3GFeature(String sessionId, int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        System.out.println("reportUserActionTo3GFeature params = " + params);
                        JSONObject jsonObject = new JSONObject(params);

                        int featureId = jsonObject.getInt("featureID");
                        FileLog.logInfo("BelnoNorJsApiBridge", "featureID = " + featureId);
                        System.out.println("reportUserActionTo3GFeature featureID = " + featureId);
                        Intent homeIntent;
                        homeIntent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
                        homeIntent.putExtra("IS_STRING_FEATURE", false);
                        homeIntent.putExtra("OneDayOnce", false);
                        homeIntent.putExtra("FEATURE", featureId);
                        restrictToApp(homeIntent);
                        getContext().sendBroadcast(homeIntent);
                        ret = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "downloadImage() ret == 0");
                    }
                }
            });
        }

        private void handleReportFeature(String sessionId, int callbackId, final String params) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (params == null) {
                            callbackError(sessionId, callbackId, "check_arg:" + "params" + " is null");
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(params);
                        int emid = jsonObject.getInt("emid");
                        JSONArray jsonArray = jsonObject.getJSONArray("values");
                        ArrayList<String> mockList = new ArrayList<String>();
                        int arrLen = jsonArray.length();
                        for (int i = 0; i < arrLen; ++i) {
                            mockList.add(jsonArray.getString(i));
                        }
                        Intent homeIntent;
                        homeIntent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
                        homeIntent.putExtra("IS_STRING_FEATURE", true);
                        homeIntent.putExtra("STRING_EXTEND", mockList.toArray(new String[0]));
                        homeIntent.putExtra("OneDayOnce", false);
                        homeIntent.putExtra("FEATURE", emid);
                        restrictToApp(homeIntent);
                        getContext().sendBroadcast(homeIntent);
                        FileLog.logInfo("BelnoNorJsApiBridge", "上报统计点：" + emid + mockList.toString());
                        dispatchCallback(sessionId, callbackId, 0);
                    } catch (Throwable e) {
                        callbackError(sessionId, callbackId, "invoke " + params + "exception: " + e.getMessage());
                    }
                }
            });
        }

        private void handleGetVipInfo(String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    try {
                        Intent intent = new Intent("com.tencent.belnonor.ACTION_GET_VIP_INFO");
                        restrictToApp(intent);
                        String session = buildSessionId("getVipInfo", sessionId, callbackId);
                        intent.putExtra("session", session);
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
                    }
                }
            });
        }

        private void handleGetStatusBarHeight(String sessionId, int callbackId, String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    int statusBarHeight = 0;
                    int resourceId = AppContext.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = AppContext.context.getResources().getDimensionPixelSize(resourceId);
                    }
                    if (statusBarHeight <= 0) {
                        statusBarHeight = ScreenUtil.dpToPx(25.0F);
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sessionId", sessionId);
                        jsonObject.put("callbackId", callbackId);
                        jsonObject.put("err_msg", "ok");
                        jsonObject.put("ret", 0);
                        jsonObject.put("height", statusBarHeight);
                        jsonObject.put("screenwidth", AppContext.context.getResources().getDisplayMetrics().widthPixels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallbackToJs(jsonObject);
                }
            });
        }

        private void handleGetBooleanFlag(String sessionId, int callbackId, String params){
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isHavePermission = AuthInfo.hasPermission(AppContext.context);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sessionId", sessionId);
                        jsonObject.put("callbackId", callbackId);
                        jsonObject.put("err_msg", "ok");
                        jsonObject.put("ret", 0);
                        jsonObject.put("value", String.valueOf(isHavePermission));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallbackToJs(jsonObject);
                }
            });
        }
    }

}
