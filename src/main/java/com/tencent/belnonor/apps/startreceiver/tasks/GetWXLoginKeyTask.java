/*
 * Returns the WeChat login key to a caller. If the account is logged in with account type 7, run
 * fetches a guid and checks validity through UserIdentityProcessor. On validity 0 it asks
 * LoginKeyRefresher to refresh the key, and it sends success only when the refresh reports 0.
 * sendResult reads the key from AccountInfo2 and broadcasts it to this app's own package; every
 * other branch sends an empty key.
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
import account.login2.UserIdentityProcessor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import account.login2.LoginKeyRefresher;

/**
 * 获取微信登陆密钥的任务
 */
public class GetWXLoginKeyTask extends BgTaskBase {

    private static final String TAG = "GetWXLoginKeyTask";

    public GetWXLoginKeyTask(int taskType, Object param) {
        super(taskType, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "GetWXLoginKeyTask: " + "run start !!!");
        // 获取session和uin
        String rawSession = null;
        String uin = null;
        // A null or non-Intent parameter is logged; session and uin then stay null and are turned
        // into empty strings below.
        try {
            Intent mIntent = (Intent) mParam;
            rawSession = mIntent.getStringExtra("session");
            uin = mIntent.getStringExtra("uin");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        // The variable is final so the nested callbacks can capture it.
        final String session = StringUtil.nullToEmpty(rawSession);
        uin = StringUtil.nullToEmpty(uin);
        FileLog.logInfo(TAG, "GetWXLoginKeyTask: " + "session/uin = " + session + "/" + uin);

        // 登录类型7为微信登录
        if (AccountApiProvider.getAccount().isLogined()
                && AccountApiProvider.getAccount().getAccountType() == 7) {

            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid,
                            new UserIdentityProcessor.ResultListener() {
                                @Override
                                public void onResult(int validity) {
                                    // A refresh is attempted only on validity 0; any other
                                    // validity replies false without refreshing.
                                    if (validity == 0) {
                                        // 在登录状态，忽略服务器返回的登录状态信息
                                        LoginKeyRefresher.getInstance().refreshLoginKey(new LoginKeyRefresher.RefreshCallback() {

                                            @Override
                                            public void onResult(int result) {
                                                // Only result 0 counts as success. Because
                                                // sendResult runs from this callback, the key it
                                                // reads comes after the refresh has reported.
                                                if (result == 0) {
                                                    FileLog.logInfo(TAG, "onSuccess");
                                                    sendResult(session, true);
                                                } else {
                                                    FileLog.logInfo(TAG, "onFail");
                                                    sendResult(session, false);
                                                }
                                            }

                                        });

                                    } else {
                                        // 离线或未登录
                                        sendResult(session, false);
                                    }
                                }
                            });
                }
            });
        } else {
            // 还没有登陆
            sendResult(session, false);
        }

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    /**
     * 发送任务执行结果给调用者
     * 
     * @param session 此值由调用者定制，用来走传递给任务执行者，以便于执行者回调结果的时候知道之前调用者传什么值
     * @param success 任务是否执行成功的标志
     */
    private static void sendResult(String session, boolean success) {
        FileLog.logInfo(TAG, "sendResult: " + "sesssion/success = " + session + "/" + success);
        // 组织需要发送的结果数据
        JSCallbackResultObject resultObject = new JSCallbackResultObject();
        resultObject.openId = StringUtil.nullToEmpty(session);
        // accessToken holds the decimal uin on both success and failure, and resultType stays 0
        // either way.
        resultObject.accessToken = Long.toString(AccountApiProvider.getAccount().getUin());
        resultObject.resultType = 0;
        resultObject.packageName = "ok";
        // The key travels in the title field. On failure title is an empty string, so an empty
        // title is the receiver's only failure signal.
        if (success) {
            // 获取登录密钥
            resultObject.title = AccountInfo2.getInstance().getLoginKey();
        } else {
            // 没有登录态信息了
            resultObject.title = "";
        }

        // 通过序列化对象的方式传递结果给调用者
        Bundle b = new Bundle();
        b.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        b.putParcelable("OBJECT", resultObject);
        Intent i = new Intent();
        i.putExtras(b);
        // 设置该action给接收方用来识别是哪类型的请求
        i.setAction("com.tencent.belnonor.action.GET_WX_LOGIN_KEY_RESULT");
        i.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(i);
    }
}
