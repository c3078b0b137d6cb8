/*
 * Base for the account-check models: sends a LoginRequest as command 7019 and waits synchronously
 * for its reply. Subclasses supply buildRequest and the login type; sendVerifyRequest and
 * sendVerifyRequestBytes share one wait-and-map path that copies the reply's session key, token,
 * server time and sigKey into fields and turns its resultType into a caller code through
 * mapResultCode. compare also saves a successful result to the account API, while validate only
 * returns the code. The stopped flag is cleared at each send and set by reset, for subclass
 * callbacks to check.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.callback3.Validator;

import protocol.ChannelManager;
import protocol.LoginRequest;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.LinkedBlockingQueue;

import account.AccountApiProvider;
import account.AccountInfoApi;
import net.BaseRequest;

/**
 * 使用QQ账号验证的方式
 * 
 * <p>
 * 主要用于向服务器发送账号及密码，验证成功后保存服务器返回的Sessionkey。<br>
 * 此类封装为基类,只实现通讯的协议封装。
 * </p>
 * 
 */
public abstract class QQLoginModelNewBase extends BaseRequest implements Validator {
    private static final String TAG = "QQLoginModelNewBase";
    
    @Override
    public int validate(final String accountNum, final String pwd, final String appId) {
        // Returns the mapped code without writing to the account API.
        return sendVerifyRequest(accountNum, pwd, false, appId);
    }
    
    @Override
    public int compare(final String accountNum, final String pwd, final String appId) {
        return verifyAccount(accountNum, pwd, false, appId);
    }
    
    /**
     * Success is 0 or 1003; either one saves the account type and account, and the session key
     * plus its time under "L_K_T" only when a key is present.
     */
    private int verifyAccount(final String accountNum, final String pwd, final boolean isKey, final String appId) {
        int ret = sendVerifyRequest(accountNum, pwd, isKey, appId);
        
        FileLog.logInfo(TAG, "doVerifyAccount " + ret);
        if (ret == 0 || ret == 1003) {
            AccountInfoApi acc = AccountApiProvider.getAccount();
            acc.setAccountType(this.resultType);
            acc.setAccount(accountNum);
            String key = getName();
            if (key != null) {
                acc.setLoginKey(key);
                SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
            }
        }
        return ret;
    }
    
    private int sendVerifyRequest(final String accountNum, final String pwd, final boolean isKey, final String appId) {
        this.stopped = false;
        
        // this.resultType is the value getLoginType returned when the object was built.
        LoginRequest request = buildRequest(this.resultType, accountNum, pwd, isKey, appId);
        ChannelManager response = new ChannelManager();
        // Capacity one, since the callback adds exactly one item per request; take() below waits
        // for it.
        final LinkedBlockingQueue<ChannelManager> queue = new LinkedBlockingQueue<ChannelManager>(1);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int resultCode, int channel, PrileLia response) {
                // A reply with any command other than 17019, or with no body, becomes a sentinel
                // with resultType -1.
                if (cmd != 17019 || response == null) {
                    FileLog.logInfo(TAG, "doVerifyAccount resp illegal");
                    fail();
                    return;
                }
                if (response instanceof ChannelManager) {
                    queue.add((ChannelManager) response);
                } else {
                    fail();
                }
            }
            
