package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;
import app.AppContext;
import callback.ActivityCallback;
import login.ui.LoginActivity;

/**
 * Opens the login page and keeps the login request: the action to continue with on the login
 * page once the user has logged in (LoginConfig.start(Activity) runs it).
 */
public final class LoginHelper {

    private static final String TAG = "LoginHelper";

    private static volatile LoginHelper instance;

    /** The login request the login page works on, null when there is none. */
    private volatile LoginConfig loginConfig;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the login page; task runs on it once the user has logged in.
     *
     * @param activity the activity to start from, or null to start from the app context
     */
    public void login(Activity activity, ActivityCallback task) {
        open(activity, -1, null, task);
    }

    /**
     * Opens the login page for a result to activity under requestCode; task runs on the login
     * page once the user has logged in (and usually sets the result).
     */
    public void login(Activity activity, int requestCode, ActivityCallback task) {
        open(activity, requestCode, null, task);
    }

    /**
     * Opens the login page with extras for it (e.g. where the user came from); task runs on it
     * once the user has logged in.
     */
    public void login(Activity activity, Bundle extras, ActivityCallback task) {
        open(activity, -1, extras, task);
    }

    /**
     * Logs the current account out and opens the login page for another one; task runs on it once
     * the user has logged in.
     */
    public void logout(Activity activity, ActivityCallback task) {
        FileLog.logInfo(TAG, "logout");
        AccountApiProvider.getAccount().logout();
        open(activity, -1, null, task);
    }

    /**
     * @return the login request in progress, null when there is none
     */
    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    /**
     * Drops the login request in progress, e.g. when the user leaves the login page.
     */
    public void cancel() {
        FileLog.logInfo(TAG, "cancel");
        loginConfig = null;
    }

    /**
     * The request has come to its end: its action now runs, so it is no longer in progress.
     */
    void onConfigStarted(LoginConfig config) {
        if (loginConfig == config) {
            loginConfig = null;
        }
    }

    private void open(Activity activity, int requestCode, Bundle extras, ActivityCallback task) {
        loginConfig = new LoginConfig(task);
        Context context = activity != null ? activity : AppContext.context;
        Intent intent = new Intent(context, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        FileLog.logInfo(TAG, "open login page, requestCode = " + requestCode);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
