/*
 * Common interface of the phone, QQ and WeChat providers; each fills in only its own entry point
 * and leaves the others empty or throwing.
 */
package login.provider;

import android.app.Activity;

public interface LoginProvider {

    void release ();

    void login(LoginCallback callback);

    void loginMobile (String countryCode, String phoneNum, String password, MobileLoginListener loginListener);

    void authorize(Activity activity, AuthCallback authCallback, boolean needUserInfo);

}
