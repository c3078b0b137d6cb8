package com.tencent.belnonor.apps.startreceiver.tasks;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import service.ServiceLocator;
import login.LoginStep;
import app.lorranix.LorraNixService;

/**
 * Login step that removes the current account's openId from LorraNixService, but only for account
 * type 7.
 */
public class LoginContactCheckStep implements LoginStep {

    @Override
    public void execute() {
        // Runs on the background executor. execute returns before the deletion happens.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Nothing happens if LorraNixService is not registered.
                if (AccountApiProvider.getAccount().getAccountType() == 7 && ServiceLocator.get(LorraNixService.class) != null) {
                    String openId = AccountApiProvider.getAccount().getOpenId();
                    ServiceLocator.get(LorraNixService.class).deleteAccount(openId);
                }
            }
        });
    }
}
