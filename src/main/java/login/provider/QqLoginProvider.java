/*
 * Runs QQ login through the QQ SDK's Tencent class and then confirms it with the app's own server.
 * authorize checks that a QQ client package is installed, creates the shared SDK instance if
 * needed, and starts the SDK login. loginListener stores the token and openid from the SDK reply,
 * and fetchUserInfo then sends two asynchronous requests, one for the profile and one for the
 * union id. Whichever of the two finishes second calls performLogin, which fetches the device GUID
 * and sends an AccountVerifyRequest, blocking until the reply arrives. The final result, with the
 * server's account id, name and expiry, goes to the AuthCallback given to authorize.
 */
package login.provider;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;

import verify.AccountVerifyRequest;
import verify.ChannelManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import proxy.ProxyManager;

public class QqLoginProvider implements LoginProvider {
    final static String TAG = "h";
    /**
     * App id used to create the SDK instance and also sent as appId in the verification request.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * One SDK instance shared by all provider objects and by shareToQq; it is created lazily on
     * first use and not cleared here.
     */
    private static Tencent tencent = null;

    /**
     * State filled in across the callbacks: token and openid from the SDK login, nickname and
     * avatar from the profile request, union id from the union-id request, and uin, account name
     * and expiry from the server reply; onSuccess reads all of them.
     */
    private String unionId = "";
    private String accessToken = "";
    private String openId = "";
    private String qqUin = "";
    private String qqAccount = "";
    private String nickName = "";
    private String avatarUrl = "";
    private long expireTime = 0;
    /**
     * Callback of the latest authorize call; listeners read it when they fire, so a newer
     * authorize redirects pending results.
     */
    private AuthCallback callback;
    private Activity activity;
    /**
     * Passed through unchanged as the last argument of onSuccess.
     */
    private boolean needUserInfo;

    public void authorize(Activity activity, AuthCallback authCallback, boolean needUserInfo) {
        this.callback = authCallback;
        // If no QQ client is found and a callback is set, the caller gets onUnavailable and the
        // SDK login is skipped.
        if (!isQqInstalled() && null != this.callback) {
            this.callback.onUnavailable();
            return;
        }

        if (QqLoginProvider.tencent == null) {
            QqLoginProvider.tencent = Tencent.createInstance(QQ_APP_ID, ProxyManager.getContext());
        }

        this.needUserInfo = needUserInfo;
        this.activity = activity;
        // The SDK login reply is handled by loginListener below.
        QqLoginProvider.tencent.login(activity, "get_simple_userinfo", loginListener);

    }

