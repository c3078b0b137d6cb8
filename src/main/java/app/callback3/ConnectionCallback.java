package app.callback3;

import app.security.SecurityProtectModel;

/**
 * Implementers receive status codes, text and two-string pairs, and they supply a session id and a
 * payload.
 */
public interface ConnectionCallback {
    String getSessionId();

    void onStatus(int pMessage_STATUS);

    void onMessage(String message);

    void onPair(String string, String string2);

    void onResult(SecurityProtectModel.ResultCallback downloadStatus);

    void onReset();

    byte[] getPayload();

    boolean isReady();
}
