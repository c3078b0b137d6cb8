package login.provider;

/**
 * Outcome of a WeChat login through a LoginProvider: the account the server verified, an error,
 * or the user cancelling, denying the authorisation, or WeChat not being installed.
 */
public interface LoginCallback {

    /**
     * The server accepted the WeChat authorisation; the values come from its verify answer.
     */
    void onSuccess(String openId, String nickName, String unionId, String gender, String avatarUrl,
                   String accessToken, String refreshToken, String scope, String code, String language,
                   long expireTime);

    void onError(int errorCode);

    void onCancel();

    void onAuthDenied();

    /**
     * WeChat is not installed.
     */
    void onUnavailable();
}
