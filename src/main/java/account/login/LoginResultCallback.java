/*
 * Outcomes of the QQ login page: cancel, raw account data, error, completion when the provider is
 * unavailable, and finished login.
 */
package account.login;

public interface LoginResultCallback {
    void onCancel();

    void onAccountInfo(String loginKey, String loginKey2, String qqNum, String nickname, String avatarUrl,
                       String openId, String accessToken, long uin);

    void onError(int ret);

    void onComplete();

    void onLoggedIn();
}
