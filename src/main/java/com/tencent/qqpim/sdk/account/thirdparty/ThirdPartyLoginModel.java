/*
 * Logs in a third-party account by wrapping the account, the Base64 password and the device id in
 * a UniPacket call. The call is encoded with PacketCodec and posted to CoreConfig's login URL, and
 * the decoded reply supplies the result code and login key. login and verifyAccount both use
 * doVerifyAccount, and login also records account type 4, the account and any key in AccountStore
 * on result 0 or 1003. Only the default account is persisted, in ConfigStore.
 */
package com.tencent.qqpim.sdk.account.thirdparty;

import android.content.Context;

import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.sdk.account.AccountStore;
import com.tencent.qqpim.sdk.account.thirdparty.login.ThirdPartyLoginRequest;
import com.tencent.qqpim.sdk.account.thirdparty.login.ThirdPartyLoginResponse;
import com.tencent.qqpim.sdk.core.config.CoreConfig;
import com.tencent.qqpim.sdk.interfaces.ConfigStore;
import com.tencent.qqpim.sdk.interfaces.ILoginModel;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.utils.AppEnvironment;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.qqpim.sdk.utils.NetworkState;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 登录模型
 */
public class ThirdPartyLoginModel implements ILoginModel {

    private String account;
    private byte[] passwordBytes;
    private ConfigStore prefs = null; //存储模块
    protected String loginKey;
    private boolean userStopped = false;

    private Context context;

