/*
 * Outcomes of startQqLogin's mobile QQ login, including verification requests.
 */
package account.login;

public interface QqLoginCallback {
    void onSuccess();

    void onError(int ret);

    void onNeedMobileVerify();

    void onCancel();
}
