/*
 * Performs the phone-number login. The password is MD5-hashed and wrapped with the account and a
 * device GUID into a MobileLoginRequest, which is packed into a UniPacket, encrypted, and posted
 * to the configured base URL; the decoded reply's result code decides the outcome. loginMobile
 * runs this exchange after fetching the GUID asynchronously and reports through
 * MobileLoginListener, while the Validator methods compare and validate run the same exchange on
 * the caller's thread and return the code. On success the reply's login and refresh keys are kept
 * in sessionId and sessionKey, and then copied into the account record along with a login
 * timestamp.
 */
package login.provider;

import BELNONOR.MobileLoginRequest;
import BELNONOR.MobileLoginResponse;

import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util.Md5Utils;
import app.util.WupUtils;
import app.callback3.Validator;

import android.app.Activity;
import android.content.Context;

import com.qq.jce.wup.UniPacket;

import account.AccountInfoApi;
import account.AccountApiProvider;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import login.ui.LoginRequestBuilder;

import prefs.SharedPrefsSettings;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also the mobile login model (Validator) that app/login/LoginManager builds for type 2 by the
 * name ClassIndex gives it: the same mobileLogin request, answered synchronously.
 */
public class MobileLoginProvider implements LoginProvider, Validator {

    private static final String TAG = "f";
    private boolean running = false;
    /**
     * Login key from the last successful reply; it is stored as the account's login key and
     * returned by getName, and is null until some exchange succeeds.
     */
    private String sessionId;
    /**
     * Refresh key from the last successful reply, stored as the account's second refresh key.
     */
    private String sessionKey;
    /**
     * Read when the GUID callback fires, not captured per call, so a result goes to whichever
     * listener was set last.
     */
    private MobileLoginListener listener;

    public MobileLoginProvider() {
    }

    public MobileLoginProvider(Context context) {
    }

    public void release () {
    }

    public void login(LoginCallback callback) {
    }

    public void authorize(Activity activity, AuthCallback authCallback, boolean needUserInfo) {
    }

