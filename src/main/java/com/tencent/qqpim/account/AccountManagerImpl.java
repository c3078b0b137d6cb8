/*
 * Adapts the account login layer to the StorageSession contract. The constructor creates a
 * LoginService only when the current account type is 1, and several methods forward to it: login
 * on a background thread, signature bytes, captcha refresh, code verification and stop. getName
 * reads the current account and strips a leading "+86" for type 2. isOpen queries the login state
 * through SecurityProtectProtocol and copies the reply into the shared BindInfo singleton.
 */
package com.tencent.qqpim.account;

import android.content.Context;
import android.os.Handler;

import com.tencent.belnonor.bll.facade.LoginFactory;
import com.tencent.belnonor.bll.account.LoginService;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.apps.account.AccountObjectFactory;
import com.tencent.qqpim.sdk.apps.security.BindInfo;
import com.tencent.belnonor.sdk.apps.security.SecurityProtectProtocol;
import com.tencent.belnonor.sdk.contract.StorageSession;
import com.tencent.qqpim.sdk.model.ItemMeta;
import com.tencent.qqpim.sdk.util.LoginUtil;

public class AccountManagerImpl implements StorageSession {

    /**
     * Stays null unless the account type was 1 at construction. close checks for null, but
     * readBytes, isReady and setName call it directly, so they need a type-1 account.
     */
    private LoginService accountManager = null;
    private SecurityProtectProtocol syncHelper = null;

    public AccountManagerImpl(Context context, Handler handler) {
        syncHelper = new SecurityProtectProtocol();
        if (AccountInfoFactory.getAccountInfo().getAccountType() == 1) {
            accountManager = LoginFactory.create(context, handler);
        }
    }

    @Override
    public void setEntry(final String key, final String value) {
        // The login runs only when value passes LoginUtil.hasNoSpaces and the account type is 1;
        // otherwise the call does nothing. It runs on a new thread so the caller is not blocked,
        // and no result comes back from here.
        if (LoginUtil.hasNoSpaces(value) && AccountInfoFactory.getAccountInfo().getAccountType() == 1) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    accountManager.loginQQ(key, value);
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
    }

    @Override
    public void setLimit(int limit) {
        // Only a limit of exactly 100 persists anything: the account state and its account type.
        // Any other value is ignored.
        if (100 == limit) {
            AccountInfoFactory.getAccountInfo().saveState();
            LoginUtil.saveLoginAccountType(AccountInfoFactory.getAccountInfo().getAccountType());
        }
    }

    @Override
    public void close() {
        if (accountManager != null) {
            accountManager.stop();
        }
    }

    @Override
    public String getName() {
        String account = AccountInfoFactory.getAccountInfo().getAccount();
        if (AccountInfoFactory.getAccountInfo().getAccountType() == 2) {
            account = stripCountryCode(account);
        }
        return account;
    }

    /**
     * Returns "" for null, so getName never returns null. Only an exact leading "+86" is removed,
     * so "+86123" becomes "123" while "86123" is returned unchanged.
     */
    private final String stripCountryCode(String num) {
        if (num == null) {
            return "";
        }
        if (num.startsWith("+86")) {
            return num.substring(3);
        } else {
            return num;
        }
    }

    @Override
    public byte[] readBytes() {
        return accountManager.getSigBytes();
    }

    @Override
    public boolean isReady() {
        return accountManager.refreshCaptcha();
    }

    @Override
    public void setName(String msgLow) {
        accountManager.verifyCode(msgLow);
    }

    // returns false if not receive the result
    @Override
    public boolean isOpen() {
        AccInfoObject infoObj = AccountObjectFactory.create();
        ItemMeta item = syncHelper.queryLoginState(infoObj);
        // Kind 0 is the only case in which the reply is stored. The BindInfo fields are
        // overwritten even when the check below fails.
        if (item.getKind() == 0) {
            BindInfo bindInfo = BindInfo.getInstance();
            bindInfo.setBindKey(item.getName());
            bindInfo.setBindToken(item.getValue());
            bindInfo.setLevel(item.getFlag());
            // True needs a non-empty name and a flag of 1 or 2. For example, flag 3 stores the
            // data but returns false.
            if (item.getName() != null && !item.getName().equals("") && item.getFlag() > 0 && item.getFlag() < 3) {
                return true;
            }
        }
        return false;
    }
}
