/*
 * Returns a requested QQ login key to a caller. run reads session, uin and keytype from the
 * Intent. It goes on only if the account is logged in with type 10 and the requested uin matches
 * the account; then it checks validity through a guid and UserIdentityProcessor. Failure branches
 * call sendResult directly, and the logged-in branch calls it from the validity callback. On
 * success, sendResult loads the key bytes chosen by keyType; otherwise it sends an empty byte
 * array, and in both cases it broadcasts to this app's package.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import app.AppContext;
import account.login2.UserIdentityProcessor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 获取QQ登陆密钥的任务
 */
public class GetQQLoginKeyTask extends BgTaskBase {
    
    private static final String TAG = "GetQQLoginKeyTask";

    public GetQQLoginKeyTask(int taskType, Object param) {
        super(taskType, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "GetQQLoginKeyTask: " + "run");
        // 获取session、QQ号和key类型
        String rawSession = null;
        String uin = null;
        String rawKeyType = null;
        
        // Extraction errors are logged; any value not yet read stays null and is turned into an
        // empty string below.
        try {
            Intent mIntent = (Intent) mParam;
            rawSession = mIntent.getStringExtra("session");
            uin = mIntent.getStringExtra("uin");
            rawKeyType = mIntent.getStringExtra("keytype");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        final String session = StringUtil.nullToEmpty(rawSession);
        // uin is made non-null before the account check. It matches if it equals the account
        // string, or if it is non-blank and equals the decimal uin; for example, a request for
        // "12345" passes when getUin() returns 12345.
        uin = StringUtil.nullToEmpty(uin);
        final String keyType = StringUtil.nullToEmpty(rawKeyType);
        FileLog.logInfo(TAG, "GetQQLoginKeyTask: " + "session = " + session);
        FileLog.logInfo(TAG, "GetQQLoginKeyTask: " + "uin = " + uin);
        FileLog.logInfo(TAG, "GetQQLoginKeyTask: " + "keyType = " + keyType);
        
        // 登录类型10为QQ登录
        if (AccountApiProvider.getAccount().isLogined()
                && AccountApiProvider.getAccount().getAccountType() == 10) {
            
            // 需要检查登录QQ号和想获取key的QQ号是否一致
            if (AccountApiProvider.getAccount().getAccount().equals(uin)
                    || (!StringUtil.isBlank(uin) && uin.equals(Long.toString(AccountApiProvider.getAccount().getUin())))) {
                
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    
                    @Override
                    public void onGuid(String guid) {
                        UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                            
                            @Override
                            public void onResult(int validity) {
                                // Only validity 0 leads to key data; any other value sends an
                                // empty rawData.
                                if (validity == 0) {
                                    // 在登录状态，忽略服务器返回的登录状态信息
                                    sendResult(session, true, keyType);
                                } else {
                                    // 离线或未登录
                                    sendResult(session, false, keyType);
                                }
                            }
                        });
                    }
                });
            } else {
                // 登录帐号与获取账号不一致
                sendResult(session, false, keyType);
            }
        } else {
            // 还没有登陆
            sendResult(session, false ,keyType);                            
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
     * @param keyType 要获取的key类型
     */
    private static void sendResult(String session, boolean success, String keyType) {
        FileLog.logInfo(TAG, "sendResult() " + "sesssion : success : keyType = " + session + " : " + success + " : " + keyType);
        // 组织需要发送的结果数据
        JSCallbackResultObject resultObject = new JSCallbackResultObject();
        resultObject.openId = StringUtil.nullToEmpty(session);
        // accessToken carries the decimal uin even when success is false.
        resultObject.accessToken = Long.toString(AccountApiProvider.getAccount().getUin());
        // signature echoes the requested key type, so the receiver knows which key rawData holds.
        resultObject.signature = StringUtil.nullToEmpty(keyType);
        // On success, the account is set on QQLoginManager before any ticket getter is called,
        // because those getters take no account argument.
        if (success) {
            // 获取登录态信息
            QQLoginManager.getInstance().setAccount(AccountApiProvider.getAccount().getAccount());
            // The match is case-sensitive, with the constant on the left. "a2key" reads
            // getTicket64, "sid" reads getEmptyTicket, "skey" reads the login key bytes,
            // "stwebkey" reads getTicket32 and "vkey" reads getEmptyKey. Any other value,
            // including "SKEY" or an empty string, gets an empty array.
            if ("a2key".equals(keyType)) {
                resultObject.rawData = QQLoginManager.getInstance().getTicket64();
            } else if ("sid".equals(keyType)) {
                resultObject.rawData = QQLoginManager.getInstance().getEmptyTicket();
            } else if ("skey".equals(keyType)) {
                // String.getBytes() with no argument encodes using the platform default charset.
                resultObject.rawData = AccountApiProvider.getAccount().getLoginKey().getBytes();
            } else if ("stwebkey".equals(keyType)) {
                resultObject.rawData = QQLoginManager.getInstance().getTicket32();
            } else if ("vkey".equals(keyType)) {
                resultObject.rawData = QQLoginManager.getInstance().getEmptyKey();
            } else {
                resultObject.rawData = new byte[0];
            }
            
        } else {
            // 没有登录态信息了
            resultObject.rawData = new byte[0];
        }
        // resultType stays 0 even when success is false; a failure shows only as an empty rawData.
        resultObject.resultType = 0;
        resultObject.packageName = "ok";
        // 通过序列化对象的方式传递结果给调用者
        Bundle b = new Bundle();
        b.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        b.putParcelable("OBJECT", resultObject);
        Intent i = new Intent();
        i.putExtras(b);
        // 设置该action给接收方用来识别是哪类型的请求
        i.setAction("com.tencent.belnonor.action.GET_QQ_LOGIN_KEY_RESULT");
        // Delivery is limited to receivers in this app's own package.
        i.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(i);
    }
}
