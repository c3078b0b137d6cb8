/*
 * Success or error result of registerMobile's validateMobile request.
 */
package account.login;

public interface RegisterCallback {
    void onSuccess();

    void onError(int ret);
}
