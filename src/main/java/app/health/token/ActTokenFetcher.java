/*
 * Static entry point for fetching an activity token. Each call makes a new ActTokenRequester and
 * passes it an adapter around the caller's TokenCallback. The adapter logs the outcome and
 * forwards it to the caller.
 */
package app.health.token;

import app.health.net.ActTokenRequester;
import app.health.net.ActTokenService;

import com.tencent.wscl.wslib.platform.FileLog;

public class ActTokenFetcher {
    private static final String TAG = "a";

    public interface TokenCallback {
        void onSuccess(String token);

        void onFailure();
    }

    /**
     * Arguments pass through unchanged; ActTokenRequester.fetchToken decides from optional and
     * loginType which account is used.
     */
    public static void fetchToken(String actId, int loginType, String auth, String optional, String optionalExt, final TokenCallback callback) {
        FileLog.logInfo(TAG, "test_health_h5  getActToken");

        ActTokenRequester actTokenRequester = new ActTokenRequester();
        actTokenRequester.fetchToken(actId, loginType, auth, optional, optionalExt, new ActTokenService.ActTokenCallback() {
            @Override
            public void onSuccess(String token) {
                FileLog.logInfo(TAG, "test_health_h5 getActToken Success");

                // A null callback is tolerated: the request is still sent and the result is only
                // logged.
                if (null == callback) {
                    return;
                }
                callback.onSuccess(token);
            }

            @Override
            public void onFailure() {
                FileLog.logInfo(TAG, "test_health_h5 getActToken Fail");
                if (null == callback) {
                    return;
                }
                callback.onFailure();
            }
        });
    }

}
