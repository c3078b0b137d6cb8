/*
 * Drives QQ, WeChat and mobile-number sign-in and registration for the app's account. Each start
 * method stores its caller's callback in a field, gets a LoginProvider from LoginProviderFactory
 * by a numeric type, and hands the provider an inner listener that turns provider events into
 * calls on that stored callback. Some success paths go through a notify method that runs the
 * optional LoginConfig step before the caller hears onLoggedIn or onSuccess, and some of those
 * first write the account into AccountInfoApi. The other paths only forward the raw account data
 * to the caller. The mobile methods build a UniPacket request, encrypt it, send it, and map the
 * reply's head.ret to callback methods.
 */
package account.login;

import BELNONOR.CheckVerifyRequest;
import BELNONOR.CheckVerifyResponse;
import BELNONOR.LoginIdentity;
import BELNONOR.RegisterResponse;
import BELNONOR.ValidateMobileRequest;

import app.util.Md5Utils;
import app.util.WupUtils;

import login.LoginHelper;
import login.LoginConfig;
import logincallback.SalesInitCallback;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.AppContext;
import app.device.ConfigFacade;

import com.qq.jce.wup.UniPacket;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

import login.provider.AuthCallback;
import login.provider.LoginCallback;
import login.provider.LoginProvider;
import login.provider.LoginProviderFactory;
import login.provider.MobileLoginListener;

import login.ui.LoginRequestBuilder;
import login.ui.OpenQQLoginUIComponent;

