/*
 * Obtains an activity token and reports it through an ActTokenCallback. fetchToken uses the
 * optional tag and loginType to choose one source: the health session, the main account, a
 * game-package account or a task account. Each source either sends one request through the
 * SharkNetworkManager singleton, or calls onFailure at once when it has no usable login. A request
 * is sent with a TokenResultListener wrapping the caller's callback. That listener turns the reply
 * into onSuccess with the token or into onFailure.
 */
package app.health.net;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import garvonor.GarvoNor;
import protocol.ErrorInfo;
import protocol.ReportInfo;
import BELNONOR.ActTokenReq;
import BELNONOR.ActTokenRsp;

public class ActTokenRequester implements ActTokenService {

    public static final String TAG = "b";

    /**
     * When no request is sent, the callback fires before this method returns. Otherwise it fires
     * later from TokenResultListener.
     */
    @Override
    public void fetchToken(String actId, int loginType, String auth, String optional, String optionalExt, final ActTokenCallback callback) {
        FileLog.logInfo(TAG, "test_health_h5  getActToken");

        ActTokenReq req = new ActTokenReq();
        req.actId = actId;
        req.auth = auth;

        // Without an optional tag the account source is chosen by loginType
        if (TextUtils.isEmpty(optional)) {
            // A loginType other than 0, 1 or 2 sends no request and reports failure.
            if (loginType == 0) {
                requestLoginToken(actId, auth, callback);
            } else if (loginType == 1) {
                requestGamePackageToken(actId, auth, callback);
            } else if (loginType == 2) {
                requestTaskToken(actId, auth, callback);
            } else {
                callback.onFailure();
            }
        } else if ("BELNONOR_HEALTH".equals(optional)) {
            // The tag match is exact and case-sensitive, so "belnonor_health" falls into the final
            // else and fails at once.
            requestHealthToken(optionalExt, loginType, actId, auth, callback);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Sends a ReportInfo built from the stored health session and passes a fresh ErrorInfo to
     * receive the reply. The listener then takes the token from ErrorInfo.message when its code is
     * 0. The session's uin goes into timestamp and openId into name, while the activity id and
     * auth go into type and extra.
     */
    private void requestHealthToken(String optionalExt, int loginType, String actId, String auth, final ActTokenCallback callback) {
        GarvoNor account = HealthLoginManager.getInstance().loadSession();
        if (account.isValid()) {
            FileLog.logInfoByObject(ActTokenRequester.class, "test_health_h5 handleHealth valid " + account);
            ReportInfo reportInfo = new ReportInfo();
            reportInfo.timestamp = account.uin;
            reportInfo.type = actId;
            reportInfo.name = account.openId;
            reportInfo.extra = auth;
            // Unlike the 7113 sends below, this overload takes no second numeric argument.
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    3550,
                    reportInfo,
                    new ErrorInfo(),
                    new TokenResultListener(callback));

        } else {
            FileLog.logInfoByObject(ActTokenRequester.class, "test_health_h5 handleHealth invalid");
            callback.onFailure();
        }
    }

    /**
     * Accepts any logged-in main account whatever its account type, unlike the game-package and
     * task paths, which require types 7 and 10. A user who is not logged in gets onFailure with no
     * request.
     */
    private void requestLoginToken(String actId, String auth, ActTokenCallback callback) {
        if (AccountApiProvider.getAccount().isLogined()) {
            ActTokenReq req = new ActTokenReq();
            req.accountId = AccountApiProvider.getAccount().getAccount();
            req.actId = actId;
            req.loginKey = AccountApiProvider.getAccount().getLoginKey();
            req.auth = auth;
            // The three non-health paths all send with 7113, 0 and an ActTokenRsp. That lets
            // TokenResultListener handle their replies in one branch.
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    7113,
                    0,
                    req,
                    new ActTokenRsp(),
                    new TokenResultListener(callback));
        } else {
            callback.onFailure();
        }
    }

