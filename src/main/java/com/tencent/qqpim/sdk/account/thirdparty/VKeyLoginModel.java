/*
 * Logs in with a VKey credential: the account and password string go into a VKeyLoginRequest
 * inside a UniPacket call. The call is encoded with PacketCodec and posted to CoreConfig's login
 * URL, and the decoded reply supplies the result code and login key. login and verifyAccount share
 * doVerifyAccount, and login also records account type 5, the account and any key in AccountStore
 * on result 0 or 1003. No account or password is kept, so the default-account, saved-password,
 * verify-code and PIM methods return null, 0 or false, or do nothing.
 */
package com.tencent.qqpim.sdk.account.thirdparty;

import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.sdk.account.AccountStore;
import com.tencent.qqpim.sdk.account.thirdparty.vkey.VKeyLoginRequest;
import com.tencent.qqpim.sdk.account.thirdparty.vkey.VKeyLoginResponse;
import com.tencent.qqpim.sdk.core.config.CoreConfig;
import com.tencent.qqpim.sdk.interfaces.ILoginModel;
import com.tencent.qqpim.sdk.utils.AppEnvironment;
import com.tencent.qqpim.sdk.utils.NetworkState;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 登录模型
 * VKEY 登录
 */
public class VKeyLoginModel implements ILoginModel {

    protected String loginKey;
    private boolean userStopped = false;

    /**
     * Private and empty, so instances can be created only from inside this class.
     */
    private VKeyLoginModel() {
    }

    /* (non-Javadoc)
     * @see com.tencent.qqpim.sdk.interfaces.ILoginModel#verifyAccount(java.lang.String, java.lang.String)
     */
    @Override
    public int verifyAccount(String account, String pwd) {
        // Sends the same request as login but writes nothing to AccountStore.
        return doVerifyAccount(account, pwd);
    }

    @Override
    public int login(String account, String pwd) {
        int res = doVerifyAccount(account, pwd);
        Logger.i("VKEY", "login doVerifyAccount return " + res);
        if (res == 0 || 1003 == res) {
            AccountStore.getInstance().setAccountType(5);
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
    private int doVerifyAccount(String account, String pwd) {
        // The flag is cleared here and not checked again on this path, so stop() only changes what
        // isUserStopped reports.
        userStopped = false;
        int res = 0;

        // The device-info string fills the packageName parameter, and platId, unbindVkey and
        // vkeyType are all sent as 1.
        byte[] loginData = buildLoginRequest(
                account,
                pwd,
                AppEnvironment.getDeviceId(),
                AppEnvironment.getDeviceInfo(), 1, 1, 1);

        if (loginData == null) {
            Logger.e("VKeyLoginModel", "VKeyLoginModel doVerifyAccount null == loginData");
            // Returns 201 without contacting the server when no request bytes were produced.
            return 201;
        } else {
            //读取网络返回结果需要的属性
            AtomicInteger statusCode = new AtomicInteger();
            byte[] loginRecvPackage = AppEnvironment.postData(
                    loginData,
                    CoreConfig.getLoginUrl(),
                    statusCode);

            // Needs both an HTTP 200 status and a body; anything else gives -100.
            if (statusCode.get() == 200 && loginRecvPackage != null) {
                return handleResp3(loginRecvPackage);
            } else {
                res = -100;
                Logger.i("VKeyLoginModel", "VKeyLoginModel [doVerifyAccount] recv err");
            }
        }
        return res;
    }

    private int handleResp3(byte[] loginRecvPackage) {
        int res = 0;
        UniPacket unPackage;
        unPackage = AppEnvironment.decodePacket(loginRecvPackage);
        if (unPackage == null) {
            // An undecodable reply returns -100 and leaves loginKey as it was.
            return -100;
        }
        VKeyLoginResponse resp = null;
        try {
            resp = (VKeyLoginResponse) unPackage.get("resp");
        } catch (Exception e) {
            Logger.e("VKeyLoginModel", "VKeyLoginModel handleResp(), " + e.toString());
            resp = null;
        }
        if (resp == null) {
            // A missing "resp" clears loginKey, so getLoginKey returns null after this failure.
            loginKey = null;
            Logger.e("VKeyLoginModel", "VKeyLoginModel handleResp resp == null");
            if (NetworkState.isConnectRefused()) {
                Logger.e("VKeyLoginModel", "VKeyLoginModel isNetworkConnectRefuse is true");
                NetworkState.setConnectRefused(false);
                // The refused flag is reset once read, so the next failure is judged on its own.
                res = -999;
            } else {
                res = -100;
            }
        } else {
            // The key is stored whatever result code the server reports.
            loginKey = resp.getLoginKey();
            res = resp.getResult();
        }
        return res;
    }

    @Override
    public String getDefaultAccount() {
        return null;
    }

    @Override
    public void setDefaultAccount(String defaultAccount) {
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

    private byte[] buildLoginRequest(String account, String passwd, String deviceId, String packageName, int platId, int unbindVkey, int vkeyType) {
        VKeyLoginRequest req = new VKeyLoginRequest();
        req.setAccount(account);
        // String.getBytes() encodes the password with the platform default charset.
        req.setPassword(passwd.getBytes());
        req.setDeviceId(deviceId);
        req.setPackageName(packageName);
        req.setPlatId(platId);
        req.setUnbindVkey(unbindVkey);
        req.setVkeyType(vkeyType);
        UniPacket unipacket = new UniPacket();
        unipacket.setEncodeName("UTF-8");
        // Request id 1 and the servant and function names identify the remote call. The request
        // sits under "req", and handleResp3 reads the reply under "resp".
        unipacket.setRequestId(1);

        unipacket.setServantName("thirdauth");
        unipacket.setFuncName("clientauth");
        unipacket.put("req", req);

        byte[] sendBuffer = unipacket.encode();
        // PacketCodec wraps the encoded UniPacket into the bytes that doVerifyAccount posts.
        byte[] data = PacketCodec.encode(sendBuffer);
        return data;
    }
}
