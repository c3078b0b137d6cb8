package com.tencent.belnonor.common.webview;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.belnonor.apps.startreceiver.access.JSAccountInfo;
import com.tencent.belnonor.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.belnonor.apps.startreceiver.tasks.LoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.QQLoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.WXLoginTask;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import jsapi.JsApiCallback;
import org.json.JSONException;
import org.json.JSONObject;

public final class BelnoNorJsApiBridge
{

    JsApiCallback jsApiCallback;

    private Activity activity;

    private JsSession jsSession;

    private CompatibleJsApiBridge compatibleBridge;

    private String currentUrl = "";

    private HashMap<String, String> callbackMap = new HashMap<>();

    private HashMap<String, String> extraMap = new HashMap<>();

    private String pendingCallbackId = null;

    private String pendingAction = null;

    private String pendingParams = null;

    private boolean released = false;

    private Handler workHandler = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private HandlerThread workThread = null;

    private JsApiHelper jsApiHelper = null;

    private WebView webView;

    private BridgeListener bridgeListener;

    private IWXAPI wxApi;

    /**
     * Turns each kind of native result into the JSON object sent back to the page, then delivers
     * it with sendCallbackToJs.
     */
    private final class JsSession
    {

        private ArrayList<String> sessionIds = new ArrayList<>();

        private final String sessionKey = createSessionKey();

        private int callCount = 0;

        /**
         * Fixed when the session is created, so every call in one session shares this name.
         */
        private final String sessionName = "WVSession_" + System.currentTimeMillis();

