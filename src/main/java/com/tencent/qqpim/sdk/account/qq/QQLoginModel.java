/*
 * Logs in a QQ account: LoginUtil builds a request packet from the fields kept here,
 * AppEnvironment posts it, and LoginUtil turns the reply into a result code. login, verifyAccount,
 * inputVerifyCode and inputPimPassword all go through loginByMd52. The last two resend the account
 * and password bytes kept from an earlier login or verifyAccount, adding a verify code or a PIM
 * password. On result 0 or 1003, every entry point except verifyAccount records account type 1,
 * the account and the login key in AccountStore.
 */
package com.tencent.qqpim.sdk.account.qq;

import android.content.Context;

import com.tencent.qqpim.sdk.account.AccountStore;
import com.tencent.qqpim.sdk.core.config.CoreConfig;
import com.tencent.qqpim.sdk.interfaces.ConfigStore;
import com.tencent.qqpim.sdk.interfaces.ILoginModel;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.utils.AppEnvironment;
import com.tencent.qqpim.sdk.utils.NetworkState;
import com.tencent.qqpim.sdk.utils.PwdCipher;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.tccsync.LoginUtil;
import com.tencent.tccsync.LoginUtilException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 登录模型 QQ号登陆
 *
 */
public class QQLoginModel implements ILoginModel {
    protected byte[] pimPasswordBytes; // PIM独立密码
    protected byte[] passwordBytes; //登录时传输给服务器的密码，图片验证码使用
    protected String verifyCode;
    protected String account;
    protected String clientId;
    protected String appId;
    protected String deviceInfo;
    protected String extraData; //登录请求包extra data字段
    protected int cryptoType; //加密算法类型
    private ConfigStore prefs = null; //存储模块
    protected LoginUtil loginUtil; //登录底层发包工具
    protected String loginKey;
    /**
     * Volatile, so a stop() from another thread is seen at the next checkpoint inside loginByMd52.
     */
    private volatile boolean userStopped = false;

    public QQLoginModel(Context context) {
        loginUtil = new LoginUtil();
        // Fills clientId, appId, deviceInfo and cryptoType from AppEnvironment before any request
        // uses them.
        resetFields();
        prefs = CoreConfig.getConfigStore();
        if (context != null) {
            AppEnvironment.appContext = context.getApplicationContext();
        }
    }

    /**
     * 创建登陆model, 传入context
     */
    public static ILoginModel create(Context context) {
        return new QQLoginModel(context);
    }

    @Override
    public String getDefaultAccount() {
        return prefs.getString(PrefKey.DEFAULT_ACCOUNT, "");
    }

    @Override
    public void setDefaultAccount(String account) {
        prefs.setString(PrefKey.DEFAULT_ACCOUNT, account);
    }

    @Override
    public void setDefaultPWD(String password) {
        // The password is encrypted with PwdCipher's key and encoded to a string by
        // AppEnvironment; nothing is stored when that string is null.
        String encPWD = AppEnvironment.encodeToString(PwdCipher.encrypt(password, PwdCipher.getKey()));
        if (prefs != null && encPWD != null) {
            prefs.setString(PrefKey.ENCRYPT_DEFAULT_MD5PWD, encPWD);
        }
    }

    @Override
    public String getDefaultPWD() {
        String encPWD = prefs.getString(PrefKey.ENCRYPT_DEFAULT_MD5PWD, "");
        // Reverses setDefaultPWD: decode the stored string, then decrypt it with the same
        // PwdCipher key.
        String pwd = PwdCipher.decrypt(AppEnvironment.decodeFromString(encPWD), PwdCipher.getKey());
        return pwd;
    }

    @Override
    public String getLoginKey() {
        return loginKey;
    }

    @Override
    public void stop() {
        Logger.i("QQLoginModel", "stop");
        // Only raises the flag, which loginByMd52 checks between steps to return -1000. A stop()
        // made before a login starts has no effect, because loginByMd52 clears the flag first.
        userStopped = true;
    }

    @Override
    public boolean isUserStopped() {
        return userStopped;
    }

    @Override
    public String getVerifyImageURL() {
        return loginUtil.getVerifyImageUrl();
    }

    /**
     * 输入验证码，登录
     *
     * @param account
     * @param verifyCode
     * @return 错误码
     */
    @Override
    public int inputVerifyCode(String account, String verifyCode) {
        // The code stays in the field for later requests until resetFields runs. The request
        // reuses this.account and passwordBytes from the earlier call; the account argument only
        // reaches AccountStore.
        this.verifyCode = verifyCode;
        int res = loginByMd52(this.account, passwordBytes);
        if (res == 0 || 1003 == res) {
            AccountStore.getInstance().setAccountType(1);
            AccountStore.getInstance().setAccount(account);
            String loginKey = this.getLoginKey();
            if (loginKey != null) {
                AccountStore.getInstance().setLoginKey(loginKey);
            }
        }
        return res;
    }

