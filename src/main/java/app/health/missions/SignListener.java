/*
 * Receives sign-in state queries and sign-in outcomes from the presenter.
 */
package app.health.missions;

import app.gold.data.SignState;

public interface SignListener {

    void onSignInfo(SignState signState);

    void onSignResult(boolean result, SignState state);

}
