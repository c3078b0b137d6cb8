/*
 * Reports binding as active when BindInfoStore holds a non-empty account number, and starts or
 * cancels a bind-info request whose result goes to a handler.
 */
package app.security;

import android.os.Handler;

import accountsecurity.AccountBindChecker;
import accountsecurity.BindInfoStore;
import app.callback3.HandlerBinder;

/**
 * 检测是否已绑定
 *
 */
public class SecurityStatusChecker implements HandlerBinder {
    private AccountBindChecker client;

    @Override
    public boolean isActive() {
        BindInfoStore current = BindInfoStore.getInstance();
        return current.getAccountNumber() != null && !current.getAccountNumber().equals("");
    }

    @Override
    public void bind(Handler handler) {
        // Each call replaces the checker, so release cancels only the most recent request.
        client = new AccountBindChecker();
        client.requestBindInfo2(handler);
    }

    @Override
    public void release() {
        if (client != null) {
            client.cancel();
        }
    }
}
