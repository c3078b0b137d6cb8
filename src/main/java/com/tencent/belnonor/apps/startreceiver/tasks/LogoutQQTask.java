/*
 * Reads a session and a uin from the Intent in mParam, clears the stored login key and broadcasts
 * a JSCallbackResultObject with the result. The broadcast is limited to this app's package with
 * the LOGOUT_QQ_RESULT action.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountInfo2;
import app.AppContext;

/**
 * QQ退出登录任务
 *
 */
public class LogoutQQTask extends BgTaskBase {

    private static final String TAG = "LogoutQQTask";

    public LogoutQQTask(int priority, Object param) {
        super(priority, param);
    }

    @Override
    public void run() {
        String session = null;
        String uin = null;

        // A null mParam or one that is not an Intent is caught and logged. Both values then become
        // empty strings, and the logout still proceeds.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
            uin = intent.getStringExtra("uin");
        } catch (Throwable e) {
            e.printStackTrace();

            FileLog.logError(TAG, e.toString());
        }

        session = StringUtil.nullToEmpty(session);
        FileLog.logInfo(TAG, TAG + ": session = " + session);

        uin = StringUtil.nullToEmpty(uin);
        FileLog.logInfo(TAG, TAG + ": uin = " + uin);

        // 清除掉登录信息
        AccountInfo2.getInstance().setLoginKey("");

        // resultType is always 0 here. openId carries the session and accessToken the uin.
        JSCallbackResultObject resultObj = new JSCallbackResultObject();
        resultObj.openId = session;
        resultObj.accessToken = uin;
        resultObj.resultType = 0;

        Bundle bundle = new Bundle();
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", resultObj);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.LOGOUT_QQ_RESULT");
        intent.setPackage(AppContext.context.getPackageName());

        // 发广播
        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

}
