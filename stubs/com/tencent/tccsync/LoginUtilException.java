// Stands in for com.tencent.tccsync.LoginUtilException of the native sync core (no registry serves
// it): a failure of the account sign-in packet tools.
package com.tencent.tccsync;

public class LoginUtilException extends Exception {

    public LoginUtilException(String message) {
        super(message);
    }
}
