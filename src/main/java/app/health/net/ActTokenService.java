/*
 * Callback-based contract for getting an activity token; the result arrives through onSuccess with
 * the token or through onFailure.
 */
package app.health.net;

public interface ActTokenService {
    public interface ActTokenCallback {
        void onSuccess(String token);

        void onFailure();
    }

    void fetchToken(String actId, int loginType, String auth, String optional, String optionalExt, ActTokenCallback callback);
}
