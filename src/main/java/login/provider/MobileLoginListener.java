/*
 * Outcomes of a phone login: success, extra verification, captcha, or an error code.
 */
package login.provider;

public interface MobileLoginListener {

    void onSuccess ();

    void onNeedVerify ();

    void onError (int sResultCode);

    void onNeedCaptcha ();
}