        /**
         * resultCode 2 gives state none, 1 offline, 0 online plus account fields; any other code
         * puts no state key. accountInfo is only read for code 0.
         */
        private void handleAccountState(JSCallbackResultObject callbackResult, JSONObject json) {
          FileLog.logInfo("BelnoNorJsApiBridge",
                  "_handleGetActToken : token " + callbackResult.displayName);
          try {
            switch (callbackResult.resultCode) {
              case 2:
                json.put("state", "none");
                break;
              case 0:
                json.put("state", "online");
                JSAccountInfo accInfo = callbackResult.accountInfo;
                json.put("accountid", accInfo.baseAccountInfo.accountId);
                json.put("token", accInfo.baseAccountInfo.token);
                json.put("uin", callbackResult.accessToken);
                switch (accInfo.accountType) {
                  case PHONE:
                    json.put("phone", accInfo.baseAccountInfo.accountId);
                    break;
                  case WX:
                    json.put("wx_openId", accInfo.baseAccountInfo.wxOpenId);
                    json.put("wx_nickname",
                        escapeJsString(accInfo.baseAccountInfo.nickname));
                    json.put("wx_faceUrl", accInfo.baseAccountInfo.faceUrl);
                    break;
                  case QQ:
                    // The QQ uin is written under both qq_uin and user_id.
                    json.put("qq_uin", accInfo.baseAccountInfo.uin);
                    json.put("user_id", accInfo.baseAccountInfo.uin);
                    json.put("qq_nickname",
                        escapeJsString(accInfo.baseAccountInfo.nickname));
                    json.put("qq_faceUrl", accInfo.baseAccountInfo.faceUrl);
                    json.put("open_id", accInfo.baseAccountInfo.openId);
                    json.put("union_id", accInfo.baseAccountInfo.unionId);
                    break;
                  default:
                    break;
                }
                break;
              case 1:
                json.put("state", "offline");
                break;
              default:
                break;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        private void handleGetActToken(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetActToken : token " + jso.displayName);
            try
            {
                // The token travels in displayName.
                json.put("token", jso.displayName);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetNetworkType(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleGetNetworkType");
            try
            {
                // The network type travels in extra.
                json.put("networkType", jso.extra);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        private void handleWxAppToken(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("WxAppTokenTag", "callback ret " +  jso.resultType);
            FileLog.logInfo("WxAppTokenTag", "callback token " +  jso.displayName);
            try
            {
                json.put("token", jso.displayName);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleVipStatus(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "callback isVip " +  jso.success);
            FileLog.logInfo("BelnoNorJsApiBridge", "callback vipExpireTime " +  jso.timestamp);
            try
            {
                // success is sent as 1 or 0, not as a JSON boolean.
                json.put("vipStatus", jso.success ? 1 : 0);
                json.put("expireTime", jso.timestamp);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleVipExpireTime(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "callback result " + jso.resultType);
            try
            {
                json.put("vipStatus", jso.success ? 1 : 0);
                json.put("expireTime", jso.timestamp);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleDoBelnoNorSource(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleDoBelnoNorSource");
            try
            {
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleLoginQQResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginQQResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginQQResult: result = " + jso.resultType);
            try
            {
                // A null uin is sent as an empty string so the key is always present.
                json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The feedback flag is cleared even when building the JSON failed, since this runs
            // after the catch.
            FileLog.logInfo("BelnoNorJsApiBridge", "clear sIsLoginQQWithFeedback");
            QQLoginTask.sIsLoginQQWithFeedback = false;
        }

        private void handleLoginWXResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginWXResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginWXResult: result = "
                    + jso.resultType);
            try
            {
                json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
                // The recycle login key travels in errorMsg.
                json.put("we_recycle_login_key", jso.errorMsg);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            WXLoginTask.sIsLoginWXWithFeedback = false;
        }

        private void handleLoginByPhoneResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginByPhoneResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginByPhoneResult: result = "
                    + jso.resultType);
            try
            {
                // With org.json, putting a null value removes the key, so a null accessToken
                // leaves uin out entirely.
                json.put("uin", jso.accessToken);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        /**
         * keytype comes from signature, the key from rawData, and err_msg from packageName.
         */
        private void handleGetXxxLoginKey(JSCallbackResultObject jso, JSONObject json) {
          FileLog.logInfo("BelnoNorJsApiBridge",
                          "_handleGetXxxLoginKeyResponse: uin =" + jso.accessToken);
          FileLog.logInfo("BelnoNorJsApiBridge",
                  "_handleGetXxxLoginKeyResponse: keyType =" + jso.signature);
          FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: result =" + jso.resultType);
          FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: errMsg =" + jso.packageName);
          try {
            json.put("keytype", jso.signature);
            // new String uses the platform default charset. If this throws, uin, ret and err_msg
            // are not put, because they come after it in the same try.
            json.put("key", new String(jso.rawData));
            json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
            json.put("ret", jso.resultType);
            json.put("err_msg", jso.packageName);
          } catch (Exception e) {
            e.printStackTrace();
          }

        }

        private void handleGetWxLoginKey(JSCallbackResultObject jso,
                JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: uin =" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: result =" + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: errMsg =" + jso.packageName);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: wxLoginKey =" + jso.title);
            try
            {
                // The WX login key travels in title; null is sent as an empty string.
                json.put("key", (jso.title == null ? "" : jso.title));
                json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetQQLoginState(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: uin =" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: name = " + jso.refreshToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: state = " + jso.resultCode);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: result = " + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: errMsg = " + jso.packageName);
            try
            {
                // Unlike handleAccountState, any code other than 0 or 1 still yields state none.
                if (jso.resultCode == 0)
                {
                    json.put("state", "online");
                }
                else if (1 == jso.resultCode)
                {
                    json.put("state", "offline");
                }
                else
                {
                    json.put("state", "none");
                }

                if (jso.accessToken != null)
                {
                    json.put("uin", jso.accessToken);
                }

                // The display name travels in refreshToken and is omitted when null.
                if (jso.refreshToken != null)
                {
                    json.put("name", jso.refreshToken);
                }
                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetWxLoginState(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: uin =" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: name = " + jso.refreshToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: state = " + jso.resultCode);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: result = " + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: openId = " + jso.avatarUrl);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: faceUrl = " + jso.accountInfo.baseAccountInfo.faceUrl);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: union_id = " + jso.accountInfo.baseAccountInfo.unionId);
            try
            {
                if (jso.resultCode == 0)
                {
                    json.put("state", "online");
                }
                else if (1 == jso.resultCode)
                {
                    json.put("state", "offline");
                }
                else
                {
                    json.put("state", "none");
                }

                if (jso.accessToken != null)
                {
                    json.put("uin", jso.accessToken);
                }

                if (jso.refreshToken != null)
                {
                    json.put("name", jso.refreshToken);
                }

                // faceUrl and unionId are put only when non-null, so the page must treat wx_avatar
                // and union_id as optional.
                if (jso.accountInfo.baseAccountInfo.faceUrl != null)
                {
                    json.put("wx_avatar", jso.accountInfo.baseAccountInfo.faceUrl);
                }

                if (jso.accountInfo.baseAccountInfo.unionId != null)
                {
                    json.put("union_id", jso.accountInfo.baseAccountInfo.unionId);
                }

                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
                // The open id travels in avatarUrl.
                json.put("openid", jso.avatarUrl);

                if(jso.accountInfo != null && jso.accountInfo.baseAccountInfo != null) {
                  // accountid is always a string here; null becomes empty.
                  json.put("accountid", StringUtil.nullToEmpty(jso.accountInfo.baseAccountInfo.accountId));
                }
            }
            catch (JSONException e)
            {
                FileLog.logError(BelnoNorJsApiBridge.this.toString(), e.toString());
            }
        }

        private void handleGetAccountFace(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetAccountFaceResponse: result:" + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetAccountFaceResponse: accountFace:" + jso.summary);
            try
            {
                json.put("err_msg", "ok");
                json.put("ret", jso.resultType);
                // avatar is put only for a non-empty summary, so an empty face URL means no avatar
                // key at all.
                if (!TextUtils.isEmpty(jso.summary))
                {
                    json.put("avatar", jso.summary);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleLogoutQQResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLogoutQQResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLogoutQQResult: result = " + jso.resultType);
            try
            {
                // No err_msg is sent for logout, unlike the login handlers.
                json.put("uin", jso.accessToken);
                json.put("ret", jso.resultType);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleUinResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "uin:" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "result:" + jso.resultType);
            try
            {
                // Here ret carries the uin itself, not resultType.
                json.put("ret", jso.accessToken);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleLoginResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginResult: result = "
                    + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginResult: errMsg = " + jso.packageName);
            try
            {
                json.put("uin", jso.accessToken);
                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "clear sIsLoginQQWithFeedback");
            // This clears the flag on LoginTask, not QQLoginTask, after the JSON is built.
            LoginTask.sIsLoginQQWithFeedback = false;
        }

        // Posts the callback JSON to the page on the main thread.
        private void sendCallbackToJs(JSONObject json)
        {
            final JSONObject j = json;
            // WebView may only be touched on the main thread, and callers may be on the work
            // thread, so delivery is always posted to mainHandler.
            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // webView is read when the runnable runs, not when it was posted, so a view
                    // cleared in between makes the callback a silent no-op.
                    if (webView == null)
                    {
                        return;
                    }

                    // Before API 19 there is no isAttachedToWindow, so the call goes ahead
                    // unchecked; from 19 on it is dropped unless the WebView is still attached.
                    if (!(Build.VERSION.SDK_INT < 19 || (Build.VERSION.SDK_INT >= 19 && webView
                            .isAttachedToWindow())))
                    {
                        return;
                    }

                    try
                    {
                        String jsCode = String
                                .format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        toJsStringContent(j.toString()));
                        FileLog.logInfo("BelnoNorJsApiBridge", "JS_MSG_CALLBACK " + jsCode);
                        webView.loadUrl(jsCode);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Escapes s for use inside the single-quoted JS literal built in sendCallbackToJs. Each
         * character is mapped on its own, so branch order does not matter; for example it's 5%
         * becomes it\x27s 5\x25.
         */
        private String toJsStringContent(String s)
        {
            // The extra 16 is only an initial capacity; the builder grows if more escapes are
            // needed.
            StringBuilder sb = new StringBuilder(s.length() + 16);
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (c == '\\')
                {
                    sb.append("\\\\");
                }
                else if (c == '\'')
                {
                    sb.append("\\x27");
                }
                else if (c == '%')
                {
                    sb.append("\\x25");
                }
                else if (c == '\n')
                {
                    sb.append("\\n");
                }
                else if (c == '\r')
                {
                    sb.append("\\r");
                }
                else if (c == 0x2028 || c == 0x2029)
                {
                    sb.append(String.format("\\u%04x", (int) c));
                }
                else
                {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown without
         * being declared. The RuntimeException return type lets a caller write throw rethrow$(e)
         * to satisfy flow analysis; nothing is ever returned.
         */
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }


}
