/*
 * Reports login state and account credentials to a caller as a broadcast within the app's own
 * package. run chooses a path from the src extra. For BELNONOR_HEALTH it checks a GarvoNor account
 * from GoldScoreManager or HealthLoginManager and answers through sendJiFenResult. Otherwise it
 * checks the main account, confirms it asynchronously through a GUID lookup and a user-identity
 * check, and answers through sendResult. Both builders fill the same JSCallbackResultObject fields
 * and send the same action, with resultCode 0, 1 or 2 for ONLINE, OFFLINE or NONE.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login2.UserIdentityProcessor;
import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.qqpim.apps.startreceiver.access.JSAccountInfo;
import com.tencent.qqpim.apps.startreceiver.access.JSBaseAccountInfo;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import garvonor.GarvoNor;

/**
 * 获取登录状态
 * 
 */
public class GetLoginInfoTask extends BgTaskBase {

    private static final String TAG = "GetLoginInfoTask";

    public GetLoginInfoTask(int resultCode, Object param) {
        super(resultCode, param);
    }

    @Override
    public void run() {
        String session = null;
        String src = null;
        String goldModule = "";
        // Errors while reading extras are logged and the task goes on with the values read so far;
        // session and src are then turned from null into empty.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
            src = intent.getStringExtra("src");
            goldModule = intent.getStringExtra("goldmodule");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        session = StringUtil.nullToEmpty(session);
        // session is reassigned above, so the anonymous callbacks below need this final copy.
        final String sessionStr = session;
        src = StringUtil.nullToEmpty(src);
        // src is compared ignoring case; any other value, including empty, takes the main-account
        // path.
        if (src.equalsIgnoreCase("BELNONOR_HEALTH")) {
            GarvoNor account = null;
            goldModule = StringUtil.nullToEmpty(goldModule);

            // Only GOLD_MODULE_OBTEREL, in any case, uses the GoldScoreManager account; a missing
            // goldmodule becomes empty and falls to the health session.
            if (goldModule.equalsIgnoreCase("GOLD_MODULE_OBTEREL")) {
                account = GoldScoreManager.getInstance().getAccount();
            } else {
                // 默认其它的都是走health 的原账号
                account = HealthLoginManager.getInstance().loadSession();
            }

            // This path answers only ONLINE or NONE; OFFLINE is never sent from here.
            if (account != null && account.isValid()) { // 判断是否在线
                sendJiFenResult(session, ONLINE);
            } else {
                sendJiFenResult(session, NONE);
            }

        } else {

            // When not logged in, NONE is answered at once. When logged in, the answer waits for
            // both callbacks: getGuidAsync delivers the GUID and getUserIdentity3 checks it, with
            // code 0 giving ONLINE and any other code giving OFFLINE.
            if (AccountApiProvider.getAccount().isLogined()) {

                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                            @Override
                            public void onResult(int code) {
                                if (code == 0) {
                                    sendResult(sessionStr, ONLINE);
                                } else {
                                    sendResult(sessionStr, OFFLINE);
                                }
                            }
                        });
                    }
                });

            } else {
                sendResult(session, NONE);
            }
        }
    }

    /**
     * Builds the reply for the main account. In every state, accessToken, refreshToken and
     * avatarUrl are filled from AccountApiProvider with the account, user token and open id, and
     * the logs show only whether each one is empty.
     */
    private static void sendResult(String session, int state) {
        JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
        jsCallbackResultObject.openId = StringUtil.nullToEmpty(session);
        FileLog.logInfo("GetLoginInfoTask", "sendResult: session = " + jsCallbackResultObject.openId);

        jsCallbackResultObject.accessToken = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
        FileLog.logInfo("GetLoginInfoTask", "sendResult: uin empty = " + jsCallbackResultObject.accessToken.isEmpty());

        jsCallbackResultObject.refreshToken = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getUserToken());
        FileLog.logInfo("GetLoginInfoTask", "sendResult: name empty = " + jsCallbackResultObject.refreshToken.isEmpty());

        jsCallbackResultObject.avatarUrl = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getOpenId());
        FileLog.logInfo("GetLoginInfoTask", "sendResult: openId empty = " + jsCallbackResultObject.avatarUrl.isEmpty());

        // Only ONLINE adds accountInfo, which is built from AccountInfo2 rather than
        // AccountApiProvider, and the account type code decides which credentials are copied.
        // Example: type 2 fills only account and loginKey under PHONE. Types 10 and 1 both map to
        // QQ, and 10 also adds openId, qqAccount and qqUin.
        if (state == ONLINE) {
            jsCallbackResultObject.resultCode = 0;
            AccountInfo2 ai = AccountInfo2.getInstance();
            jsCallbackResultObject.accountInfo = new JSAccountInfo();
            switch (ai.getAccountType()) {
                case 10: // QQ
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.QQ;
                    JSBaseAccountInfo qqNew = new JSBaseAccountInfo();
                    qqNew.account = ai.getAccount();
                    qqNew.userToken = ai.getUserToken();
                    qqNew.secret = ai.getSecret();
                    qqNew.loginKey = ai.getLoginKey();
                    qqNew.openId = ai.getOpenId();
                    qqNew.qqAccount = ai.getAccount();
                    qqNew.qqUin = Long.toString(ai.getUin());
                    jsCallbackResultObject.accountInfo.baseAccountInfo = qqNew;
                    break;
                case 1: // QQ
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.QQ;
                    JSBaseAccountInfo qqax = new JSBaseAccountInfo();
                    qqax.account = ai.getAccount();
                    qqax.userToken = ai.getUserToken();
                    qqax.secret = ai.getSecret();
                    qqax.loginKey = ai.getLoginKey();
                    jsCallbackResultObject.accountInfo.baseAccountInfo = qqax;
                    break;
                case 2: // 手机号
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.PHONE;
                    JSBaseAccountInfo pi = new JSBaseAccountInfo();
                    pi.account = ai.getAccount();
                    pi.loginKey = ai.getLoginKey();
                    jsCallbackResultObject.accountInfo.baseAccountInfo = pi;
                    break;
                case 7: // 微信
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.WX;
                    JSBaseAccountInfo ai2 = new JSBaseAccountInfo();
                    jsCallbackResultObject.accountInfo.baseAccountInfo = ai2;
                    ai2.account = ai.getAccount();
                    ai2.secret = ai.getSecret();
                    ai2.userToken = ai.getUserToken();
                    ai2.loginKey = ai.getLoginKey();
                    ai2.wxOpenId = ai.getOpenId();
                    break;
                // For any other type, accountInfo is present but has no baseAccountInfo and keeps
                // its default accountType.
                default:
                    // 未知的account类型暂后续处理
                    break;
            }
        } else if (state == OFFLINE) {
            jsCallbackResultObject.resultCode = 1;
        } else {
            jsCallbackResultObject.resultCode = 2;
        }
        // 以uin覆盖前面的account
        jsCallbackResultObject.accessToken = String.valueOf(AccountApiProvider.getAccount().getUin());
        // resultType is always 0; the login state travels only in resultCode.
        jsCallbackResultObject.resultType = 0;
        jsCallbackResultObject.packageName = "ok";

        Bundle bl = new Bundle();
        bl.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bl.putParcelable("OBJECT", jsCallbackResultObject);
        Intent intent = new Intent();
        intent.putExtras(bl);
        intent.setAction("com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * Builds the reply for the BELNONOR_HEALTH path with the same layout as sendResult, except
     * that accessToken keeps the account from AccountApiProvider and is not replaced by the uin.
     */
    private static void sendJiFenResult(String session, int state) {
        JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
        jsCallbackResultObject.openId = StringUtil.nullToEmpty(session);
        FileLog.logInfo("GetLoginInfoTask", "sendResult: session = " + jsCallbackResultObject.openId);

        jsCallbackResultObject.accessToken = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
        FileLog.logInfo("GetLoginInfoTask", "sendResult: uin empty = " + jsCallbackResultObject.accessToken.isEmpty());

        jsCallbackResultObject.refreshToken = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getUserToken());
        FileLog.logInfo("GetLoginInfoTask", "sendResult: name empty = " + jsCallbackResultObject.refreshToken.isEmpty());

        jsCallbackResultObject.avatarUrl = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getOpenId());
        FileLog.logInfo("GetLoginInfoTask", "sendResult: openId empty = " + jsCallbackResultObject.avatarUrl.isEmpty());

        // On ONLINE the account and loginKey fields, plus qqAccount for type 10, come from the
        // GoldScoreManager account's uin and openId, even when the online check used the
        // HealthLoginManager session. With no GoldScoreManager account these fields are null,
        // while the token, secret and open id still come from AccountInfo2.
        if (state == ONLINE) {
            GarvoNor goldInfo = GoldScoreManager.getInstance().getAccount();
            jsCallbackResultObject.resultCode = 0;
            AccountInfo2 ai = AccountInfo2.getInstance();
            jsCallbackResultObject.accountInfo = new JSAccountInfo();
            switch (ai.getAccountType()) {
                case 10: // QQ
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.QQ;
                    JSBaseAccountInfo qqNew = new JSBaseAccountInfo();
                    qqNew.account = goldInfo == null ? null : String.valueOf(goldInfo.uin);
                    qqNew.userToken = ai.getUserToken();
                    qqNew.secret = ai.getSecret();
                    qqNew.loginKey = goldInfo == null ? null : goldInfo.openId;
                    qqNew.openId = ai.getOpenId();
                    qqNew.qqAccount = goldInfo == null ? null : String.valueOf(goldInfo.uin);
                    qqNew.qqUin = Long.toString(ai.getUin());
                    jsCallbackResultObject.accountInfo.baseAccountInfo = qqNew;
                    break;
                case 1: // QQ
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.QQ;
                    JSBaseAccountInfo qqax = new JSBaseAccountInfo();
                    qqax.account = goldInfo == null ? null : String.valueOf(goldInfo.uin);
                    qqax.userToken = ai.getUserToken();
                    qqax.secret = ai.getSecret();
                    qqax.loginKey = goldInfo == null ? null : goldInfo.openId;
                    jsCallbackResultObject.accountInfo.baseAccountInfo = qqax;
                    break;
                case 2: // 手机号
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.PHONE;
                    JSBaseAccountInfo pi = new JSBaseAccountInfo();
                    pi.account = goldInfo == null ? null : String.valueOf(goldInfo.uin);
                    pi.loginKey = goldInfo == null ? null : goldInfo.openId;
                    jsCallbackResultObject.accountInfo.baseAccountInfo = pi;
                    break;
                case 7: // 微信
                    jsCallbackResultObject.accountInfo.accountType = JSAccountInfo.AccountType.WX;
                    JSBaseAccountInfo ai2 = new JSBaseAccountInfo();
                    jsCallbackResultObject.accountInfo.baseAccountInfo = ai2;
                    ai2.account = goldInfo == null ? null : String.valueOf(goldInfo.uin);
                    ai2.secret = ai.getSecret();
                    ai2.userToken = ai.getUserToken();
                    ai2.loginKey = goldInfo == null ? null : goldInfo.openId;
                    ai2.wxOpenId = ai.getOpenId();
                    break;
                default:
                    // 未知的account类型暂后续处理
                    break;
            }
        } else if (state == OFFLINE) {
            jsCallbackResultObject.resultCode = 1;
        } else {
            jsCallbackResultObject.resultCode = 2;
        }
        jsCallbackResultObject.resultType = 0;
        jsCallbackResultObject.packageName = "ok";

        Bundle bl = new Bundle();
        bl.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bl.putParcelable("OBJECT", jsCallbackResultObject);
        Intent intent = new Intent();
        intent.putExtras(bl);
        intent.setAction("com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * These values are also the resultCode sent for each state.
     */
    private static final int ONLINE = 0;
    private static final int OFFLINE = 1;
    private static final int NONE = 2;

    /**
     * Returning true lets this task be dropped when one is already waiting in the queue.
     */
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
