/*
 * Reports the QQ login state to a caller as one of three codes. run reads the caller's session
 * from the Intent. If the account is logged in with account type 10, it fetches a guid
 * asynchronously, passes it to UserIdentityProcessor and maps the returned validity to ONLINE or
 * OFFLINE; otherwise it replies NONE at once. sendResult packs the state with the account's uin
 * and account string into a JSCallbackResultObject and broadcasts it to this app's own package.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import app.AppContext;
import account.login2.UserIdentityProcessor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 获取QQ登陆信息的任务
 */
public class GetQQLoginInformationTask extends BgTaskBase {
    
    /**
     * State codes passed from run to sendResult, which turns them into resultCode 0, 1 and 2.
     */
    private static final int ONLINE = 0;
    private static final int OFFLINE = 1;
    private static final int NONE = 2;
    private static final String TAG = "GetQQLoginInformationTask";

    public GetQQLoginInformationTask(int taskType, Object param) {
        super(taskType, param);
    }

    @Override
    public void run() {
        // 获取调用方传进来的session值
        String rawSession = null;
        // A null or non-Intent parameter makes this block throw. The error is logged and
        // rawSession stays null.
        try {
            Intent mIntent = (Intent) mParam;
            rawSession = mIntent.getStringExtra("session");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        // Null becomes an empty string. The variable is final so the anonymous callbacks below can
        // capture it.
        final String session = StringUtil.nullToEmpty(rawSession);
        FileLog.logInfo(TAG, "GetQQLoginInformationTask: " + "session = " + session);
        
        // 登录类型10为QQ登录
        if (AccountApiProvider.getAccount().isLogined()
                && AccountApiProvider.getAccount().getAccountType() == 10) {
            
            // In the logged-in path, the reply is sent from inside the nested guid and validity
            // callbacks rather than directly in run.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                
                @Override
                public void onGuid(String guid) {
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                        
                        @Override
                        public void onResult(int validity) {
                            // Only validity 0 counts as online; any other value, such as 1 or -1,
                            // gives OFFLINE.
                            if (validity == 0) {
                                // 在登录状态，忽略服务器返回的登录状态信息
                                sendResult(session, ONLINE);
                            } else {
                                // 登出，已经掉线，或未登陆
                                sendResult(session, OFFLINE);
                            }
                        }
                    });
                }
            });
        } else {
            // The not-logged-in and wrong-account-type cases both reply NONE without a network
            // request.
            sendResult(session, NONE);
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
     * @param loginState 登录状态
     */
    private static void sendResult(String session, int loginState) {
        // 组织需要发送的结果数据
        JSCallbackResultObject resultObject = new JSCallbackResultObject();
        resultObject.openId = StringUtil.nullToEmpty(session);
        // accessToken and refreshToken are read from the account at send time, even for NONE, so
        // they carry whatever the account object holds at that moment.
        resultObject.accessToken = Long.toString(
                AccountApiProvider.getAccount().getUin());
        resultObject.refreshToken = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
        // Any state other than ONLINE or OFFLINE, not only NONE, falls to resultCode 2.
        if (loginState == ONLINE) {
            // 在线
            resultObject.resultCode = 0;
        } else if (loginState == OFFLINE) {
            // 离线
            resultObject.resultCode = 1;
        } else {
            // 未登录
            resultObject.resultCode = 2;
        }
        // resultType is 0 in every case; the login state travels only in resultCode.
        resultObject.resultType = 0;
        resultObject.packageName = "ok";
        // 通过序列化对象的方式传递结果给调用者
        Bundle b = new Bundle();
        b.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        b.putParcelable("OBJECT", resultObject);
        Intent i = new Intent();
        i.putExtras(b);
        // 设置该action给接收方用来识别是哪类型的请求
        i.setAction("com.tencent.belnonor.action.GET_QQ_LOGIN_STATE_RESULT");
        // setPackage limits delivery to receivers in this app's own package.
        i.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(i);
    }
}
