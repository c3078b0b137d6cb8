/*
 * Carries the boolean from the account API's isLogined check.
 */
package com.tencent.belnonor.flutter.service.account;

public class IsLoginRespInfo {
    boolean isLogin;

    public IsLoginRespInfo(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
