/*
 * Holds a single login flag, set through the constructor.
 */
package com.tencent.flutter_core.service.account;

public class IsLoginRespInfo {
    boolean isLogin;

    public IsLoginRespInfo(boolean login) {
        isLogin = login;
    }
}
