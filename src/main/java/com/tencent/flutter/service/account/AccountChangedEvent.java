/*
 * Holds the single login flag of an account state change.
 */
package com.tencent.flutter.service.account;

public class AccountChangedEvent {
    boolean isLogin;

    public AccountChangedEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
