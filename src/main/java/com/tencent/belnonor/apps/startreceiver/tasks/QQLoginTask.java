/*
 * Serves a QQ login request identified by a session string, following the same flow as the phone
 * login but for account type 10. A logged-in type-10 account is revalidated through the GUID and
 * user identity, and success broadcasts LOGIN_QQ_RESULT with the session. Otherwise it clears the
 * login key and sets the static feedback flag and UI task 36. It then stores the session as
 * payload and starts login with QQLoginResultTask.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.ui.util.UiTaskManager;

import android.content.Intent;
import android.os.Bundle;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login2.UserIdentityProcessor;
import app.AppContext;
import app.postlogin.QQLoginResultTask;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import login.LoginHelper;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 拉起QQ登录的任务
 */
public class QQLoginTask extends BgTaskBase {
    private static final String TAG = "QQLoginTask";
    /**
     * Public and static; set to true each time _jumpToLogin runs, and never set back to false in
     * this class.
     */
    public static boolean sIsLoginQQWithFeedback = false;

    public QQLoginTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "QQLoginTask run()");
        // If reading the Intent fails, session stays null and is normalised by
        // StringUtil.nullToEmpty below.
        String session = null;
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }

        final String constSession = StringUtil.nullToEmpty(session);
        FileLog.logInfo(TAG, "QQLoginTask: session = " + constSession);

        // Revalidation runs through two asynchronous callbacks, so run() returns before the
        // outcome is known.
        if (AccountInfo2.getInstance().isLogined() && AccountInfo2.getInstance().getAccountType() == 10) {
            // 已登录且账号类型匹配
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    FileLog.logInfo(TAG, "QQLoginTask onCallback() guid = " + guid);
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                        @Override
                        public void onResult(int result) {
                            // Only result 0 counts as success; any other code starts a fresh
                            // login.
                            if (result == 0) {
                                FileLog.logInfo(TAG, "IGetUserIdentityObserver.RESULT_SUCC");
                                sendResult(constSession);
                            } else {
                                _jumpToLogin(constSession);
                            }
                        }
                    });
                }
            });
        } else {
            // 跳转到登录
            _jumpToLogin(constSession);
        }
    }

    /**
     * Sends the session as openId, the current account as accessToken and resultType 0 under
     * "OBJECT", as a LOGIN_QQ_RESULT broadcast limited to this app.
     */
    public static void sendResult(String session) {
        JSCallbackResultObject object = new JSCallbackResultObject();
        object.openId = session;
        object.accessToken = AccountApiProvider.getAccount().getAccount();
        object.resultType = 0;

        FileLog.logInfo(TAG, "sendResult: session = " + session);
        FileLog.logInfo(TAG, "sendResult: uin = " + object.accessToken);
        FileLog.logInfo(TAG, "sendResult: result = " + object.resultType);

        Bundle data = new Bundle();
        data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        data.putParcelable("OBJECT", object);
        Intent intent = new Intent();
        intent.putExtras(data);

        intent.setAction("com.tencent.belnonor.action.LOGIN_QQ_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * Clears the account only when its type differs from 10, while the login key is always
     * cleared. The flag, UI task and payload are all set before the login call.
     */
    private void _jumpToLogin(String session) {
        FileLog.logInfo(TAG, "jumpToLogin() session = " + session);

        if (AccountInfo2.getInstance().getAccountType() != 10) {
            // 账号类型不符时才清空账号
            AccountInfo2.getInstance().setAccount("");
        }
        AccountInfo2.getInstance().setLoginKey("");

        FileLog.logInfo(TAG, "set sIsLoginQQWithFeedback");
        // The flag is already true by the time LoginHelper.login is called.
        sIsLoginQQWithFeedback = true;
        UiTaskManager.setTask(36);

        UiTaskManager.setPayload(session);
        LoginHelper.getInstance().login(null, new QQLoginResultTask());
    }
}
