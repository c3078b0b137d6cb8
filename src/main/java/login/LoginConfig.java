package login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import callback.ActivityCallback;
import logincallback.SalesInitCallback;

/**
 * Login settings and one login request.
 * <p>
 * The static part is set once when the app starts: the fragment shown to a new user, what leaving
 * that page does, the jump handler and the listener that gives the steps to run after a login.
 * <p>
 * An instance is one login request made through LoginHelper: the action to continue with once the
 * user has logged in.
 */
public final class LoginConfig {

    private static final String TAG = "LoginConfig";

    private static volatile String loginFragmentName;

    private static volatile Runnable exitAction;

    private static volatile LoginJumpHandler jumpHandler;

    private static volatile LoginListener loginListener;

    /**
     * What the app gives the login pages.
     */
    public interface LoginListener {

        /**
         * Called once all steps after a login have finished successfully.
         */
        void onSyncVerifyLoginFinish();

        /**
         * Opens a web page, e.g. a privacy document linked from a login page.
         */
        void openUrl(String url);

        /**
         * The steps to run after a login, in run order. Each reports its result to callback.
         */
        List<LoginStep> getLoginTasks(SalesInitCallback callback);
    }

    /**
     * @param name class name of the fragment shown to a new user
     */
    public static void setLoginFragmentName(String name) {
        loginFragmentName = name;
    }

    public static String getLoginFragmentName() {
        return loginFragmentName;
    }

    /**
     * @param action what leaving the new-user page runs
     */
    public static void setExitAction(Runnable action) {
        exitAction = action;
    }

    public static Runnable getExitAction() {
        return exitAction;
    }

    public static void setJumpHandler(LoginJumpHandler handler) {
        jumpHandler = handler;
    }

    public static LoginJumpHandler getJumpHandler() {
        return jumpHandler;
    }

    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public static LoginListener getLoginListener() {
        return loginListener;
    }

    private final ActivityCallback task;

    LoginConfig(ActivityCallback task) {
        this.task = task;
    }

    /**
     * Runs the steps of the login listener one after another: the next step starts when the one
     * before it has reported. The result of the run is what the last step reported (0 when there
     * are no steps). A run that ends with 0 tells the listener onSyncVerifyLoginFinish before
     * callback gets the result.
     */
    public void start(final SalesInitCallback callback) {
        final LoginListener listener = loginListener;
        if (listener == null) {
            FileLog.logInfo(TAG, "start: no login listener, no steps to run");
            callback.onResult(0);
            return;
        }
        StepRunner runner = new StepRunner(listener, callback);
        runner.steps = listener.getLoginTasks(runner);
        runner.next();
    }

    /**
     * Continues with the action of this request on the activity the login ended on, on the main
     * thread. Without an action the login page is closed with RESULT_OK.
     */
    public void start(final Activity activity) {
        LoginHelper.getInstance().onConfigStarted(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.run(activity);
                } else if (activity != null && !activity.isFinishing()) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Runs the steps in order; it is also the callback every step reports to.
     */
    private static final class StepRunner implements SalesInitCallback {
        private final LoginListener listener;
        private final SalesInitCallback callback;
        private List<LoginStep> steps;
        private int index = 0;
        private int lastResult = 0;
        private boolean finished = false;

        StepRunner(LoginListener listener, SalesInitCallback callback) {
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public void onResult(int result) {
            FileLog.logInfo(TAG, "step " + (index - 1) + " result = " + result);
            synchronized (this) {
                lastResult = result;
            }
            next();
        }

        void next() {
            LoginStep step = null;
            int result;
            synchronized (this) {
                if (finished) {
                    return;
                }
                result = lastResult;
                if (steps != null && index < steps.size()) {
                    step = steps.get(index++);
                } else {
                    finished = true;
                }
            }
            if (step != null) {
                step.execute();
                return;
            }
            if (result == 0) {
                listener.onSyncVerifyLoginFinish();
            }
            callback.onResult(result);
        }
    }
}