            // The sentinel keeps take() from waiting on a reply that cannot be used.
            private void fail() {
                FileLog.logDebug(TAG, "err");
                ChannelManager r = new ChannelManager();
                r.resultType = -1;
                queue.add(r);
            }
        };
        SharkNetworkManager.getInstance().sendRequestWithCallback(7019, 0, request, response, callback);
        
        // 等待请求回来
        ChannelManager cm = null;
        try {
            // Waits with no timeout.
            cm = queue.take();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        
        // cm stays null only if the wait was interrupted; the connect-refused flag then picks
        // -999, and is cleared, over -100.
        if (cm == null) {
            this.sessionKey = null;
            FileLog.logError(TAG, "handleResp resp == null");
            if (NetworkUtil.isNetworkConnectRefuse()) {
                FileLog.logError(TAG, "isNetworkConnectRefuse is true");
                NetworkUtil.setNetworkConnectRefuse(false);
                return -999;
            } else {
                return -100;
            }
        }
        
        // The sentinel becomes 201, skipping mapResultCode and leaving the stored fields
        // unchanged.
        if (cm.resultType == -1) {
            return 201;
        }
        
        // The fields are overwritten with the reply even when mapResultCode then reports an error.
        this.sessionKey = cm.sessionKey;
        this.token = cm.token;
        this.serverTime = Long.valueOf(cm.serverTime);
        this.sigKey = cm.sigKey;
        
        return mapResultCode(cm.resultType, cm.errorMessage);
    }
    
    /**
     * Same path as sendVerifyRequest, but the body comes from buildVerifyRequest with raw byte
     * inputs, and any exception from take() is caught.
     */
    protected int sendVerifyRequestBytes(final String accountNum, final byte sc[], final byte ver[], final String appId) {
        this.stopped = false;
        
        LoginRequest request = buildVerifyRequest(accountNum, sc, ver, appId);
        ChannelManager response = new ChannelManager();
        final LinkedBlockingQueue<ChannelManager> queue = new LinkedBlockingQueue<ChannelManager>(1);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int resultCode, int channel, PrileLia response) {
                if (cmd != 17019 || response == null) {
                    FileLog.logInfo(TAG, "doVerifyAccount resp illegal");
                    fail();
                    return;
                }
                if (response instanceof ChannelManager) {
                    queue.add((ChannelManager) response);
                } else {
                    fail();
                }
            }
            
            private void fail() {
                FileLog.logDebug(TAG, "err");
                ChannelManager r = new ChannelManager();
                r.resultType = -1;
                queue.add(r);
            }
        };
        SharkNetworkManager.getInstance().sendRequestWithCallback(7019, 0, request, response, callback);
        
        // 等待请求回来
        ChannelManager cm = null;
        try {
            cm = queue.take();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        if (cm == null) {
            this.sessionKey = null;
            FileLog.logError(TAG, "handleResp resp == null");
            if (NetworkUtil.isNetworkConnectRefuse()) {
                FileLog.logError(TAG, "isNetworkConnectRefuse is true");
                NetworkUtil.setNetworkConnectRefuse(false);
                return -999;
            } else {
                return -100;
            }
        }
        
        if (cm.resultType == -1) {
            return 201;
        }
        
        this.sessionKey = cm.sessionKey;
        this.token = cm.token;
        this.serverTime = Long.valueOf(cm.serverTime);
        this.sigKey = cm.sigKey;
        
        return mapResultCode(cm.resultType, cm.errorMessage);
    }
    
    /**
     * Always login type 5; key, sigKey and password hash go out empty, and the caller's bytes go
     * into sc and credential.
     */
    private LoginRequest buildVerifyRequest(final String accountNum, final byte sc[], final byte credential[], final String appId) {
        String sKey = ConfigFacade.getSyncedText();
        if (sKey == null) {
            sKey = "";
        }
        String deviceId = PlatformInfo.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }
        LoginRequest entry = new LoginRequest();
        entry.loginType = 5;
        entry.account = accountNum == null ? "" : accountNum;
        entry.syncedText = sKey;
        entry.deviceId = deviceId;
        entry.terminalType = 2052;
        entry.sc = sc;
        entry.loginKey = "";
        entry.sigKey = "";
        entry.passwordMd5 = "";
        entry.credential = credential;
        entry.appId = appId;
        return entry;
    }
    
    @Override
    public String getName() {
        return this.sessionKey;
    }
    
    /**
     * 构建请求对象
     */
    protected abstract LoginRequest buildRequest(final int resultType, final String accountNum, final String pwd,
            boolean isKey, String appId);
    
    /**
     * 返回类型
     */
    protected abstract int getLoginType();
    
    protected String accountName = "";
    
    protected String sigKey;
    
    protected String errorMessage = "";
    
    protected String sessionKey = "";
    
    protected String token = "";
    
    /**
     * Set during construction by the subclass getLoginType, so QQLoginModel gets 10 and
     * QQLoginModelVkey 8.
     */
    protected int resultType = getLoginType();
    
    private Long serverTime = Long.valueOf(0L);
    
    /**
     * Volatile because reset and isStopped may run on different threads.
     */
    private volatile boolean stopped;
    
    @Override
    public void reset() {
        FileLog.logInfo(TAG, "stop");
        this.stopped = true;
    }
    
    public boolean isStopped() {
        return this.stopped;
    }
    
    /**
     * Maps server result types to caller codes: 200 and 255 give 255, 102 gives 1003, 400 gives
     * 207, 5 gives 254, 6 gives 209, 107 and 1004 give 1004, and 0, 101, 203 and 1003 pass
     * through.
     */
    protected int mapResultCode(int resultTypeZero, String errorMsgZero) {
        int accountDef = 0;
        switch (resultTypeZero) {
            case 0: {
                accountDef = 0;
                break;
            }
            case 200: {
                accountDef = 255;
                break;
            }
            case 255: {
                accountDef = 255;
                break;
            }
            case 1003: {
                accountDef = 1003;
                break;
            }
            case 101: {
                accountDef = 101;
                break;
            }
            case 102: {
                accountDef = 1003;
                break;
            }
            case 203: {
                accountDef = 203;
                break;
            }
            case 400: {
                accountDef = 207;
                break;
            }
            case 5: {
                accountDef = 254;
                break;
            }
            case 6: {
                accountDef = 209;
                break;
            }
            case 1004:
            case 107:
            {
                accountDef = 1004;
                break;
            }
            default: {
                // An unlisted type with a message, say 42 with "x", returns -102 and keeps "x" for
                // getErrorMessage; without one it returns -101 and the stored message is left as
                // is.
                if (errorMsgZero != null && errorMsgZero.length() > 0) {
                    accountDef = -102;
                    this.errorMessage = errorMsgZero;
                } else {
                    accountDef = -101;
                }
                break;
            }
        }
        FileLog.logInfo(TAG, (new StringBuilder("RESULT_TYPE = ")).append(resultTypeZero).append(", accountDef = ")
                .append(accountDef).toString());
        return accountDef;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }
    
}
