package account.login;

/**
 * What AccountLoginManager reports to a page during a WeChat login: WeChat missing, the user
 * rejecting or cancelling, the account data, an error, and the end of the whole login (steps
 * after the login included).
 */
public interface WechatLoginCallback {

    /**
     * WeChat is not installed.
     */
    void onNotInstall();

    /**
     * The user denied the authorisation in WeChat.
     */
    void onUserReject();

    void onUserCancel();

    void onAccountInfo(String loginKey, String unionId, String nickName, String userToken, String openId,
                       String accessToken, String refreshToken, String wechatCode, String avatarUrl, long uin);

    void onError(int errorCode);

    /**
     * The login is complete; the page continues with the login request (LoginConfig).
     */
    void onLoggedIn();
}
