package login.provider;

import com.tencent.wscl.wslib.platform.FileLog;

import account.LoginStateNotifier;
import account.login2.LoginKeyRefresher;
import app.callback.ErrorCallback;
import prefs.SharedPrefsSettings;

/**
 * Keeps the login key of the logged-in account checked: refreshes it with the server, records
 * whether the server still accepts it and tells the login state listener about the outcome.
 */
public final class CloudFileOperator {

    private static final String TAG = "CloudFileOperator";

    private static volatile CloudFileOperator instance;

    private CloudFileOperator() {
    }

    public static CloudFileOperator getInstance() {
        if (instance == null) {
            synchronized (CloudFileOperator.class) {
                if (instance == null) {
                    instance = new CloudFileOperator();
                }
            }
        }
        return instance;
    }

    /**
     * Refreshes the login key with the server; callback gets the result (0 on success, otherwise
     * the server's or the transport's error code).
     */
    public void verifyLoginKey(final ErrorCallback callback) {
        LoginKeyRefresher.getInstance().refreshLoginKey(new LoginKeyRefresher.RefreshCallback() {
            @Override
            public void onResult(int result) {
                FileLog.logInfo(TAG, "verifyLoginKey result = " + result);
                if (callback != null) {
                    callback.onError(result);
                }
            }
        });
    }

    /**
     * Records whether the server still accepts the stored login key.
     */
    public void setLoginKeyValid(boolean valid) {
        FileLog.logInfo(TAG, "setLoginKeyValid " + valid);
        SharedPrefsSettings.getInstance().putBoolean("L_K_V", valid);
    }

    /**
     * Tells the login state listener whether the account is (still) logged in.
     */
    public void updateLoginState(boolean loggedIn) {
        FileLog.logInfo(TAG, "updateLoginState " + loggedIn);
        LoginStateNotifier.getInstance().notifyLoginState(loggedIn);
    }
}
