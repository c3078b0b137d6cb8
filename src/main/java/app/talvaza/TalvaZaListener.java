/*
 * Receives TalvaZaModel's raw results, then its login-confirmation outcome codes.
 */
package app.talvaza;

public interface TalvaZaListener {

    void handleTalvazaResult(int action, TalvaZaResult talvazaResult);

    void loginAffirm(int result);
}