    /**
     * Tries two credential sources in order: a logged-in main account of type 7, then the Wx login
     * held by GameAccountManager, whose union id and login key fill accountId and loginKey. A user
     * with both uses the main account. For example, a type-10 main account together with a Wx
     * login falls through to the Wx branch.
     */
    private void requestGamePackageToken(String actId, String auth, ActTokenCallback callback) {
        // actId and auth are set before the branch so both credential sources send them.
        ActTokenReq req = new ActTokenReq();
        req.actId = actId;
        req.auth = auth;
        if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 7) {
            req.accountId = AccountApiProvider.getAccount().getAccount();
            req.loginKey = AccountApiProvider.getAccount().getLoginKey();
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    7113,
                    0,
                    req,
                    new ActTokenRsp(),
                    new TokenResultListener(callback));
        } else if (GameAccountManager.getInstance().isWxLogin()) {
            WxLoginInfo loginInfo = GameAccountManager.getInstance().getLocalData().getWxInfo();
            req.accountId = loginInfo.wxUnionId;
            req.loginKey = loginInfo.loginKey;
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    7113,
                    0,
                    req,
                    new ActTokenRsp(),
                    new TokenResultListener(callback));
        } else {
            callback.onFailure();
        }
    }

    /**
     * Only a logged-in main account of type 10 qualifies. There is no fallback source, so any
     * other login state fails at once.
     */
    private void requestTaskToken(String actId, String auth, ActTokenCallback callback) {
        ActTokenReq req = new ActTokenReq();
        req.actId = actId;
        req.auth = auth;
        if (AccountApiProvider.getAccount().isLogined() && AccountApiProvider.getAccount().getAccountType() == 10) {
            req.accountId = AccountApiProvider.getAccount().getAccount();
            req.actId = actId;
            req.loginKey = AccountApiProvider.getAccount().getLoginKey();
            req.auth = auth;
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    7113,
                    0,
                    req,
                    new ActTokenRsp(),
                    new TokenResultListener(callback));
        } else {
            callback.onFailure();
        }
    }

    /**
     * Adapts a network reply to ActTokenCallback and accepts two reply shapes. An ActTokenRsp with
     * ret and token comes from the login, game-package and task paths. An ErrorInfo with code and
     * message comes from the health path.
     */
    static class TokenResultListener implements ResponseCallback {
        private ActTokenCallback callback;

        public TokenResultListener(ActTokenCallback callback) {
            this.callback = callback;
        }

        /**
         * Success needs all four: exeResult 0, a reply of one of the two known types, a zero
         * status field and a non-blank text. For example, exeResult 0 with ret 0 and token ""
         * still fails. Any non-zero exeResult fails whatever the reply holds.
         */
        @Override
        public void onFinish(int cmdId, int seqNo, int exeResult, int serverCode, PrileLia jceResp) {
            FileLog.logInfo(TAG, "onFinish");
            int result = exeResult;
            if (result == 0 && jceResp != null && jceResp instanceof ActTokenRsp) {
                // Exceptions from the cast or from the callback itself are caught and turned into
                // onFailure. So if onSuccess throws, onFailure runs after it.
                try {
                    ActTokenRsp rsp = (ActTokenRsp) jceResp;
                    FileLog.logInfo(TAG, " ret : " + Integer.toString(rsp.ret) + " token : " + rsp.ret);
                    if (null != callback) {
                        if (rsp.ret == 0 && !StringUtil.isBlank(rsp.token)) {
                            FileLog.logInfo(TAG, "test_health_h5 resultSuccess");
                            callback.onSuccess(rsp.token);
                        } else {
                            FileLog.logInfo(TAG, "test_health_h5 resultFail ret : " + Integer.toString(rsp.ret));
                            callback.onFailure();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            } else if (result == 0 && jceResp instanceof ErrorInfo) {
                try {
                    ErrorInfo rsp = (ErrorInfo) jceResp;
                    FileLog.logInfo(TAG, " ret : " + Integer.toString(rsp.code) + " token : " + rsp.code);
                    if (null != callback) {
                        if (rsp.code == 0 && !StringUtil.isBlank(rsp.message)) {
                            FileLog.logInfo(TAG, "test_health_h5 resultSuccess");
                            callback.onSuccess(rsp.message);
                        } else {
                            FileLog.logInfo(TAG, "test_health_h5 resultFail ret : " + Integer.toString(rsp.code));
                            callback.onFailure();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            } else {
                callback.onFailure();
            }
        }
    }


}
