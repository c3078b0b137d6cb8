/*
 * Implements the connection callbacks for account protection. When the account type is 10 at
 * construction, a LoginLogic is created and the login, cancel, ticket, captcha and code calls are
 * passed to it; getPayload, isReady and onMessage use it without a null check, so they need that
 * case. onResult asks the server for bind info, caches it in BindInfoStore and reports whether the
 * account counts as bound.
 */
package app.security;

import android.content.Context;
import android.os.Handler;

import account.AccountApiProvider;
import account.AccountValidator;
import accountsecurity.AccountSecurityService;
import accountsecurity.BindInfoStore;
import accountsecurity.SoftwareApiClient;
import executor.BackgroundExecutor;
import app.callback3.ConnectionCallback;
import app.factory.LoginLogicFactory;
import app.login.api.LoginLogic;
import cloud.quavavex.GalroDorInfo;
import prefs.SharedPrefsSettings;

/**
 * 账号绑定相关的业务逻辑处理
 *
 */
public class SecurityProtectModel implements ConnectionCallback {
    /**
     * Null unless the account type was 10 when this model was built.
     */
    private LoginLogic protector = null;
    private SoftwareApiClient fetcher = null;

    public SecurityProtectModel(Context context, Handler handler) {
        fetcher = new SoftwareApiClient();
        if (AccountApiProvider.getAccount().getAccountType() == 10) {
            protector = LoginLogicFactory.create(context, handler);
        }
    }

    @Override
    public void onPair(final String code, final String account) {
        // Invalid accounts are ignored and no login is started.
        if (!AccountValidator.isValidAccount(account)) {
            return;
        }
        if (AccountApiProvider.getAccount().getAccountType() == 10) {
            // Login runs on the background executor, off the calling thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    protector.login(code, account);
                }
            });
        }
    }

    @Override
    public void onStatus(int status) {
        // Status 100 means login succeeded: the account is saved, and the current IMSI is saved as
        // the last login IMSI.
        if (100 == status) {
            AccountApiProvider.getAccount().save();
            AccountValidator.saveLastLoginImsi(SharedPrefsSettings.getInstance());
        }
    }

    @Override
    public void onReset() {
        if (protector != null) {
            protector.cancel();
        }
    }

    @Override
    public String getSessionId() {
        String account = AccountApiProvider.getAccount().getAccount();
        // For account type 2 the session id is the account with a leading +86 removed; every other
        // type uses the account unchanged.
        if (AccountApiProvider.getAccount().getAccountType() == 2) {
            return stripCountryCode(account);
        } else {
            return account;
        }
    }

    /**
     * Null gives an empty string, and only a leading +86 is removed, e.g. "+86123" becomes "123"
     * while "86123" stays as it is.
     */
    private String stripCountryCode(String message) {
        String header = "+86";
        if (message == null)
            return "";
        if (message.startsWith(header)) {
            return message.substring(header.length());
        } else {
            return message;
        }
    }

    @Override
    public byte[] getPayload() {
        return protector.getTicket();
    }

    @Override
    public boolean isReady() {
        return protector.refreshCaptcha();
    }

    @Override
    public void onMessage(String code) {
        protector.verifyVCode(code);
    }

    /**
     * 查询帐号绑定状态
     *
     * @param callback 回调接口，接受boolean参数
     */
    @Override
    public void onResult(final ResultCallback callback) {
        fetcher.queryUserInfo(new AccountSecurityService.BindInfoListener() {
            @Override
            public void onBindInfo(GalroDorInfo info) {
                boolean result = false;
                // Only code 0 updates the store; any other code reports not bound without touching
                // it.
                if (info.getCode() == 0) {
                    BindInfoStore current = BindInfoStore.getInstance();

                    current.setAccountNumber(info.getParam());
                    current.setTicket(info.getExtra());
                    current.setLevel(info.getFlag());

                    // Bound needs a non-empty account number and a flag of 1 or 2; e.g. flag 3 is
                    // still stored but reports false.
                    if (info.getParam() != null && !info.getParam().equals("") &&
                            info.getFlag() > 0 && info.getFlag() < 3)
                        result = true;
                }
                // With a null callback the store is still updated; only the report is skipped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * 查询帐号绑定状态的回调接口
     */
    public interface ResultCallback {
        /**
         * 查询帐号绑定状态的结果
         *
         * @param bound true：已绑定；false：未绑定
         */
        void onResult(boolean bound);
    }
}
