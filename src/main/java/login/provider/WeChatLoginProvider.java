/*
 * Runs WeChat login. login sends a SendAuth request through the WeChat SDK, and the result is
 * expected as a local broadcast that LoginResultReceiver, registered in the constructor, picks up.
 * On a success code the returned code is verified on a background thread: the device GUID is
 * fetched, an AccountVerifyRequest carrying the code is sent, and the call blocks until the reply
 * arrives, whose tokens and profile fields are stored and passed to LoginCallback.onSuccess.
 * Cancel, denial and other codes go straight to the callback. The receiver is unregistered after
 * one handled broadcast, when WeChat is missing, or on release, so an instance serves one attempt.
 */
package login.provider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import verify.AccountVerifyRequest;
import verify.ChannelManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import com.tencent.belnonor.wxapi.WeChatConfig;

import executor.BackgroundExecutor;

import java.util.concurrent.LinkedBlockingQueue;

public class WeChatLoginProvider implements LoginProvider {

    private static final String TAG = "i";

    /**
     * Registered in the constructor, and unregistered after the first result broadcast, on
     * release, or when WeChat is not installed.
     */
    private LoginResultReceiver resultReceiver;
    /**
     * Set by login and read by the receiver and by the background verification when they fire.
     */
    private LoginCallback callback;
    private boolean released;


