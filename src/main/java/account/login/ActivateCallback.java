/*
 * Outcomes of activateMobile's verify-code check, including an already-registered number.
 */
package account.login;

public interface ActivateCallback {
    void onSuccess();

    void onError(int ret);

    void onAlreadyRegistered();
}