    /* (non-Javadoc)
     * @see com.tencent.qqpim.sdk.interfaces.ILoginModel#verifyAccount(java.lang.String, java.lang.String)
     */
    @Override
    public int verifyAccount(String account, String pwd) {
        this.account = account;
        passwordBytes = AppEnvironment.toPasswordBytes(pwd);
        // Sends the same request as login but writes nothing to AccountStore.
        return loginByMd52(this.account, passwordBytes);
    }

    @Override
    public int login(String account, String pwd) {
        this.account = account;
        passwordBytes = AppEnvironment.toPasswordBytes(pwd);
        int res = loginByMd52(this.account, passwordBytes);
        if (res == 0 || 1003 == res) {
            AccountStore.getInstance().setAccountType(1);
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
     * @param account  账号
     * @param pwd      密码
     * @return 错误码
     */
    private int loginByMd52(String account, byte[] pwd) {
        // Codes set here: -1000 when stopped at a checkpoint; -999 when there is no reply and
        // NetworkState reports a refused connection; -100 for any other missing reply; -101 for
        // any exception. Otherwise the code comes from the parsed reply.
        userStopped = false;
        int res = 0;
        try {
            this.account = account;
            this.passwordBytes = pwd;
            if (userStopped) {
                return -1000;
            }
            // verifyCode and pimPasswordBytes are empty or null unless inputVerifyCode or
            // inputPimPassword set them.
            loginUtil.makeLoginRequestPackageMd5(clientId, account, pwd, pimPasswordBytes, verifyCode, appId, deviceInfo, extraData, 0, cryptoType);

            if (userStopped) {
                return -1000;
            }
            String strUrl = loginUtil.getPostUrl();
            byte[] loginPackage = loginUtil.getPostBody();
            byte[] loginRecvPackage = AppEnvironment.postData(loginPackage, strUrl, new AtomicInteger());
            if (loginRecvPackage == null) {
                // A missing reply resets every request field and clears loginUtil, so later calls
                // start from fresh values.
                resetFields();
                loginUtil.clear();
                Logger.i("QQLoginModel", "[loginByMd5] recv err");
                if (NetworkState.isConnectRefused()) {
                    Logger.e("QQLoginModel", "isNetworkConnectRefuse is true");
                    // The refused flag is reset after being read, so the next failure is judged on
                    // its own.
                    NetworkState.setConnectRefused(false);
                    res = -999;
                } else {
                    res = -100;
                }
            } else {
                if (userStopped) {
                    return -1000;
                }
                res = loginUtil.solveLoginResponPackge(loginRecvPackage, loginRecvPackage.length);
                if (userStopped) {
                    return -1000;
                }
                if ((res == 0) || (1003 == res)) {
                    // Only a successful result replaces loginKey; other results leave the previous
                    // value.
                    loginKey = loginUtil.getKey();
                }
                // Results 101 and 209 leave loginUtil uncleared, so its state carries into the
                // next call, such as getVerifyImageURL; every other parsed result clears it.
                if ((res != 101) && (res != 209)) {
                    loginUtil.clear();
                }
            }
        } catch (LoginUtilException ex) {
            Logger.e("QQLoginModel", "loginByMd5(), " + ex.getMessage());
            res = -101;
        } catch (Throwable ex) {
            Logger.e("QQLoginModel", "loginByMd5(), " + ex.getMessage());
            res = -101;
        }
        return res;
    }

    protected void resetFields() {
        account = "";
        passwordBytes = null;
        pimPasswordBytes = null;
        verifyCode = "";
        clientId = AppEnvironment.getClientId();
        appId = AppEnvironment.getDeviceId();
        deviceInfo = AppEnvironment.getDeviceInfo();
        extraData = "";
        cryptoType = 0x10;
        // loginKey goes back to null here, so getLoginKey returns null until a later success.
        loginKey = null;
    }

    @Override
    public int getSavedAccount(String[] acc, String[] pwd, int maxSize) {
        // 不支持
        return 0;
    }

    @Override
    public void addSavedAccount(String[] acc, String[] pwd, int accPwdSize) {
        // 不支持
    }

    @Override
    public boolean getSavedLoginPWDFlag() {
        // 不支持
        return false;
    }

    @Override
    public void setSavedLoginPWDFlag(boolean savePWD) {
        // 不支持
    }

    @Override
    public int inputPimPassword(String account, String pimPassword) {
        this.account = account;
        // The PIM password stays set for later requests until resetFields, and is sent with
        // passwordBytes kept from the earlier login.
        pimPasswordBytes = AppEnvironment.toPasswordBytes(pimPassword);
        int res = loginByMd52(this.account, passwordBytes);

        if (res == 0 || 1003 == res) {
            AccountStore.getInstance().setAccountType(1);
            AccountStore.getInstance().setAccount(account);
            String loginKey = this.getLoginKey();
            if (loginKey != null) {
                AccountStore.getInstance().setLoginKey(loginKey);
            }
        }
        return res;
    }
}