    /**
     * These fields are filled from the server reply only when verification returns 0 or 1003, then
     * passed to onSuccess.
     */
    private String unionId;
    private String accessToken;
    private String refreshToken;
    private String scope;
    private String openId;
    private String nickName;
    private String avatarUrl;
    private String gender;
    private String language;
    private long expireTime;
    /**
     * Created once per instance with the app id from WeChatConfig.
     */
    private IWXAPI wxApi = null;
    public WeChatLoginProvider() {

        wxApi = WXAPIFactory.createWXAPI(AppContext.context, WeChatConfig.getAppId());
        // The receiver is active from construction, before login is ever called.
        registerResultReceiver();
    }

    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.belnonor.ACTION_LOGIN_RESULT");
        resultReceiver = new LoginResultReceiver();
        try {
            // Registration errors are caught and printed, not rethrown.
            LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(resultReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregistering can be reached from the receiver, login and release, so it may run more than
     * once; errors are only logged.
     */
    private void unregisterResultReceiver() {
        try {
            LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(resultReceiver);
        } catch (Throwable th) {
            FileLog.logError(TAG, th.toString());
        }
    }

    public void release() {
        unregisterResultReceiver();
        released = true;
    }

    public void loginMobile(String countryCode, String phoneNum, String password, MobileLoginListener loginListener) {
        // Phone login isn't supported here; calling it throws IllegalAccessError.
        throw new IllegalAccessError("You can't login mobile in " + this.getClass().getSimpleName());
    }

    private void verifyWxCode(final String code) {

        // Verification blocks on a queue, so it is moved off the receiver's thread onto the
        // background executor before the GUID is fetched.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    public void onGuid(String guid) {
                        FileLog.logInfo(TAG, "code:" + code);
                        int ret = verifyAccount(code, guid);
                        // 0 and 1003 both count as success, as in QqLoginProvider.
                        if (ret == 0 || ret == 1003) {
                            if (null != WeChatLoginProvider.this.callback) {
                                // The WeChat code itself is passed along with the stored token and
                                // profile fields.
                                WeChatLoginProvider.this.callback.onSuccess(openId, nickName, unionId, gender, avatarUrl, accessToken, refreshToken, scope, code, language, expireTime);
                            }
                        } else {
                            if (null != WeChatLoginProvider.this.callback) {
                                WeChatLoginProvider.this.callback.onError(ret);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Same shape as QqLoginProvider.verifyAccount: it returns -999 or -100 when nothing was taken,
     * 201 for the -1 marker, and otherwise convertResultCode's value.
     */
    private int verifyAccount(String code, String guid) {
        AccountVerifyRequest request = buildRequest(code, guid);
        final ChannelManager resp = new ChannelManager();
        final LinkedBlockingQueue<ChannelManager> queue = new LinkedBlockingQueue<ChannelManager>(1);
        // Only command id 17019 with a ChannelManager body is accepted; anything else queues the
        // -1 marker that becomes 201.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7019, 0, request, resp, new ResponseCallback() {

            public void onFinish(int seqNo, int cmdId, int errCode, int resCode, PrileLia body) {
                if (cmdId == 17019 && null != body) {
                    if (body instanceof ChannelManager) {
                        ChannelManager result = (ChannelManager) body;
                        queue.add(result);
                    } else {
                        fail();
                    }
                } else {
                    FileLog.logInfo(TAG, "doVerifyAccount resp illegal");
                    fail();
                }
            }

            private void fail() {
                FileLog.logDebug(TAG, "err");
                ChannelManager resp = new ChannelManager();
                resp.result = -1;
                queue.add(resp);
            }

        });

        // blocks until the callback has put a response into the queue
        ChannelManager response = null;
        try {
            // take() waits with no timeout; an interrupt leaves response null.
            response = queue.take();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response == null) {
            FileLog.logError(TAG, "handleResp resp == null");
            // A refused-connection flag is reset and reported as -999 instead of -100.
            if (NetworkUtil.isNetworkConnectRefuse()) {
                FileLog.logError(TAG, "isNetworkConnectRefuse is true");
                NetworkUtil.setNetworkConnectRefuse(false);
                return -999;
            }
            return -100;
        }

        if (response.result == -1) {
            return 201;
        }

        int loginResult = convertResultCode(response.result, response.accountName);
        // Fields are overwritten only on success; after a failure, values from any earlier success
        // stay in place.
        if (loginResult == 0 || loginResult == 1003) {
            unionId = response.unionId;
            accessToken = response.accessToken;
            refreshToken = response.refreshToken;
            scope = response.scope;
            avatarUrl = response.avatarUrl;
            // openId comes from the reply's accountId field.
            openId = response.accountId;
            nickName = response.nickName;
            gender = response.gender;
            language = response.language;
            expireTime = response.expireTime;

            FileLog.logInfo(TAG, "doVerifyAccount mUnionId = " + unionId);
        }

        return loginResult;
    }


    /**
     * Same table as QqLoginProvider.convertResultCode, e.g. server type 6 yields 209, and an
     * unknown type such as 7 yields -102 if accountName is non-empty, else -101.
     */
    protected int convertResultCode(int serverResultType, String accountName) {
        int accountDef;
        switch (serverResultType) {
            case 0:
                accountDef = 0;
                break;
            case 102:
            case 1003:
                accountDef = 1003;
                break;
            case 107:
            case 1004:
                accountDef = 1004;
                break;
            case 5:
                accountDef = 254;
                break;
            case 6:
                accountDef = 209;
                break;
            case 101:
                accountDef = 101;
                break;

            case 200:
            case 255:
                accountDef = 255;
                break;

            case 400:
                accountDef = 207;
                break;
            case 203:
                accountDef = 203;
                break;
            default:
                accountDef = (accountName != null && accountName.length() > 0) ? -102 : -101;
                break;
        }
        FileLog.logInfo(TAG, "RESULT_TYPE = " + serverResultType + ", accountDef = " + accountDef);
        return accountDef;
    }


    private AccountVerifyRequest buildRequest(String code, String guid) {
        String version = ConfigFacade.getSyncedText();
        String deviceId = PlatformInfo.getDeviceId();

        AccountVerifyRequest req = new AccountVerifyRequest();
        // Type 7 with an empty account, so the WeChat code in wxCode stands in for the user's
        // identity.
        req.loginType = 7;
        req.account = "";
        // A null version or device id becomes an empty string.
        req.version = version == null ? "" : version;
        req.deviceId = deviceId == null ? "" : deviceId;
        req.languageCode = 2052;
        req.reservedData = new byte[0];
        req.reservedInfo = "";
        req.reservedName = "";
        req.reservedString = "";
        req.reservedBlob = new byte[0];
        req.guid = guid;
        req.wxCode = code;
        return req;
    }

    public void login(LoginCallback callback) {

        this.callback = callback;

        boolean installed = false;
        try {
            // An exception from the install check counts as not installed.
            installed = wxApi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!installed) {
            if (null != this.callback) {
                this.callback.onUnavailable();
            }
            // With WeChat missing no result broadcast is expected, so the receiver is dropped
            // right away.
            unregisterResultReceiver();
            return;
        }

        final com.tencent.mm.opensdk.modelmsg.SendAuth.Req req = new SendAuth.Req();
        FileLog.logDebug(TAG, "SendAuth.Req = " + req);
        req.scope = "snsapi_userinfo";
        req.state = "none";
        req.transaction = "com.tencent.belnonor.ACTION_WECHAT_LOGIN";
        FileLog.logDebug(TAG, "mWxApi.isWXAppSupportAPI()");
        // sendReq hands over to WeChat; the outcome comes back through LoginResultReceiver, not
        // from this call.
        this.wxApi.sendReq(req);
    }

    public void authorize(Activity activity, AuthCallback authCallback, boolean needUserInfo) {

    }

    private class LoginResultReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action) {
                // Only this action is handled; after dispatch the receiver removes itself, so
                // later broadcasts don't reach this instance.
                if (action.equals("com.tencent.belnonor.ACTION_LOGIN_RESULT")) {
                    // A missing result extra defaults to -3, which falls to the default branch and
                    // reaches onError(-3).
                    int result = intent.getIntExtra("LOGIN_RESULT_CODE", -3);
                    String code = intent.getStringExtra("LOGIN_WECHAT_CODE");
                    // 0 starts server verification with the code, -2 is a cancel, -4 is a denial,
                    // and any other value goes to onError.
                    switch (result) {
                        case 0:
                            verifyWxCode(code);
                            break;
                        case -2:
                            if (null != callback) {
                                callback.onCancel();
                            }
                            break;
                        case -4:
                            if (null != callback) {
                                callback.onAuthDenied();
                            }
                            break;
                        default:
                            if (null != callback) {
                                callback.onError(result);
                            }
                            break;
                    }
                    /**
                     * 取消广播接收
                     */
                    unregisterResultReceiver();
                }

            }
        }
    }
}
