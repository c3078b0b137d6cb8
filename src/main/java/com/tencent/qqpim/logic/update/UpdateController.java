package com.tencent.qqpim.logic.update;

import java.io.IOException;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import account.AccountApiProvider;
import account.AccountInfoApi;
import account.login2.UserIdentityProcessor;
import dataupgrade.DataUpgradeServer;
import executor.BackgroundExecutor;

/**
 * Upgrades the account's data on the data-upgrade server. prepare() takes the account to upgrade,
 * startUpdate() runs the steps on a worker thread and tells the observer: fail point 2 is the
 * login (code 2: nobody is logged in), 3 the account check (code 1: the login needs authorization
 * or the sync password first), 4 the server's upgrade (code 3: the server gave no answer).
 */
public class UpdateController {

    private final UpdateObserver observer;

    private String account;

    private String loginKey;

    public UpdateController(Context context, UpdateObserver observer) {
        this.observer = observer;
    }

    public void prepare() {
        AccountInfoApi info = AccountApiProvider.getAccount();
        account = info.isLogined() ? info.getAccount() : null;
        loginKey = info.isLogined() ? info.getLoginKey() : null;
    }

    public void startUpdate() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                observer.onUpdateEvent(PMessage.obtainMsg(1, 0));
                if (account == null) {
                    fail(2, 2);
                    return;
                }
                UserIdentityProcessor identity = UserIdentityProcessor.getInstance();
                if (identity.isLoginKeyExpired() || identity.getCheckPim()) {
                    fail(3, 1);
                    return;
                }
                try {
                    DataUpgradeServer.upgrade(account, loginKey);
                } catch (IOException e) {
                    fail(4, 3);
                    return;
                }
                observer.onUpdateEvent(PMessage.obtainMsg(3, 0));
            }
        });
    }

    private void fail(int failPoint, int errorCode) {
        observer.onUpdateEvent(PMessage.obtainMsg(4, failPoint, errorCode, null));
    }
}
