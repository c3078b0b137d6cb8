/*
 * Login contract: start login, refresh or submit captcha, cancel, read ticket.
 */
package app.login.api;

public interface LoginLogic {

    public void login(String username, String password);

    public boolean refreshCaptcha();

    public void verifyVCode(String captchaCode);

    public void cancel();

    public byte[] getTicket();
}
