/*
 * Serves a phone-number login request identified by a session string. If an account of type 2 is
 * already logged in, it fetches the GUID, revalidates the user identity and, on success,
 * broadcasts the current account with the session. Otherwise, or if revalidation fails, it clears
 * the login key, stores the session as the UiTaskManager payload and starts login through
 * LoginHelper with LoginPhoneTask.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.ui.util.UiTaskManager;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login2.UserIdentityProcessor;
import app.AppContext;
import app.postlogin.LoginPhoneTask;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import login.LoginHelper;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 拉起手机号登录的任务
 */
public final class PhoneLoginTask extends BgTaskBase {
    private static final String TAG = "PhoneLoginTask";

    public PhoneLoginTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "PhoneLoginTask run()");
        // If reading the Intent fails, session stays null; it is passed through
        // StringUtil.nullToEmpty before any later step uses it.
        String session = null;
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }

        final String constSession = StringUtil.nullToEmpty(session);
        FileLog.logInfo(TAG, "PhoneLoginTask: session = " + constSession);

        // Only a logged-in account whose type is 2 is revalidated; any other state goes straight
        // to the login flow.
        if (AccountInfo2.getInstance().isLogined() && AccountInfo2.getInstance().getAccountType() == 2) {
            FileLog.logInfo(TAG, "PhoneLoginTask: constSession = " + constSession);
            // The GUID fetch and identity check are both asynchronous, so run() returns before
            // either the broadcast or the login starts.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    FileLog.logInfo(TAG, "PhoneLoginTask onCallback() guid = " + guid);
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                        @Override
                        public void onResult(int result) {
                            // Only result 0 counts as success; any other code falls back to a
                            // fresh login.
                            if (result == 0) {
                                FileLog.logInfo(TAG, "PhoneLoginTask: IGetUserIdentityObserver.RESULT_SUCC");
                                PhoneLoginTask.sendResult(constSession);
                            } else {
                                _jumpToLogin(constSession);
                            }
                        }
                    });
                }
            });
        } else {
            _jumpToLogin(constSession);
        }
    }

    /**
     * Clears the account only when its type differs from 2, while the login key is cleared in
     * either case. The session is stored as UiTaskManager payload before the login call.
     */
    private void _jumpToLogin(@NonNull final String session) {
        FileLog.logInfo(TAG, "jumpToLogin: session = " + session);

        if (AccountInfo2.getInstance().getAccountType() != 2) {
            // 账号类型不符时才清空账号
            AccountInfo2.getInstance().setAccount("");
        }
        AccountInfo2.getInstance().setLoginKey("");

        UiTaskManager.setPayload(session);
        LoginHelper.getInstance().login(null, new LoginPhoneTask());
    }

    /**
     * Builds a result with the session as openId, the current account string as accessToken and
     * resultType 0. It broadcasts it under "OBJECT" with LOGIN_PHONE_RESULT to receivers in this
     * app, logging both values.
     */
    public static void sendResult(@NonNull final String session) {
        JSCallbackResultObject object = new JSCallbackResultObject();
        object.openId = session;
        object.accessToken = AccountApiProvider.getAccount().getAccount();
        object.resultType = 0;

        FileLog.logInfo(TAG, "PhoneLoginTask.sendResult: session = " + object.openId);
        FileLog.logInfo(TAG, "PhoneLoginTask.sendResult: uin = " + object.accessToken);

        Bundle data = new Bundle();
        data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        data.putParcelable("OBJECT", object);
        Intent intent = new Intent();
        intent.putExtras(data);

        intent.setAction("com.tencent.belnonor.action.LOGIN_PHONE_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }
}
