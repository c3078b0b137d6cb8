/*
 * Turns a login request carried in an Intent into one of three outcomes: it sends the current
 * account back at once, starts the interactive login flow, or runs a separate game-account login.
 * The Intent gives a session string and two flags, and a forced relogin always goes straight to
 * the login flow. An account that is already logged in with type 7 is first checked through an
 * async GUID fetch and then an identity check, and it falls back to the login flow if that check
 * fails. Each result goes back as an in-package broadcast with action LOGIN_WX_RESULT, holding a
 * JSCallbackResultObject under the key "OBJECT". Before the login flow starts, the session is
 * stored as the UI task payload and the public static flag below is set to true; nothing in this
 * class sets it back.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.ui.util.UiTaskManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login2.UserIdentityProcessor;
import app.AppContext;
import app.postlogin.LoginWXTask;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import login.LoginHelper;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 登录
 */
public final class WXLoginTask extends BgTaskBase {
    private static final String TAG = "WXLoginTask";
    /**
     * Set to true by _jumpToLogin each time the login flow is started from here; it is public and
     * static, so it is state shared with whatever reads it elsewhere, and this class never clears
     * it.
     */
    public static boolean sIsLoginWXWithFeedback = false;

    public WXLoginTask(int nID, Object param) {
        super(nID, param);
    }

    @Override
    public void run() {

        FileLog.logInfo(TAG, "WXLoginTask: run");
        // These defaults are what the rest of run() sees if reading the Intent fails: no session,
        // act as main account, no forced relogin.
        String session = null;
        boolean asMainAccount = true;
        boolean forceJump = false;

        // The loop body runs once; the break only leaves early when mParam is not an Intent
        // (ClassCastException) or is null (NullPointerException), keeping any values already read.
        do {
            try {
                Intent intent = (Intent) mParam;
                session = intent.getStringExtra("session");

                forceJump = intent.getBooleanExtra("force_relogin", false);

                asMainAccount = intent.getBooleanExtra("as_main_account", true);
                Log.i(TAG, "WXLoginTask: session = " + session);
                Log.i(TAG, "WXLoginTask: asMainAccount = " + asMainAccount);
            } catch (Throwable e) {
                e.printStackTrace();
                FileLog.logError(TAG, e.toString());
                break;
            }
        } while (false);

        // From here on the session is never null, which the @NonNull parameters of _jumpToLogin,
        // sendResult and sendGameResult rely on; a missing "session" extra becomes "".
        final String safeSession = StringUtil.nullToEmpty(session);

        if (forceJump) {
            _jumpToLogin(safeSession);
        } else if (AccountInfo2.getInstance().isLogined() && AccountInfo2.getInstance().getAccountType() == 7) {
            FileLog.logInfo(TAG, "WXLoginTask: constSession = " + safeSession);

            // 获取GUID
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    FileLog.logInfo(TAG, "WXLoginTask: onCallback() guid = " + guid);

                    // 校验用户身份
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                        @Override
                        public void onResult(int RESULT) {
                            // Only RESULT 0 counts as success and answers with the stored account;
                            // every other code, whatever it means, restarts the login flow.
                            if (RESULT == 0) {
                                FileLog.logInfo(TAG, "WXLoginTask: IGetUserIdentityObserver.RESULT_SUCC");

                                sendResult(safeSession);
                            } else {
                                _jumpToLogin(safeSession);
                            }
                        }
                    });
                }
            });
        } else if (asMainAccount) {
            _jumpToLogin(safeSession);
        } else {
            // This path is taken when the caller passed as_main_account=false: the main account is
            // left alone and only the game account manager logs in.
            GameAccountManager.getInstance().loginWeixin(AppContext.context, new GameAccountManager.LoginResultListener() {
                @Override
                public void onResult(boolean b) {
                    // On failure nothing is broadcast, so the caller gets no result for this
                    // request.
                    if (b) {
                        WxLoginInfo wxLoginInfo = GameAccountManager.getInstance().getLocalData().getWxInfo();
                        sendGameResult(safeSession, wxLoginInfo.wxUnionId, wxLoginInfo.wxRecycleKey);
                    }
                }
            });
        }
    }

    /**
     * Prepares shared account state and starts the login flow; the session is not sent anywhere
     * directly and is only left with UiTaskManager as the payload.
     */
    private void _jumpToLogin(@NonNull final String session) {
        FileLog.logInfo(TAG, "WXLoginTask: jumpToLogin session = " + session);

        // The stored account name is kept for type 7 and wiped for any other type, while the login
        // key is wiped in both cases.
        if (AccountInfo2.getInstance().getAccountType() != 7) {
            AccountInfo2.getInstance().setAccount("");
        }
        AccountInfo2.getInstance().setLoginKey("");
        sIsLoginWXWithFeedback = true;
        UiTaskManager.setPayload(session);
        LoginHelper.getInstance().login(null, new LoginWXTask());
    }

    /**
     * Answers with the account now held by AccountApiProvider: accessToken gets the account string
     * and errorMsg gets the nickname, with resultType 0.
     */
    public static void sendResult(@NonNull final String session) {
        FileLog.logInfo(TAG, "WXLoginTask: sendResult session = " + session);
        JSCallbackResultObject object = new JSCallbackResultObject();
        object.openId = session;
        object.accessToken = AccountApiProvider.getAccount().getAccount();
        object.resultType = 0;
        object.errorMsg = AccountApiProvider.getAccount().getNickname();

        FileLog.logInfo(TAG, "WXLoginTask: sendResult session = " + object.openId);
        FileLog.logInfo(TAG, "WXLoginTask: sendResult uin = " + object.accessToken);
        FileLog.logInfo(TAG, "WXLoginTask: weRecycleLoginKey empty = " + TextUtils.isEmpty(object.errorMsg));

        Bundle data = new Bundle();
        // Setting the class loader lets the Bundle unparcel the app's own JSCallbackResultObject
        // type when it is read back.
        data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        data.putParcelable("OBJECT", object);

        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setAction("com.tencent.belnonor.action.LOGIN_WX_RESULT");
        // Restricting the broadcast to this app's package keeps it from reaching receivers in
        // other apps.
        intent.setPackage(AppContext.context.getPackageName());

        AppContext.context.sendBroadcast(intent);
    }

    /**
     * Same envelope and action as sendResult, but accessToken carries the union id and errorMsg
     * the recycle key from the game account's local data.
     */
    public static void sendGameResult(@NonNull final String session, String wxUnionId, String wxRecycleKey) {
        FileLog.logInfo(TAG, "WXLoginTask: sendResult session = " + session);
        JSCallbackResultObject object = new JSCallbackResultObject();
        object.openId = session;
        object.accessToken = wxUnionId;
        object.resultType = 0;
        object.errorMsg = wxRecycleKey;

        FileLog.logInfo(TAG, "WXLoginTask: sendResult session = " + object.openId);
        FileLog.logInfo(TAG, "WXLoginTask: sendResult uin = " + object.accessToken);
        FileLog.logInfo(TAG, "WXLoginTask: weRecycleLoginKey empty = " + TextUtils.isEmpty(object.errorMsg));

        Bundle data = new Bundle();
        data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        data.putParcelable("OBJECT", object);

        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setAction("com.tencent.belnonor.action.LOGIN_WX_RESULT");
        intent.setPackage(AppContext.context.getPackageName());

        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }


}// end class
