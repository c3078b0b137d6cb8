/*
 * Drives an account login through an SDK login manager and turns most SDK callbacks into message
 * codes sent to the caller's Handler. login creates the manager and starts the login with
 * loginListener; captcha refresh and verification reuse that manager. Callback events pass result
 * codes to sendResultMessage, which maps each to a handler message. The ticket and uin from the
 * latest verify callback are kept for getTicket.
 */
package app.login.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.login.api.LoginLogic;
import app.share3.ShareTokenHandler;

import com.tencent.belnonor.sdk.accesslayer.LoginMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginCallback;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginUiCallback;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import oicq.wlogin_sdk.request.WUserSigInfo;

import prefs.SharedPrefsSettings;

public class LoginLogicImpl implements LoginLogic {

    private Context context = null;
    private Handler handler = null;
    /**
     * Set only by login, so refreshCaptcha and verifyVCode must be called after login.
     */
    private ILoginMgr loginMgr = null;
    private String account = null;
    private String uin;
    /**
     * Set together with uin by the verify callbacks; null until one arrives, and getTicket returns
     * this same array rather than a copy.
     */
    private byte[] ticket;
    private AccountInfoApi accountInfo = null;
    private Intent loginIntent;

    public LoginLogicImpl(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Account info fetched once here; sendResultMessage writes the account and login key into
        // it on code 1003.
        accountInfo = AccountApiProvider.getAccount();
    }

    public byte[] getTicket() {
        return ticket;
    }


    /**
     * Same code mapping as loginListener plus onIntent; login hands loginListener to the manager,
     * not this object.
     */
    private final QQLoginUiCallback processorListener = new QQLoginUiCallback() {
        @Override
        public void onError(int errorCode) {
            FileLog.logDebug("LoginLogic", "onParameterError:" + errorCode);
            sendResultMessage(errorCode);
        }

        @Override
        public void onStart() {
            sendResultMessage(0);
            new ShareTokenHandler().fetchTokenAndBind();

        }

        @Override
        public void onStop() {
            sendResultMessage(203);
        }

        @Override
        public void onIntent(Intent loginIntent) {
            FileLog.logDebug("LoginLogic", "onLoginIntent");
            // A null intent is ignored with no message; otherwise a copy is kept and code 43 sends
            // 8227.
            if (loginIntent == null) {
                return;
            }
            LoginLogicImpl.this.loginIntent = new Intent(loginIntent);
            sendResultMessage(43);
        }

        @Override
        public void onFinish() {
            sendResultMessage(201);
        }

        @Override
        public void onNeedVerify(byte[] ticket, String uin) {
            LoginLogicImpl.this.ticket = ticket;
            LoginLogicImpl.this.uin = uin;
            sendResultMessage(101);
        }
    };


    /**
     * Listener given to loginQQ; each event passes a code to sendResultMessage.
     */
    private final QQLoginCallback loginListener = new QQLoginCallback() {

        @Override
        public void onError(int errorCode) {
            FileLog.logDebug("LoginLogic", "onParameterError:" + errorCode);
            sendResultMessage(errorCode);
        }

        @Override
        public void onStart() {
            sendResultMessage(0);
            new ShareTokenHandler().fetchTokenAndBind();
        }

        @Override
        public void onStop() {
            sendResultMessage(203);
        }

        @Override
        public void onNeedVerify(byte[] ticket, String uin) {
            LoginLogicImpl.this.ticket = ticket;
            LoginLogicImpl.this.uin = uin;
            sendResultMessage(101);
        }

        @Override
        public void onVerifyResult(byte[] ticket, String uin) {
            LoginLogicImpl.this.ticket = ticket;
            LoginLogicImpl.this.uin = uin;
            sendResultMessage(209);
        }

        @Override
        public void onLoginSuccess(String loginUin, WUserSigInfo userSigInfo, byte[] p_superkey, byte[] sessionKey,
                                   String loginA2) {
            // Sends no handler message itself; it only passes the login credentials to
            // getLoginKeyByA2 on the manager.
            loginMgr.getLoginKeyByA2(loginUin, p_superkey, sessionKey, loginA2);
        }

        @Override
        public void onFinish() {
            // Both onFinish and onCancel send -101, which has no case in sendResultMessage and so
            // falls to the default 8194.
            sendResultMessage(-101);
        }

        @Override
        public void onCancel() {
            sendResultMessage(-101);
        }
    };

    /**
     * Keeps the username for verifyVCode and the 1003 result, gets a new manager of type 10 on
     * every call, and sets the same type on the account info before starting.
     */
    public void login(String username, String password) {
        this.account = username;
        loginMgr = LoginMgrFactory.getLoginMgr(context, 10);
        accountInfo.setAccountType(10);
        loginMgr.loginQQ(username, password, loginListener);
    }

    public boolean refreshCaptcha() {
        return loginMgr.refreshCaptcha();
    }

    public void verifyVCode(String vCode) {
        int ret = loginMgr.verifyCode(account, vCode);
        FileLog.logInfo("LoginLogic", "verifyBitmapVCode():" + ret);
        // Only a -101 return is forwarded, ending as 8194 through the default case; other values
        // are only logged.
        if (ret == -101) {
            sendResultMessage(ret);
        }
    }

    // Translates a login result code into the message sent to the handler
    private void sendResultMessage(int msgId) {
        // Codes without a case, such as -101, send 8194 like 201; an error code from onError that
        // equals a listed code is handled as that code.
        switch (msgId) {
            case 1003:
                // Saves the account, login key and current time under L_K_T before sending 8201,
                // so the handler finds them already stored.
                accountInfo.setAccount(this.account);
                accountInfo.setLoginKey(loginMgr.getLoginKey());
                SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
                handler.sendEmptyMessage(8201);
                SoftUseUploadController.reportCount(30093, false);
                break;
            case 1004:
                handler.sendEmptyMessage(8207);
                break;
            case 201:
                handler.sendEmptyMessage(8194);
                break;
            case 101:
                handler.sendEmptyMessage(8200);
                break;
            case 0:
                handler.sendEmptyMessage(8203);
                break;
            case 203:
                handler.sendEmptyMessage(8205);
                break;
            case 209:
                handler.sendEmptyMessage(8206);
                break;
            case 43:
                handler.sendEmptyMessage(8227);
                break;
            case -102:
                // Carries the manager's server message as obj, or an empty string when no manager
                // exists yet.
                handler.sendMessage(handler.obtainMessage(8224,
                        loginMgr == null ? "" : loginMgr.getServerExtMsg()));
                break;
            case -999:
                handler.sendEmptyMessage(4100);
                break;
            default:
                handler.sendEmptyMessage(8194);
                break;
        }
    }

    public void cancel() {
        // Does nothing before login, since no manager exists yet.
        if (loginMgr != null) {
            loginMgr.stop();
        }
    }

}
