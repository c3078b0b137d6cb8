/*
 * Login flag body for the isLogin reply, read from AccountInfoProvider.
 */
package com.tencent.flutter.service.account;

public class IsLoginRespInfo {
    boolean isLogin;

    public IsLoginRespInfo(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