    public ThirdPartyLoginModel(Context context) {
        prefs = CoreConfig.getConfigStore();
        resetFields();
        if (context != null) {
            AppEnvironment.appContext = context.getApplicationContext();
            // AppEnvironment gets the application context, while this model keeps the context it
            // was passed.
            this.context = context;
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.qqpim.sdk.interfaces.ILoginModel#verifyAccount(java.lang.String, java.lang.String)
     */
    @Override
    public int verifyAccount(String account, String pwd) {
        this.account = account;
        passwordBytes = AppEnvironment.toPasswordBytes(pwd);
        // Sends the same request as login but writes nothing to AccountStore.
        return doVerifyAccount(this.account, passwordBytes);
    }

    @Override
    public int login(String account, String pwd) {
        this.account = account;
        passwordBytes = AppEnvironment.toPasswordBytes(pwd);
        int res = doVerifyAccount(this.account, passwordBytes);
        Logger.i("ThirdPartyLoginModel", "login doVerifyAccount return " + res);
        if (res == 0 || 1003 == res) {
            AccountStore.getInstance().setAccountType(4);
            AccountStore.getInstance().setAccount(account);
            String loginKey = this.getLoginKey();
            if (loginKey != null) {
                AccountStore.getInstance().setLoginKey(loginKey);
            }
        }
        return res;
    }

    /**
     * 登陆
     *
     * @param account 帐号
     * @param pwd     密码
     * @return 错误码
     */
    private int doVerifyAccount(String account, byte[] pwd) {
        // The flag is cleared here and not read again on this path, so stop() only changes what
        // isUserStopped reports.
        userStopped = false;
        int res = 0;
        this.account = account;
        this.passwordBytes = pwd;
        byte[] loginData = buildLoginRequest(this.account, this.passwordBytes, AppEnvironment.getDeviceId());
        if (loginData == null) {
            Logger.i("ThirdPartyLoginModel", "doVerifyAccount null == loginData");
            // Returns 201 without contacting the server when no request bytes were produced.
            return 201;
        } else {
            //读取网络返回结果需要的属性
            AtomicInteger statusCode = new AtomicInteger();
            byte[] loginRecvPackage = AppEnvironment.postData(
                    loginData,
                    CoreConfig.getLoginUrl(),
                    statusCode);

            // Needs both an HTTP 200 status and a body; anything else, such as a 200 with no body,
            // gives -100.
            if (statusCode.get() == 200 && loginRecvPackage != null) {
                return handleResp2(loginRecvPackage);
            } else {
                res = -100;
                Logger.i("ThirdPartyLoginModel", "[doVerifyAccount] recv err");
            }
        }
        return res;
    }

    private int handleResp2(byte[] loginRecvPackage) {
        int res = 0;
        UniPacket unPackage;
        unPackage = AppEnvironment.decodePacket(loginRecvPackage);
        if (unPackage == null) {
            // An undecodable reply returns -100 without touching fields or the refused flag.
            return -100;
        }
        ThirdPartyLoginResponse resp = null;
        try {
            // A missing or wrongly typed "resp" entry ends with resp null, whether get returns
            // null or throws.
            resp = (ThirdPartyLoginResponse) unPackage.get("resp");
        } catch (Exception e) {
            Logger.e("ThirdPartyLoginModel", "handleResp(), " + e.toString());
            resp = null;
        }
        if (resp == null) {
            Logger.i("ThirdPartyLoginModel", "handleResp resp == null");
            // Clears account and password, but loginKey keeps any value from an earlier success.
            resetFields();
            if (NetworkState.isConnectRefused()) {
                Logger.e("ThirdPartyLoginModel", "isNetworkConnectRefuse is true");
                NetworkState.setConnectRefused(false);
                res = -999;
            } else {
                res = -100;
            }
        } else {
            // The server's code is returned as is, and the key is taken whatever that code is, so
            // a failed reply can replace an earlier key.
            res = resp.getResult();
            loginKey = resp.getLoginKey();
        }
        return res;
    }

    private void resetFields() {
        account = "";
        passwordBytes = null;
    }

    @Override
    public String getDefaultAccount() {
        return prefs.getString(PrefKey.DEFAULT_ACCOUNT, "");
    }

    @Override
    public void setDefaultAccount(String defaultAccount) {
        prefs.setString(PrefKey.DEFAULT_ACCOUNT, defaultAccount);
    }

    @Override
    public int getSavedAccount(String[] savedAccount, String[] pwdByUniqUin, int STORE_MAX_SIZE) {
        // 不支持
        return 0;
    }

    @Override
    public void addSavedAccount(String[] savedAccount, String[] pwdByUniqUin, int STORE_MAX_SIZE) {
        // 不支持
    }

    @Override
    public boolean getSavedLoginPWDFlag() {
        // 不支持
        return false;
    }

    @Override
    public void setSavedLoginPWDFlag(boolean mSavePWD) {
        // 不支持
    }

    @Override
    public void setDefaultPWD(String defaultPWD) {
        // 不支持
    }

    @Override
    public String getDefaultPWD() {
        // 不支持
        return null;
    }

    /**
     * 获取验证码图片url 不支持
     */
    @Override
    public String getVerifyImageURL() {
        return null;
    }

    /**
     * 输入验证码，登陆 不支持
     */
    @Override
    public int inputVerifyCode(String account, String verifyCode) {
        return 0;
    }

    /**
     * 输入pim密码登录 不支持
     */
    @Override
    public int inputPimPassword(String account, String pimPassword) {
        return 0;
    }

    @Override
    public String getLoginKey() {
        return loginKey;
    }

    @Override
    public void stop() {
        userStopped = true;
    }

    @Override
    public boolean isUserStopped() {
        return userStopped;
    }

    private byte[] buildLoginRequest(String account, byte[] passwordBytes, String deviceId) {
        ThirdPartyLoginRequest req = new ThirdPartyLoginRequest();
        req.setAccount(account);
        // The password bytes travel Base64-encoded inside the request.
        req.setPassword(Base64Util.encode(passwordBytes));
        req.setDeviceId(deviceId);

        UniPacket unipacket = new UniPacket();
        unipacket.setEncodeName("UTF-8");
        // Request id 1 and the servant and function names identify the remote call. The request
        // sits under "req", and handleResp2 reads the reply under "resp".
        unipacket.setRequestId(1);

        unipacket.setServantName("agjauth");
        unipacket.setFuncName("login");
        unipacket.put("req", req);

        byte[] sendBuffer = unipacket.encode();
        // PacketCodec wraps the encoded UniPacket into the bytes that doVerifyAccount posts.
        byte[] data = PacketCodec.encode(sendBuffer);
        return data;
    }
}