    /**
     * The account is the country code followed directly by the phone number with no separator,
     * e.g. "44" and "7000" give "447000".
     */
    public void loginMobile (final String countryCode, final String phoneNum, final String password, MobileLoginListener listener) {
        this.listener = listener;

        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

            public void onGuid(String guid) {
                String account = countryCode + phoneNum;
                byte[] pswd = Md5Utils.md5Bytes(password);
                // The blocking exchange runs inside the GUID callback, so it executes on whatever
                // thread getGuidAsync delivers on.
                int ret = doVerifyAccount(account, pswd, guid);
                FileLog.logInfo(TAG, "performMobileLogin guid = " + guid + ", ret = " + ret);

                // A code of 0 means applyLoginInfo has just set sessionId and sessionKey from this
                // reply.
                if (ret == 0) {
                    AccountInfoApi accountInfo = AccountApiProvider.getAccount();
                    accountInfo.setAccount(countryCode + phoneNum);
                    accountInfo.setLoginKey(sessionId);
                    // Saves the current time in epoch milliseconds under L_K_T together with the
                    // new login key.
                    SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
                    accountInfo.setLoginRefreshKey2(sessionKey);
                    // Type 2 is the same value LoginProviderFactory maps to this provider.
                    accountInfo.setAccountType(2);

                    MobileLoginProvider.this.listener.onSuccess();
                } else {
                    // 18 asks for a captcha and 203 for further verification; 201 and every other
                    // code, including the local -100 and 255 failures, reach onError unchanged.
                    switch (ret) {
                        case 18:
                            MobileLoginProvider.this.listener.onNeedCaptcha();
                            break;
                        case 203:
                            MobileLoginProvider.this.listener.onNeedVerify();
                            break;
                        case 201:
                            MobileLoginProvider.this.listener.onError(201);
                            break;
                        default:
                            MobileLoginProvider.this.listener.onError(ret);
                            break;
                    }

                }

            }
        });
    }

    /**
     * On success the account is written to both account records: AccountInfo2, which the identity
     * step and sync read, and AccountInfoFactory's, which the older phone login page checks.
     */
    @Override
    public int compare(String account, String password, String guid) {
        // The password arrives here in plain text; validate hashes it with MD5, as loginMobile
        // does.
        int ret = validate(account, password, guid);
        if (ret == 0) {
            AccountInfoApi accountInfo = AccountApiProvider.getAccount();
            accountInfo.setAccount(account);
            accountInfo.setLoginKey(sessionId);
            SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
            accountInfo.setLoginRefreshKey2(sessionKey);
            accountInfo.setAccountType(2);
            IAccountInfo pageAccount = AccountInfoFactory.getAccountInfo();
            pageAccount.setAccount(account);
            pageAccount.setLoginKey(sessionId);
        }
        return ret;
    }

    @Override
    public int validate(String account, String password, String guid) {
        return doVerifyAccount(account, Md5Utils.md5Bytes(password), guid);
    }

    @Override
    public String getName() {
        // Returns the login key from the last successful exchange, or null if none has succeeded.
        return sessionId;
    }

    /** The request is one blocking exchange: there is nothing to stop. */
    @Override
    public void reset() {
    }

    /**
     * Returns 0 on success, 201 if no request could be built, -100 when the status isn't 200, the
     * body is missing or the packet can't be decoded, 255 when no response object was read, and
     * otherwise the server's nonzero code.
     */
    private int doVerifyAccount(String account, byte[] pswd, String guid) {
        running = false;

        byte[] reqBytes = buildLoginRequest(account, pswd, guid);
        if (null == reqBytes) {
            return 201;
        }

        AtomicInteger httpStatus = new AtomicInteger();
        // The send call fills httpStatus; the body is parsed only when that status is 200.
        byte[] resp = NetworkUtil.sendDataWithStatus(reqBytes, ConfigFacade.getBaseUrl(), httpStatus);

        if (httpStatus.get() == HttpURLConnection.HTTP_OK && null != resp) {
            return parseLoginResponse(resp);
        } else {
            FileLog.logInfo(TAG, "[doVerifyAccount] recv err");
            return -100;
        }
    }

    private int parseLoginResponse(byte[] pkg) {
        UniPacket req = WupUtils.decodePacket(pkg);

        if (null == req) {
            return -100;
        }

        MobileLoginResponse stSResponse = null;
        try {
            // A decoding exception leaves stSResponse null, which applyLoginInfo turns into 255.
            stSResponse = req.getByClass("sinfo", new MobileLoginResponse());
        } catch (Exception e) {
            FileLog.logError(TAG, "processInputStream()" + ", " + e.toString());
        }

        return applyLoginInfo(stSResponse);
    }

    private int applyLoginInfo(MobileLoginResponse stSResponse) {
        if (null == stSResponse) {
            return 255;
        } else {
            int ret = stSResponse.result.code;
            // On a nonzero code the earlier sessionId and sessionKey are left untouched.
            if (0 != ret) {
                return ret;
            }

            this.sessionId = stSResponse.loginKey;
            this.sessionKey = stSResponse.refreshKey;

            return ret;
        }
    }


    private byte[] buildLoginRequest(String account, byte[] pswd, String guid) {
        MobileLoginRequest stDBLoginRequest = buildCredentials(account, pswd, guid);
        if (null == stDBLoginRequest) {
            return null;
        }

        // The remote call is named by servant "mobile" and function "mobileLogin"; the request
        // goes under key "cinfo" and the reply is read back from "sinfo".
        UniPacket request = new UniPacket(true);
        request.setEncodeName("UTF-8");
        request.setRequestId(1);
        request.setServantName("mobile");
        request.setFuncName("mobileLogin");
        request.put("cinfo", stDBLoginRequest);
        // The encoded packet is encrypted with the library's default key before it is sent.
        return EncryptTool.encryptBytesWithDefaultKey(request.encode());
    }


    private MobileLoginRequest buildCredentials(String account, byte[] pswd, String guid) {
        MobileLoginRequest stDBLoginRequest = new MobileLoginRequest();

        stDBLoginRequest.loginInfo = LoginRequestBuilder.buildRequest(account, guid);
        // The password field carries the hex form of the MD5 bytes computed by the callers.
        stDBLoginRequest.password = Md5Utils.toHex(pswd);
        return stDBLoginRequest;
    }

}
