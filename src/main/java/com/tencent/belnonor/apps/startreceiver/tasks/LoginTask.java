/*
 * Starts an interactive login from an Intent that carries a session and a login type, after
 * clearing the stored login key. It records the session with UiTaskManager under task 42.
 * sendResult is a separate static step that broadcasts the outcome, as a JSCallbackResultObject,
 * within this app's package.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import account.AccountInfo2;
import app.AppContext;
import app.postlogin.LoginTask2;
import app.ui.util.UiTaskManager;
import login.LoginHelper;
import login.ui.LoginActivity;

/**
 * 登录任务
 *
 */
public class LoginTask extends BgTaskBase {
    private final static String TAG = LoginTask.class.getSimpleName();

    /**
     * Public static flag that run sets to true before every login attempt.
     */
    public static boolean sIsLoginQQWithFeedback = true;

    public LoginTask(int priority, Object param) {
        super(priority, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "QQLoginTask run()");

        String session = null;
        int type = -1;

        // A null mParam or one that is not an Intent is caught here. That leaves session null,
        // later turned into an empty string, and type -1, which selects the default login.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
            type = intent.getIntExtra(LoginActivity.class.getSimpleName(), -1);
        } catch (Throwable e) {
            e.printStackTrace();

            FileLog.logError(TAG, e.toString());
        }

        session = StringUtil.nullToEmpty(session);
        FileLog.logInfo(TAG, "jumpToLogin() session = " + session);

        if (AccountInfo2.getInstance().getAccountType() == 2) {
            // 账号类型为2时把账号设为空
            AccountInfo2.getInstance().setAccount("");
        }

        // 清除掉登录信息
        AccountInfo2.getInstance().setLoginKey("");

        // 设置接受登录结果
        FileLog.logInfo(TAG, "set sIsLoginQQWithFeedback");
        sIsLoginQQWithFeedback = true;

        UiTaskManager.setTask(42);
        UiTaskManager.setPayload(session);

        // Types 10, 2 and 7 open the QQ, mobile and WX login pages through loginTypeExtras. Any
        // other value, including -1 from a failed read, calls login without extras.
        switch (type) {
            case 10:
                LoginHelper.getInstance().login(null, loginTypeExtras(LoginActivity.LOGIN_TYPE_QQ), new LoginTask2());
                break;

            case 2:
                LoginHelper.getInstance().login(null, loginTypeExtras(LoginActivity.LOGIN_TYPE_MOBILE), new LoginTask2());
                break;

            case 7:
                LoginHelper.getInstance().login(null, loginTypeExtras(LoginActivity.LOGIN_TYPE_WX), new LoginTask2());
                break;

            default:
                LoginHelper.getInstance().login(null, new LoginTask2());
                break;
        }
    }

    /**
     * Extras that make the login page open straight at the page of loginType.
     */
    private static Bundle loginTypeExtras(int loginType) {
        Bundle extras = new Bundle();
        extras.putInt(LoginActivity.LOGIN_TYPE, loginType);
        return extras;
    }

    /**
     * resultType is 0 on success and 1 on failure. openId carries the session and accessToken the
     * current account string, and setPackage keeps the broadcast inside this app.
     */
    public static void sendResult(String session, boolean isSuccess) {
        FileLog.logInfo(TAG, "sendResult() session = " + session);

        JSCallbackResultObject resultObj = new JSCallbackResultObject();
        resultObj.openId = session;
        resultObj.accessToken = AccountApiProvider.getAccount().getAccount();
        resultObj.resultType = !isSuccess ? 1 : 0;
        resultObj.packageName = "ok";

        Bundle bundle = new Bundle();
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", resultObj);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.LOGIN_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        // 发广播
        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

}
