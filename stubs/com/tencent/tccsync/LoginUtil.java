// Stands in for com.tencent.tccsync.LoginUtil, the native sync core's sign-in packet tools for the
// QQ account login (no registry serves its library, and the protocol is not known here). Plain
// sign-in stand-in: building a login request fails with LoginUtilException, so no request is
// posted and no login key is ever issued.
package com.tencent.tccsync;

public class LoginUtil {

    public void makeLoginRequestPackageMd5(String clientId, String account, byte[] passwordMd5, byte[] pimPassword,
                                           String verifyCode, String appId, String deviceInfo, String extraData,
                                           int flags, int cryptoType) throws LoginUtilException {
        throw new LoginUtilException("QQ account sign-in is not available");
    }

    public String getPostUrl() {
        return null;
    }

    public byte[] getPostBody() {
        return null;
    }

    public int solveLoginResponPackge(byte[] response, int length) throws LoginUtilException {
        throw new LoginUtilException("QQ account sign-in is not available");
    }

    public String getKey() {
        return null;
    }

    /** No verification image without a login in progress. */
    public String getVerifyImageUrl() {
        return null;
    }

    public void clear() {
        // no login state is kept
    }
}