    private boolean isQqInstalled() {
        // Checks for either of two client package names, building a new scanner for each check.
        return new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.mobileqq") || new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.tim");
    }

    public void release() {
    }

    public void login(LoginCallback callback) {
    }

    public void loginMobile(String countryCode, String phoneNum, String password, MobileLoginListener loginListener) {

    }

    /**
     * Each flag is set once its follow-up request has stored its result; the request that finishes
     * second sees the other flag set and starts performLogin.
     */
    AtomicBoolean userInfoReady = new AtomicBoolean();
    AtomicBoolean unionIdReady = new AtomicBoolean();

    public IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d(TAG, "login response fields: " + values.length());
            // Both flags are cleared before the new requests go out, so flags left from an earlier
            // attempt can't let the first new reply start the login alone.
            unionIdReady.set(false);
            userInfoReady.set(false);
            handleTokenResponse(values);
            // An empty token means handleTokenResponse failed or the reply had none; 111000 is the
            // same code used below when an SDK reply can't be parsed.
            if (!TextUtils.isEmpty(accessToken)) {
                fetchUserInfo();
            } else if (null != QqLoginProvider.this.callback) {
                QqLoginProvider.this.callback.onError(111000);
            }
        }
    };

    /**
     * Requests the user info and the union id; the login starts once both have arrived.
     */
    final void fetchUserInfo() {
        // The requests need a valid SDK session, which handleTokenResponse sets up from the login
        // reply; without one the caller gets 111100.
        if (null != tencent && tencent.isSessionValid()) {
            final IUiListener getUserInfoListener = new IUiListener() {
                @Override
                public void onError(UiError arg0) {
                    if (null != QqLoginProvider.this.callback) {
                        QqLoginProvider.this.callback.onError(arg0.errorCode);
                    }
                    FileLog.logInfo(QqLoginProvider.TAG, "getUserInfoListener : onError  " + arg0.errorCode);
                }

                @Override
                public void onComplete(Object arg0) {
                    JSONObject values = (JSONObject) arg0;
                    FileLog.logInfo(QqLoginProvider.TAG, "updateUserInfo : " + values.toString());
                    try {
                        // A missing nickname or figureurl_qq_2 field throws, which is reported as
                        // 111000 and returns, so userInfoReady stays false and this attempt never
                        // reaches performLogin.
                        nickName = values.getString("nickname");
                        avatarUrl = values.getString("figureurl_qq_2");
                    } catch (Exception e) {
                        if (null != QqLoginProvider.this.callback) {
                            QqLoginProvider.this.callback.onError(111000);
                        }
                        return;
                    }

                    // The own flag is set before the other one is read, so when both replies
                    // arrive at least one side sees both flags set.
                    userInfoReady.set(true);
                    if (unionIdReady.get()) {
                        // Counts a usage event just before server verification starts.
                        SoftUseUploadController.reportCount(34018, false);
                        performLogin(unionId, accessToken, openId);
                    }
                }

                @Override
                public void onCancel() {
                    FileLog.logInfo(QqLoginProvider.TAG, "getUserInfoListener : onCancel  ");
                    if (null != QqLoginProvider.this.callback) {
                        QqLoginProvider.this.callback.onCancel();
                    }
                }

                @Override
                public void onWarning(int i) {
                    FileLog.logInfo(QqLoginProvider.TAG, "onWarning  " + i);
                }
            };

            final IUiListener getUnionIdListener = new IUiListener() {
                @Override
                public void onError(UiError arg0) {
                    if (null != QqLoginProvider.this.callback) {
                        QqLoginProvider.this.callback.onError(arg0.errorCode);
                    }
                    FileLog.logInfo(QqLoginProvider.TAG, "getUnionIdListener : onError  " + arg0.errorCode);
                }

                @Override
                public void onComplete(Object arg0) {
                    // A null reply is treated as a missing union id, reported as 111000 together
                    // with a toast.
                    if (arg0 != null) {
                        JSONObject values = (JSONObject) arg0;
                        FileLog.logInfo(QqLoginProvider.TAG, "getUnionId : " + values.toString());
                        try {
                            // A reply without a unionid field throws, which is reported as 111000
                            // and leaves unionIdReady false.
                            unionId = values.getString("unionid");
                            unionIdReady.set(true);
                            if (userInfoReady.get()) {
                                SoftUseUploadController.reportCount(34018, false);
                                performLogin(unionId, accessToken, openId);
                            }
                        } catch (Exception e) {
                            if (null != QqLoginProvider.this.callback) {
                                QqLoginProvider.this.callback.onError(111000);
                            }
                            FileLog.logInfo(QqLoginProvider.TAG, "getUnionIdListener : onComplete   Exception" + e.getMessage());
                        }
                    } else {
                        if (null != QqLoginProvider.this.callback) {
                            QqLoginProvider.this.callback.onError(111000);
                        }
                        Toast.makeText(AppContext.context, "no unionid", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onCancel() {
                    if (null != QqLoginProvider.this.callback) {
                        QqLoginProvider.this.callback.onCancel();
                    }
                    FileLog.logInfo(QqLoginProvider.TAG, "getUnionIdListener : onCancel  ");
                }

                @Override
                public void onWarning(int i) {
                    FileLog.logInfo(QqLoginProvider.TAG, "onWarning  " + i);
                }
            };

            // Both requests use the token installed by handleTokenResponse and are sent back to
            // back without waiting, so their replies can arrive in either order.
            UserInfo qqUserInfo = new UserInfo(AppContext.context, tencent.getQQToken());
            qqUserInfo.getUserInfo(getUserInfoListener);

            UnionInfo unionInfo = new UnionInfo(AppContext.context, tencent.getQQToken());
            unionInfo.getUnionId(getUnionIdListener);
        } else {
            callback.onError(111100);
        }
    }

    /**
     * Reads access_token, expires_in and openid; any missing key throws and clears the token and
     * openid, so the caller then sees an empty token.
     */
    public void handleTokenResponse(JSONObject boundle) {
        try {
            String tmpAccessToken = boundle.getString("access_token");
            String expiresIn = boundle.getString("expires_in");
            String tmpOpenId = boundle.getString("openid");
            FileLog.logInfo(QqLoginProvider.class.getSimpleName(), "openid = " + tmpOpenId);
            // The values are stored before the emptiness check, so an empty value still replaces
            // the previous one, while the SDK session is updated only when all three are
            // non-empty.
            openId = tmpOpenId;
            accessToken = tmpAccessToken;
            if (!TextUtils.isEmpty(tmpAccessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(tmpOpenId)) {
                tencent.setAccessToken(tmpAccessToken, expiresIn);
                tencent.setOpenId(tmpOpenId);
            }
        } catch (Exception e) {
            accessToken = "";
            openId = "";
            FileLog.logInfo(QqLoginProvider.TAG, "handleTokenResponse Exception " + e.getMessage());
        }
    }

    /**
     * Receives the union id, token and openid as they stood when the second follow-up reply
     * arrived.
     */
    private void performLogin(final String u, final String a, final String o) {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            public void onGuid(String guid) {
                FileLog.logInfo(QqLoginProvider.TAG, "GUID : " + guid);
                int ret = verifyAccount(u, a, o, guid);
                FileLog.logInfo(QqLoginProvider.TAG, "ret : " + Integer.toString(ret));

                // 1003 counts as success as well as 0; convertResultCode maps server types 102 and
                // 1003 to it.
                if (ret == 0 || ret == 1003) {
                    if (null != QqLoginProvider.this.callback) {
                        QqLoginProvider.this.callback.onSuccess(qqUin, qqAccount, u, nickName, avatarUrl, o, a, expireTime, needUserInfo);
                    }
                } else {
                    // Failures are counted as a separate usage event before the error reaches the
                    // caller.
                    SoftUseUploadController.reportCount(34019, false);
                    if (null != QqLoginProvider.this.callback) {
                        QqLoginProvider.this.callback.onError(ret);
                    }
                }

            }
        });
    }

    /**
     * Sends the request and waits on a one-slot queue for the reply; it returns -999 or -100 if
     * nothing was taken, 201 for the -1 marker from fail(), and otherwise convertResultCode's
     * value.
     */
    private int verifyAccount(String unionId, String accessToken, String openid, String guid) {
        AccountVerifyRequest request = buildRequest(unionId, accessToken, openid, guid);
        final ChannelManager resp = new ChannelManager();
        final LinkedBlockingQueue<ChannelManager> queue = new LinkedBlockingQueue<ChannelManager>(1);

        // Command 7019 is sent, and only a reply with command id 17019 and a ChannelManager body
        // is accepted; anything else queues the -1 marker.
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
                // -1 marks a local failure, which verifyAccount turns into 201.
                resp.result = -1;
                queue.add(resp);
            }

        });

        // blocks until the callback has put a response into the queue
        ChannelManager response = null;
        try {
            // take() waits with no timeout; if it is interrupted, response stays null and is
            // handled below.
            response = queue.take();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            FileLog.logError(TAG, "handleResp resp == null");
            // When the network layer has flagged a refused connection, the flag is reset and -999
            // is returned, so the next attempt starts without it.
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

        if (loginResult == 0 || loginResult == 1003) {
            // Only on 0 or 1003 are the account id, name and expiry kept for onSuccess; qqAccount
            // takes the reply's nickName field.
            qqUin = response.accountId;
            qqAccount = response.nickName;
            expireTime = response.expireTime;
        }
        return loginResult;
    }

    /**
     * Maps server result types to app codes, e.g. 102 becomes 1003, 107 becomes 1004, 5 becomes
     * 254, 6 becomes 209, 400 becomes 207 and 200 becomes 255; an unknown type gives -102 when the
     * reply named an account and -101 otherwise.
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

    private AccountVerifyRequest buildRequest(String u, String a, String o, String guid) {
        // A null version or device id becomes an empty string in the request.
        String version = ConfigFacade.getSyncedText();
        String deviceId = PlatformInfo.getDeviceId();

        AccountVerifyRequest req = new AccountVerifyRequest();
        req.version = StringUtil.nullToEmpty(version);
        req.deviceId = StringUtil.nullToEmpty(deviceId);
        req.languageCode = 2052;
        // The reserved fields get empty values rather than null.
        req.reservedData = new byte[0];
        req.reservedInfo = "";
        req.reservedName = "";
        req.reservedString = "";
        req.reservedBlob = new byte[0];
        req.guid = guid;
        // Login type 10 is used here; WeChatLoginProvider sends type 7 with the same request
        // class.
        req.loginType = 10;
        req.appId = QQ_APP_ID;
        req.accessToken = a;
        req.openId = o;
        // The account field carries the union id, with null sent as an empty string.
        req.account = StringUtil.nullToEmpty(u);
        return req;
    }

    /**
     * Rejects a null or empty JSON reply with onError(0) and passes errors and cancels straight to
     * the callback; subclasses override doComplete to handle a non-empty reply.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            if (null == response) {
                if (null != QqLoginProvider.this.callback) {
                    QqLoginProvider.this.callback.onError(0);
                }
                return;
            }

            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                if (null != QqLoginProvider.this.callback) {
                    QqLoginProvider.this.callback.onError(0);
                }
                return;
            }

            FileLog.logInfo(QqLoginProvider.TAG, "BaseUiListener : " + jsonResponse.length());
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            FileLog.logInfo(QqLoginProvider.TAG, "doComplete : " + values.length());
        }

        @Override
        public void onError(UiError e) {
            if (null != QqLoginProvider.this.callback) {
                QqLoginProvider.this.callback.onError(e.errorCode);
            }
        }

        @Override
        public void onCancel() {
            if (null != QqLoginProvider.this.callback) {
                QqLoginProvider.this.callback.onCancel();
            }
        }

        @Override
        public void onWarning(int i) {
            FileLog.logInfo(QqLoginProvider.TAG, "onWarning  " + i);
        }

    }

    /**
     * Static share entry that reuses or creates the shared SDK instance and passes the four
     * strings and req_type 1 to the SDK in a Bundle.
     */
    public static void shareToQq(
            Activity activity,
            String title,
            String imageUrl,
            String summary,
            String targeturl,
            com.tencent.tauth.IUiListener listener
    ) {
        final Bundle params = new Bundle();
        params.putString("targetUrl", targeturl);
        params.putString("title", title);
        params.putString("imageUrl", imageUrl);
        params.putInt("req_type", 1);
        params.putString("summary", summary);

        // This is the same lazy creation as in authorize, so sharing works before any login.
        if (null == QqLoginProvider.tencent)

        {
            QqLoginProvider.tencent = Tencent.createInstance(QQ_APP_ID, ProxyManager.getContext());
        }

        QqLoginProvider.tencent.shareToQQ(activity, params, listener);
    }
}
