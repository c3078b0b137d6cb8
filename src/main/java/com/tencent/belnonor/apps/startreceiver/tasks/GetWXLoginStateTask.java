/*
 * Answers a request for the WeChat login state by broadcasting a JSCallbackResultObject with
 * action GET_WX_LOGIN_STATE_RESULT to this app's own package. run reads the session, src and
 * goldmodule extras from the Intent parameter and then picks one of four reply builders. A health
 * source leads to the obterel or health reply. A logged-in account of type 7 goes through an
 * asynchronous guid and identity lookup before sendResult. Every other case reads the game account
 * on the main thread. The session is echoed back in openId on every reply except the NONE replies
 * of the health and obterel builders.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import garvonor.GarvoNor;
import account.login2.UserIdentityProcessor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util4.MainThread2;

import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.qqpim.apps.startreceiver.access.JSAccountInfo;
import com.tencent.qqpim.apps.startreceiver.access.JSBaseAccountInfo;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

public class GetWXLoginStateTask extends BgTaskBase {

    private static final String TAG = "GetWXLoginStateTask";
    /**
     * Values written to result.resultCode. OFFLINE is produced only by the identity check in run; the
     * other paths report ONLINE or NONE.
     */
    private static final int ONLINE = 0;
    private static final int OFFLINE = 1;
    private static final int NONE = 2;
    /**
     * Set in run from the "src" and "goldmodule" extras. getStringExtra yields null for a missing
     * extra, so run compares src against constants and normalizes module before using it.
     */
    private String src = "";
    private String module = "";

    /**
     * param must be the request Intent, because run casts it. A wrong type or null is caught
     * there, which leaves session empty and src and module unchanged.
     */
    public GetWXLoginStateTask(int batchId, Object param) {
        super(batchId, param);
    }

    @Override
    public void run() {
        String session = null;
        // Any failure while reading extras is logged and not rethrown, so the task still replies,
        // using whatever values were read before the failure.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
            src = intent.getStringExtra("src");
            module = intent.getStringExtra("goldmodule");
        } catch (Throwable t) {
            t.printStackTrace();
            FileLog.logError(TAG, t.toString());
        }
        // From here on session is never null, so every reply builder can copy it without further
        // checks.
        session = StringUtil.nullToEmpty(session);
        // A health source wins over the account check below, so these requests never go through
        // the identity lookup.
        if ("BELNONOR_HEALTH".equals(src)) {
            // The match is null-safe and ignores case, so "gold_module_obterel" also matches. A
            // null module or any other value picks the health reply.
            if (StringUtil.nullToEmpty(module).equalsIgnoreCase("GOLD_MODULE_OBTEREL")) {
                sendResultForObterel(session);
            } else {
                sendResultForHealth(session);
            }
        } else if (AccountApiProvider.getAccount().isLogined()
                && AccountApiProvider.getAccount().getAccountType() == 7) {
            // A final copy is needed because session is reassigned above, and the anonymous
            // callbacks can only capture effectively final locals.
            final String session0 = session;
            // Both steps are asynchronous. run returns before any reply, and the reply is
            // broadcast from the identity callback once the guid is known.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid,
                            new UserIdentityProcessor.ResultListener() {

                                @Override
                                public void onResult(int ret) {
                                    // Only ret 0 counts as online. Any other code, such as 1 or
                                    // -1, is reported as OFFLINE.
                                    if (ret == 0) {
                                        sendResult(session0, ONLINE);
                                    } else {
                                        sendResult(session0, OFFLINE);
                                    }
                                }
                            });
                }
            });

        } else {
            final String session0 = session;
            // resetState runs later on the main thread rather than on the task's thread, and so do
            // its GameAccountManager reads and its broadcast.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resetState(session0);
                }
            });
        }
    }

    /**
     * Reports ONLINE when GameAccountManager says WeChat is logged in and NONE otherwise. The
     * stored WxLoginInfo fields are sent in both cases, so a NONE reply carries whatever the local
     * data holds.
     */
    private void resetState(String session) {
        Log.i(TAG, "resetState: " + GameAccountManager.getInstance().isWxLogin());
        int state = GameAccountManager.getInstance().isWxLogin() ? ONLINE : NONE;
        WxLoginInfo wxLoginInfo = GameAccountManager.getInstance().getLocalData().getWxInfo();
        // The arguments are positional, and sendGameResult puts them into differently named result
        // fields, so this order must match its parameter list.
        sendGameResult(session, wxLoginInfo.wxAccessToken, wxLoginInfo.qqOpenId, wxLoginInfo.wxNickName, wxLoginInfo.wxAvatarUrl,
                wxLoginInfo.wxUnionId, wxLoginInfo.uin, wxLoginInfo.loginKey, wxLoginInfo.wxRecycleKey, state);
    }

    /**
     * Builds the game-account reply purely from its arguments, without reading any account state,
     * and copies state into resultCode unchanged.
     */
    private static void sendGameResult(String session, String token, String openId, String nickName,
            String faceUrl, String union_id, long uin, String wxLoginKey, String wxRecycleLoginKey,
            int state) {

        // The token and both login keys are logged only by length, while the other values are
        // logged in full.
        Log.i(TAG, "sendGameResult token length: " + StringUtil.nullToEmpty(token).length());
        Log.i(TAG, "sendGameResult openId: " + openId);
        Log.i(TAG, "sendGameResult nickName: " + nickName);
        Log.i(TAG, "sendGameResult avctorUrl: " + faceUrl);
        Log.i(TAG, "sendGameResult union_id: " + union_id);
        Log.i(TAG, "sendGameResult uin: " + uin);
        Log.i(TAG, "sendGameResult wxLoginKey length: " + StringUtil.nullToEmpty(wxLoginKey).length());
        Log.i(TAG, "sendGameResult wxRecycleLoginKey length: "
                + StringUtil.nullToEmpty(wxRecycleLoginKey).length());

        JSCallbackResultObject result = new JSCallbackResultObject();

        // The field names don't match their contents. openId holds the session, accessToken holds
        // the uin as decimal text (uin 12345 gives "12345"), refreshToken holds the nickname and
        // avatarUrl holds the openId. Receivers read these positions, so keep the mapping when
        // editing.
        result.openId = StringUtil.nullToEmpty(session);
        result.accessToken = Long.toString(uin);
        result.refreshToken = StringUtil.nullToEmpty(nickName);
        result.avatarUrl = StringUtil.nullToEmpty(openId);

        result.accountInfo = new JSAccountInfo();
        result.accountInfo.accountType = JSAccountInfo.AccountType.WX;
        JSBaseAccountInfo info = new JSBaseAccountInfo();
        result.accountInfo.baseAccountInfo = info;
        info.faceUrl = StringUtil.nullToEmpty(faceUrl);; // 用户头像地址
        info.nickName = StringUtil.nullToEmpty(nickName);// 用户名称
        info.loginKey = StringUtil.nullToEmpty(wxLoginKey);
        info.wxOpenId = StringUtil.nullToEmpty(openId);
        info.unionId = StringUtil.nullToEmpty(union_id);
        // Unlike the other fields, the recycle key is not passed through nullToEmpty, so errorMsg
        // can be null.
        result.errorMsg = wxRecycleLoginKey;
        result.resultCode = state;
        // resultType is always 0 and packageName (the page's err_msg) always "ok", even for NONE.
        // Only resultCode (the state) tells the receiver the outcome.
        result.resultType = 0;
        result.packageName = "ok"; // 安卓端默认返回"ok"就好了。这里没有错误提示和错误码

        Bundle bundle = new Bundle();
        // The class loader lets the bundle rebuild the JSCallbackResultObject parcelable. The
        // receiver must read it back under the "OBJECT" key.
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", result);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * Reports ONLINE only when the GoldScoreManager account is valid and the shared account is
     * non-null and logged in. Otherwise resultCode is NONE and no session or account fields are
     * written.
     */
    private static void sendResultForObterel(String session) {
        JSCallbackResultObject result = new JSCallbackResultObject();
        GarvoNor gAccount = GoldScoreManager.getInstance().getAccount();
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        if (gAccount.isValid() && accountInfo != null && accountInfo.isLogined()) {

            result.openId = StringUtil.nullToEmpty(session);
            // These use the same field positions as the other replies: the uin as text, the user
            // token in refreshToken and the openId in avatarUrl. extra carries the gold account's
            // openId.
            result.accessToken = String.valueOf(accountInfo.getUin());
            result.refreshToken = accountInfo.getUserToken();
            result.avatarUrl = accountInfo.getOpenId();

            result.accountInfo = new JSAccountInfo();
            result.accountInfo.accountType = JSAccountInfo.AccountType.WX;

            result.extra = StringUtil.nullToEmpty(gAccount.openId);

            JSBaseAccountInfo info = new JSBaseAccountInfo();
            result.accountInfo.baseAccountInfo = info;
            // info.uin and info.unionId both come from the gold account's uin, so uin 42 gives
            // "42" in each. authKey and loginKey both take its openId.
            info.uin = String.valueOf(gAccount.uin);
            info.authKey = gAccount.openId;
            // faceUrl is filled from getSecret and nickName from getUserToken, the same sources
            // sendResult uses.
            info.faceUrl = StringUtil.nullToEmpty(accountInfo.getSecret());; // 用户头像地址
            info.nickName = StringUtil.nullToEmpty(accountInfo.getUserToken());// 用户名称
            info.loginKey = StringUtil.nullToEmpty(gAccount.openId);
            info.wxOpenId = StringUtil.nullToEmpty(accountInfo.getOpenId());
            info.unionId = StringUtil.nullToEmpty(String.valueOf(gAccount.uin));

            Log.i(TAG, "sendResult uin: " + result.accessToken);
            Log.i(TAG, "sendResult name: " + result.refreshToken);
            Log.i(TAG, "sendResult openId: " + result.avatarUrl);
            Log.i(TAG, "sendResult name: " + result.refreshToken);
            Log.i(TAG, "sendResult faceUrl: " + info.faceUrl);
            Log.i(TAG, "sendResult wx_openid: " + info.wxOpenId);
            Log.i(TAG, "sendResult union_id: " + info.unionId);
            result.resultCode = ONLINE;
        } else {
            result.resultCode = NONE;
        }
        result.resultType = 0;
        result.packageName = "ok"; // 安卓端默认返回"ok"就好了。这里没有错误提示和错误码

        Bundle bundle = new Bundle();
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", result);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);

    }

    /**
     * Same shape as the obterel reply, but it uses health login data. ONLINE needs a non-null,
     * complete wxLoginInfo and a valid gold session; otherwise NONE with no session or account
     * fields.
     */
    private static void sendResultForHealth(String session) {
        JSCallbackResultObject result = new JSCallbackResultObject();
        WxLoginInfo wxLoginInfo = HealthLoginManager.getInstance().getLoginInfo();
        GarvoNor gAccount = HealthLoginManager.getInstance().loadSession();
        // wxLoginInfo is null-checked before isComplete is called. The health session must also be
        // valid, so complete login info on its own still gives NONE.
        if (wxLoginInfo != null && wxLoginInfo.isComplete() && gAccount.isValid()) {

            result.openId = StringUtil.nullToEmpty(session);
            // accessToken takes the uin from the WeChat login info, while info.uin and
            // info.unionId below take the health session's uin, so the two values can differ.
            result.accessToken = String.valueOf(wxLoginInfo.uin);
            result.refreshToken = wxLoginInfo.wxNickName;
            result.avatarUrl = wxLoginInfo.qqOpenId;

            result.accountInfo = new JSAccountInfo();
            result.accountInfo.accountType = JSAccountInfo.AccountType.WX;

            result.extra = StringUtil.nullToEmpty(gAccount.openId);

            JSBaseAccountInfo info = new JSBaseAccountInfo();
            result.accountInfo.baseAccountInfo = info;
            info.uin = String.valueOf(gAccount.uin);
            info.authKey = gAccount.openId;
            info.faceUrl = StringUtil.nullToEmpty(wxLoginInfo.wxAvatarUrl);; // 用户头像地址
            info.nickName = StringUtil.nullToEmpty(wxLoginInfo.wxNickName);// 用户名称
            info.loginKey = StringUtil.nullToEmpty(gAccount.openId);
            info.wxOpenId = StringUtil.nullToEmpty(wxLoginInfo.qqOpenId);
            info.unionId = StringUtil.nullToEmpty(String.valueOf(gAccount.uin));

            Log.i(TAG, "sendResult uin: " + result.accessToken);
            Log.i(TAG, "sendResult name: " + result.refreshToken);
            Log.i(TAG, "sendResult openId: " + result.avatarUrl);
            Log.i(TAG, "sendResult name: " + result.refreshToken);
            Log.i(TAG, "sendResult faceUrl: " + info.faceUrl);
            Log.i(TAG, "sendResult wx_openid: " + info.wxOpenId);
            Log.i(TAG, "sendResult union_id: " + info.unionId);
            result.resultCode = ONLINE;
        } else {
            result.resultCode = NONE;
        }
        result.resultType = 0;
        result.packageName = "ok"; // 安卓端默认返回"ok"就好了。这里没有错误提示和错误码

        Bundle bundle = new Bundle();
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", result);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * Builds the reply from the shared account for whatever state the identity check produced. The
     * account fields are read and sent for every state, not only ONLINE.
     */
    private static void sendResult(String session, int state) {
        JSCallbackResultObject result = new JSCallbackResultObject();
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();

        result.openId = StringUtil.nullToEmpty(session);
        result.accessToken = Long.toString(accountInfo.getUin());
        result.refreshToken = StringUtil.nullToEmpty(accountInfo.getUserToken());
        result.avatarUrl = StringUtil.nullToEmpty(accountInfo.getOpenId());

        result.accountInfo = new JSAccountInfo();
        result.accountInfo.accountType = JSAccountInfo.AccountType.WX;
        JSBaseAccountInfo info = new JSBaseAccountInfo();
        result.accountInfo.baseAccountInfo = info;
        // faceUrl carries getSecret and unionId carries getAccount, matching the positions the
        // obterel reply fills.
        info.faceUrl = StringUtil.nullToEmpty(accountInfo.getSecret());
        info.nickName = StringUtil.nullToEmpty(accountInfo.getUserToken());// 用户名称
        info.loginKey = StringUtil.nullToEmpty(accountInfo.getLoginKey());
        info.wxOpenId = StringUtil.nullToEmpty(accountInfo.getOpenId());
        info.unionId = StringUtil.nullToEmpty(accountInfo.getAccount());

        Log.i(TAG, "sendResult uin: " + result.accessToken);
        Log.i(TAG, "sendResult name: " + result.refreshToken);
        Log.i(TAG, "sendResult openId: " + result.avatarUrl);
        Log.i(TAG, "sendResult name: " + result.refreshToken);
        Log.i(TAG, "sendResult faceUrl: " + info.faceUrl);
        Log.i(TAG, "sendResult wx_openid: " + info.wxOpenId);
        Log.i(TAG, "sendResult union_id: " + info.unionId);

        // ONLINE adds the account nickname as errorMsg and OFFLINE leaves errorMsg unset. Any
        // other value becomes NONE, although run only passes ONLINE or OFFLINE.
        if (state == ONLINE) {
            result.resultCode = ONLINE;
            result.errorMsg = AccountApiProvider.getAccount().getNickname();
        } else if (state == OFFLINE) {
            result.resultCode = OFFLINE;
        } else {
            result.resultCode = NONE;
        }

        result.resultType = 0;
        result.packageName = "ok"; // 安卓端默认返回"ok"就好了。这里没有错误提示和错误码

        Bundle bundle = new Bundle();
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", result);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // !!! 如果任务耗时比较长，或无法接受可丢弃性，请返回false
        return true;
    }
}
