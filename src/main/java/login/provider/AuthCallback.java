/*
 * Reports the result of LoginProvider.authorize: identity and token on success, an error code,
 * cancellation, or unavailability.
 */
package login.provider;

public interface AuthCallback {

    void onSuccess(String qqUin, String qqAccount, String mUnionId, String nickName, String avatarUrl, String openId, String accessToken, long expireTime, boolean needUserInfo);

    void onError(int retCode);

    void onCancel();

    void onUnavailable();
}