import prefs.SharedPrefsSettings;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountLoginManager {

    /**
     * Log tag passed to every FileLog call in this class.
     */
    private final static String TAG = "f";

    /**
     * Holds the provider from the most recent startWechatLogin, startWechatLoginAlt,
     * startWechatAuth or startLoginWithMode call, and cancel() releases only this one. The
     * provider made in startQqLogin is not tracked here.
     */
    private LoginProvider loginSession;

    /**
     * Every matching start call overwrites these callback fields, and the listeners read them when
     * an event arrives, not when the flow began. If a second flow of the same kind starts before
     * the first ends, the first flow's results go to the new callback.
     */
    private LoginResultCallback loginCallback;
    /**
     * All three WeChat entry points share this field.
     */
    private WechatLoginCallback eventCallback;
    private QqLoginCallback qqCallback;
    private RegisterCallback registerCallback;
    private ActivateCallback activateCallback;



    // ======= QQ 登录逻辑 start =======

    public void startQqLogin(String account, String verifyCode,
                             String captchaCode, QqLoginCallback callback) {
        qqCallback = callback;
        // Provider type 2 is kept only in this local, so cancel() cannot release it. Results come
        // back through TaskListener, which reads qqCallback.
        LoginProvider provider = LoginProviderFactory.create(2);
        provider.loginMobile(account, verifyCode, captchaCode, new TaskListener());
    }

    /**
     * startQqLogin must get a non-null callback, because three of these methods call qqCallback
     * without a null check. A captcha request reaches the caller as onCancel.
     */
    private final class TaskListener implements MobileLoginListener {
        @Override
        public void onSuccess() {
            // Success goes through notifyQqAccountDone, so any LoginConfig step finishes before
            // qqCallback.onSuccess.
            notifyQqAccountDone();
        }

        @Override
        public void onNeedVerify() {
            qqCallback.onNeedMobileVerify();
        }

        @Override
        public void onError(int errorCode) {
            qqCallback.onError(errorCode);
        }

        @Override
        public void onNeedCaptcha() {
            qqCallback.onCancel();
        }
    }

    // ======= QQ 登录逻辑 end =======



    // ======= 微信 登录逻辑 start  =======

    public void startWechatLogin(WechatLoginCallback callback) {
        // This is the persisting variant: on success, WechatAccountListener saves the account and
        // then runs notifyWechatDone.
        eventCallback = callback;
        loginSession = LoginProviderFactory.create(3);
        loginSession.login(new WechatAccountListener());
    }


    /**
     * Maps each WeChat provider event to eventCallback; only onSuccess does more than forward the
     * event.
     */
    private final class WechatAccountListener implements LoginCallback {
        @Override
        public void onUnavailable() {
            if (eventCallback != null) {
                eventCallback.onNotInstall();
            }
        }

        @Override
        public void onAuthDenied() {
            if (eventCallback != null) {
                eventCallback.onUserReject();
            }
        }

        @Override
        public void onSuccess(String loginKey, String loginKey2, String unionId, String nickName, String avatarUrl,
                                  String openId, String token, String refreshToken, String wechatCode, String secondaryId, long uin) {
            AccountInfoApi accountInfoApi = AccountApiProvider.getAccount();
            // This path records account type 7, while the QQ login page's auto-login path records
            // 10.
            accountInfoApi.setAccountType(7);

            FileLog.logInfo(TAG, "unionId: " + StringUtil.nullToEmpty(unionId));
            FileLog.logInfo(TAG, "openId: " + StringUtil.nullToEmpty(openId));

            // Each argument is stored under the setter it is passed to here. If the provider's
            // argument order changes, so does what each setter receives.
            accountInfoApi.setAccount(unionId);
            accountInfoApi.setOpenId(openId);
            accountInfoApi.setSecret(token);
            accountInfoApi.setWxRefreshToken(refreshToken);
            accountInfoApi.setLoginKey(loginKey);
            // Stores the time of this login-key save under L_K_T. The QQ auto-login path writes
            // the same key.
            SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
            accountInfoApi.setLoginRefreshKey2(loginKey2);
            accountInfoApi.setNickname(nickName);
            accountInfoApi.setUserToken(avatarUrl);
            accountInfoApi.setSecondaryId(wechatCode);
            accountInfoApi.setAvatarUrl(secondaryId);
            accountInfoApi.setUin(uin);

            // Runs only when the debug switch is on. It makes sure an empty account.dat exists in
            // the belnonor folder on external storage and logs extra profile fields. A failure to
            // create the file is printed and ignored.
            if (ConfigFacade.isDebugSwitch()) {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "account.dat";

                File file = new File(filePath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileLog.logInfo(TAG, "nickName : " + StringUtil.nullToEmpty(nickName));
                FileLog.logInfo(TAG, "url : " + StringUtil.nullToEmpty(avatarUrl));
                FileLog.logInfo(TAG, "account /unionId: " + StringUtil.nullToEmpty(unionId));
                FileLog.logInfo(TAG, "wechatOpenId: " + StringUtil.nullToEmpty(openId));
            }
            // Runs even when eventCallback is null, because notifyWechatDone and its listener do
            // their own null checks.
            notifyWechatDone();
        }

        @Override
        public void onCancel() {
            if (eventCallback != null) {
                eventCallback.onUserCancel();
            }
        }

        @Override
        public void onError(int errorCode) {
            if (eventCallback != null) {
                eventCallback.onError(errorCode);
            }
        }
    }

    // ======= 微信 登录逻辑 end =======




    // == 微信登录回调接口 start

    public void startWechatLoginAlt(WechatLoginCallback callback) {
        // This is a forwarding variant: the account is not saved and no LoginConfig step runs. The
        // caller gets the data through onAccountInfo and decides what to do with it.
        eventCallback = callback;
        loginSession = LoginProviderFactory.create(3);
        loginSession.login(new WechatLoginEventListener());
    }

    private final class WechatLoginEventListener implements LoginCallback {
        @Override
        public void onUnavailable() {
            if (eventCallback != null) {
                eventCallback.onNotInstall();
            }
        }

        @Override
        public void onAuthDenied() {
            if (eventCallback != null) {
                eventCallback.onUserReject();
            }
        }

        @Override
        public void onSuccess(final String loginKey, final String loginRefreshKey, final String unionId, final String
                nickName, final String userToken, final String openId, final String accessToken, final String refreshToken, final String
                                  wechatCode, final String avatarUrl, long uin) {
            if (eventCallback != null) {
                // The second key argument is not forwarded; the other ten values pass through in
                // their original order.
                eventCallback.onAccountInfo(loginKey, unionId, nickName, userToken, openId, accessToken, refreshToken,
                        wechatCode, avatarUrl, uin);
            }
        }

        @Override
        public void onCancel() {
            if (eventCallback != null) {
                eventCallback.onUserCancel();
            }
        }

        @Override
        public void onError(int errorCode) {
            if (eventCallback != null) {
                eventCallback.onError(errorCode);
            }
        }
    }


    // == 微信登录回调接口 end



    // ======= 微信 登录转发 start  =======

    public void startWechatAuth(WechatLoginCallback callback) {
        // Behaves like startWechatLoginAlt; its listener forwards the same argument positions and
        // drops only the second key.
        eventCallback = callback;
        loginSession = LoginProviderFactory.create(3);
        loginSession.login(new LoginEventListener());
    }


    private final class LoginEventListener implements LoginCallback {
        @Override
        public void onUnavailable() {
            if (eventCallback != null) {
                eventCallback.onNotInstall();
            }
        }

        @Override
        public void onAuthDenied() {
            if (eventCallback != null) {
                eventCallback.onUserReject();
            }
        }

        @Override
        public void onSuccess(String loginKey, String loginKey2, String unionId, String nickName, String avatarUrl,
                                  String openId, String accessToken, String refreshToken, String wechatCode, String secondId, long uin) {
            if (eventCallback != null) {
                eventCallback.onAccountInfo(loginKey, unionId, nickName, avatarUrl, openId, accessToken, refreshToken,
                        wechatCode, secondId, uin);
            }
        }

        @Override
        public void onCancel() {
            if (eventCallback != null) {
                eventCallback.onUserCancel();
            }
        }

        @Override
        public void onError(int errorCode) {
            if (eventCallback != null) {
                eventCallback.onError(errorCode);
            }
        }
    }

    // ======= 微信 登录转发 end  =======





    // ======= QQ 登陆页面逻辑 start =======

    public void startLogin(LoginResultCallback callback) {
        // Entry point to the QQ login page without forcing login.
        startLoginWithMode(callback, false);
    }

    public void startLoginWithMode(LoginResultCallback callback, boolean forceLogin) {
        // Counts the attempt before the page opens. Each outcome in LoginUiListener then reports
        // its own event id.
        SoftUseUploadController.reportCount(34024, false);
        loginCallback = callback;

        // Provider type 4 is stored in loginSession so that cancel() can release it.
        loginSession = LoginProviderFactory.create(4);
        LoginUiListener loginListener = new LoginUiListener();
        OpenQQLoginUIComponent.jumpToMe(AppContext.context, loginSession, loginListener, forceLogin);
    }

    public void cancel() {
        // Releases whichever provider the last WeChat or QQ-page start stored; does nothing if
        // none has run.
        if (loginSession != null) {
            loginSession.release();
        }
    }

    /**
     * 用于登陆页面的 QQ 登录回调类
     */
    public final class LoginUiListener implements AuthCallback {

        @Override
        public void onSuccess(String loginKey, String loginRefreshKey, String openId, String nickName, String avatarUrl,
                                 String account, String accessToken, long uin, boolean autoLogin) {


            // autoLogin decides who finishes the login. When true, the account is saved here and
            // notifyQqLoginDone runs. When false, saving is left to the caller through
            // onAccountInfo, and no onLoggedIn is sent from this listener.
            if (autoLogin) {
                AccountInfoApi accountInfoApi = AccountApiProvider.getAccount();
                // This path records account type 10.
                accountInfoApi.setAccountType(10);
                accountInfoApi.setAccount(openId);
                accountInfoApi.setOpenId(account);
                accountInfoApi.setSecret(accessToken);
                accountInfoApi.setLoginKey(loginKey);
                SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
                accountInfoApi.setLoginRefreshKey2(loginRefreshKey);
                accountInfoApi.setNickname(nickName);
                accountInfoApi.setUserToken(avatarUrl);
                accountInfoApi.setUin(uin);

                notifyQqLoginDone();
            } else {
                if (loginCallback != null) {
                    loginCallback.onAccountInfo(loginKey, loginRefreshKey, openId, nickName, avatarUrl, account,
                            accessToken, uin);
                }
            }
            // Both branches close the page and count the success, after the branch above has run.
            OpenQQLoginUIComponent.finishMe();
            SoftUseUploadController.reportCount(34017, false);
        }

        @Override
        public void onError(int errorCode) {
            SoftUseUploadController.reportCount(34021, false);
            // The error code goes out as a string parameter alongside the failure count.
            SoftUseUploadController.reportStringParams(34025, false, new String[]{Integer.toString(errorCode)});

            if (loginCallback != null) {
                loginCallback.onError(errorCode);
            }
            OpenQQLoginUIComponent.finishMe();
        }

        @Override
        public void onCancel() {
            SoftUseUploadController.reportCount(34020, false);

            if (loginCallback != null) {
                loginCallback.onCancel();
            }
            OpenQQLoginUIComponent.finishMe();
        }

        @Override
        public void onUnavailable() {
            SoftUseUploadController.reportCount(34023, false);

            if (loginCallback != null) {
                // An unavailable provider is reported to the caller as onComplete, not as an
                // error.
                loginCallback.onComplete();
            }
            OpenQQLoginUIComponent.finishMe();
        }
    }
    // ======= QQ 登陆页面逻辑 end =======



    // ======= SMS 短信登陆逻辑 start =======

    public void activateMobile(String mobile, final String password, final String token, ActivateCallback callback) {
        // sendDataWithStatus returns the reply bytes directly, so the caller waits for the whole
        // exchange and each callback fires before this method returns.
        activateCallback = callback;
        byte[] bytes = buildCheckVerifyRequest(mobile, password, token);
        byte[] responseBytes;
        // A null request means no LoginIdentity could be built. It is reported as onError(0)
        // without contacting the server, and callback must be non-null here.
        if (bytes == null) {
            callback.onError(0);
            return;
        }
        AtomicInteger ret = new AtomicInteger();
        // ret receives the transport status. Here it is only logged, while registerMobile passes
        // it to onError.
        responseBytes = NetworkUtil.sendDataWithStatus(bytes, ConfigFacade.getBaseUrl(), ret);
        // A null reply is only logged; the decoded response below decides failure.
        if (responseBytes == null) {
            FileLog.logDebug(TAG, "activateMobile resp null");
        }
        // Decodes the reply body stored under sinfo, the counterpart of the cinfo key used when
        // sending.
        CheckVerifyResponse verifyResp = (CheckVerifyResponse) WupUtils.getResponse(responseBytes, "sinfo", new CheckVerifyResponse());
        int retCode = ret.get();
        FileLog.logDebug(TAG, "activateMobile ret " + retCode);
        if (verifyResp == null) {
            FileLog.logDebug(TAG, "activateMobile verifyResp null");
            if (callback != null) {
                callback.onError(0);
            }
        } else {
            // head.ret selects the outcome: 0 gives onSuccess, 209 gives onAlreadyRegistered, and
            // any other value, such as 5, gives onError(5).
            int errorCode = verifyResp.head.ret;
            switch (errorCode) {
                case 0:
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    break;
                case 209:
                    if (callback != null) {
                        callback.onAlreadyRegistered();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(errorCode);
                    }
            }

        }

    }

    /**
     * Same exchange as activateMobile, but it calls validateMobile with type 2. There is no 209
     * branch, so that code arrives through onError.
     */
    public void registerMobile(String mobile, final String password, final String token, RegisterCallback callback) {
        registerCallback = callback;

        byte[] bytes = buildValidateRequest(mobile, password, (byte) 2, token);
        byte[] responseBytes;

        if (bytes == null) {
            callback.onError(0);
            return;
        }
        AtomicInteger ret = new AtomicInteger();
        responseBytes = NetworkUtil.sendDataWithStatus(bytes, ConfigFacade.getBaseUrl(), ret);
        if (responseBytes == null) {
            FileLog.logDebug(TAG, "registerMobile resp null");
        }
        RegisterResponse regResp = (RegisterResponse) WupUtils.getResponse(responseBytes, "sinfo", new RegisterResponse());
        int temp = ret.get();
        FileLog.logDebug(TAG, "registerMobile ret " + temp);
        if (regResp == null) {
            FileLog.logDebug(TAG, "registerMobile regResp null");
            if (callback != null) {
                // Unlike activateMobile, a failed decode here reports the transport status from
                // ret rather than 0.
                callback.onError(temp);
            }
        } else {
            int errorCode = regResp.head.ret;
            switch (errorCode) {
                case 0:
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onError(errorCode);
                    }
            }
        }
    }

    /**
     * Builds the checkVerifyCode packet. It returns null when the identity cannot be built, which
     * callers report as onError(0).
     */
    private byte[] buildCheckVerifyRequest(String mobile, String code, String validate) {
        CheckVerifyRequest checkVerifyRequest = buildCheckVerifyBody(mobile, code, validate);
        if (checkVerifyRequest == null) {
            return null;
        }

        UniPacket request = new UniPacket(true);
        request.setEncodeName("UTF-8");
        // Request id is fixed at 1. Both builders use the same servant and encryption and differ
        // only in the function name and body.
        request.setRequestId(1);
        request.setServantName("mobile");
        request.setFuncName("checkVerifyCode");
        request.put("cinfo", checkVerifyRequest);

        // The encoded packet is encrypted with EncryptTool's default key before it is sent.
        return EncryptTool.encryptBytesWithDefaultKey(request.encode());
    }

    private CheckVerifyRequest buildCheckVerifyBody(String mobile, String code, String validate) {
        CheckVerifyRequest checkVerifyRequest = new CheckVerifyRequest();

        LoginIdentity loginIdentity = LoginRequestBuilder.buildRequest(mobile, validate);
        if (loginIdentity == null) {
            return null;
        }

        checkVerifyRequest.identity = loginIdentity;
        // A null code is sent as an empty string.
        checkVerifyRequest.verifyCode = StringUtil.nullToEmpty(code);

        return checkVerifyRequest;
    }


    private ValidateMobileRequest buildValidateBody(String mobile, String password, byte type, String validate) {
        ValidateMobileRequest validateMobileRequest = new ValidateMobileRequest();

        LoginIdentity loginIdentity = LoginRequestBuilder.buildRequest(mobile, validate);

        if (loginIdentity == null) {
            return null;
        }

        validateMobileRequest.identity = loginIdentity;
        // Only the hex MD5 of the password goes into the request, and nullToEmpty turns a null hex
        // result into an empty string.
        validateMobileRequest.passwordMd5 = StringUtil.nullToEmpty(Md5Utils.toHex(Md5Utils.md5Bytes(password)));
        validateMobileRequest.type = type;

        return validateMobileRequest;
    }

    private byte[] buildValidateRequest(String mobile, final String password, byte type, String validate) {
        ValidateMobileRequest validateMobileRequest = buildValidateBody(mobile, password, type, validate);
        if (validateMobileRequest == null) {
            return null;
        }

        UniPacket request = new UniPacket(true);
        request.setEncodeName("UTF-8");
        request.setRequestId(1);
        request.setServantName("mobile");
        request.setFuncName("validateMobile");
        request.put("cinfo", validateMobileRequest);

        return EncryptTool.encryptBytesWithDefaultKey(request.encode());
    }

    // ======= SMS 短信登陆逻辑 end =======

    private void notifyQqLoginDone() {
        // Without a LoginConfig, the login counts as done at once. With one, QqLoginOnceListener
        // waits for the config result before calling onLoggedIn or onError.
        LoginConfig config = LoginHelper.getInstance().getLoginConfig();
        if (config == null) {
            if (loginCallback != null) {
                loginCallback.onLoggedIn();
            }
        } else {
            config.start(new QqLoginOnceListener());
        }
    }

    private void notifyQqAccountDone() {
        // Same split for the mobile QQ flow; a failing config step is reported as onError(-1).
        LoginConfig config = LoginHelper.getInstance().getLoginConfig();
        if (config == null) {
            if (qqCallback != null) {
                qqCallback.onSuccess();
            }
        } else {
            config.start(new QqLoginDoneListener());
        }
    }

    private void notifyWechatDone() {
        // Same split for the persisting WeChat flow; the config step's result code is passed
        // through to onError.
        LoginConfig config = LoginHelper.getInstance().getLoginConfig();
        if (config == null) {
            if (eventCallback != null) {
                eventCallback.onLoggedIn();
            }
        } else {
            config.start(new WechatLoginDoneListener());
        }
    }

    public void launchLoginFlow(Activity activity) {
        // Unlike the notify methods, a missing config only logs an error and returns, with no
        // callback.
        LoginConfig config = LoginHelper.getInstance().getLoginConfig();
        if (config == null) {
            FileLog.logError(TAG, "login_info loginConfig null，直接return");
            return;
        }
        // Uses the Activity overload of start, with no result listener attached.
        config.start(activity);
    }

    /**
     * Only the first onResult is acted on, and later calls are logged and dropped. As a result,
     * loginCallback hears one final outcome per listener.
     */
    private final class QqLoginOnceListener implements SalesInitCallback {
        // 只回调一次
        private AtomicBoolean callbackDone = new AtomicBoolean(false);

        @Override
        public void onResult(int resultCode) {
            FileLog.logInfo(TAG, "AllTaskCompleteAfterQQAccountLoginCallback onResult = " + resultCode);
            if (callbackDone.get()) {
                FileLog.logInfo(TAG, "hasCallBack return");
                return;
            }
            callbackDone.set(true);
            // Nonzero codes pass through unchanged; for example, resultCode 3 gives
            // loginCallback.onError(3).
            if (resultCode != 0) {
                if (loginCallback != null) {
                    loginCallback.onError(resultCode);
                }
            } else {
                if (loginCallback != null) {
                    loginCallback.onLoggedIn();
                }
            }
        }
    }

    /**
     * Has no once-guard, so every onResult reaches qqCallback.
     */
    private final class QqLoginDoneListener implements SalesInitCallback {
        @Override
        public void onResult(int resultCode) {
            FileLog.logInfo(TAG, "AllTaskCompleteAfterQQAccountLoginCallback onResult = " + resultCode);
            // Any nonzero result, such as 7, is reported as onError(-1), so the config code is not
            // passed on.
            if (resultCode != 0) {
                if (qqCallback != null) {
                    qqCallback.onError(-1);
                }
            } else {
                if (qqCallback != null) {
                    qqCallback.onSuccess();
                }
            }
        }
    }

    /**
     * Also has no once-guard, and the result code is passed through as is.
     */
    private final class WechatLoginDoneListener implements SalesInitCallback {
        @Override
        public void onResult(int resultCode) {
            FileLog.logInfo(TAG, "AllTaskCompleteAfterWechatAccountLoginCallback onResult = " + resultCode);
            if (resultCode != 0) {
                if (eventCallback != null) {
                    eventCallback.onError(resultCode);
                }
            } else {
                if (eventCallback != null) {
                    eventCallback.onLoggedIn();
                }
            }
        }
    }
}
