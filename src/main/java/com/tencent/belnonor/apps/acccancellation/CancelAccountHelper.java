/*
 * Runs the account cancellation status check for a callback supplied by the caller. startCancel
 * makes sure an account is logged in, then calls AccountCancelCheck.checkCancelStatus with the
 * flag and the login key and passes the result on unchanged. finishActivity starts a login and
 * finishes the activity returned by the login callback, unless it is null or already finishing.
 */
package com.tencent.belnonor.apps.acccancellation;

import android.app.Activity;

import account.AccountApiProvider;

import callback.ActivityCallback;

import java.util.List;

import login.LoginHelper;

public class CancelAccountHelper {
    private AccountCancelCheck.CancelCheckCallback callback;

    public CancelAccountHelper(AccountCancelCheck.CancelCheckCallback cancelCheckCallback) {
        this.callback = cancelCheckCallback;
    }

    public void finishActivity(Activity context) {
        LoginHelper.getInstance().login(context, new ActivityCallback() {
            @Override
            public void run(Activity activity) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    public void startCancel(boolean model) {
        // When logged out, it logs in first and re-runs itself with the same flag from the login
        // callback, so the check is only issued after passing this test again.
        if (!AccountApiProvider.getAccount().isLogined()) {
            LoginHelper.getInstance().login(null, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // 回调后再次执行
                    startCancel(model);
                }
            });
            return;
        }
        AccountCancelCheck.checkCancelStatus(model, AccountApiProvider.getAccount().getLoginKey(), new AccountCancelCheck.CancelCheckCallback() {
            @Override
            public void onResult(int resultCode, List<AccountCancelCheck.CancelItem> cancelItems) {
                callback.onResult(resultCode, cancelItems);
            }
        });
    }
}
