/*
 * Turns the application's activity start and stop callbacks into app-wide foreground and
 * background events by counting started activities. register stores the listener and hooks the
 * shared callback object into the Application. The counter lives inside that object and starts at
 * zero, so it only reflects starts seen after registration.
 */
package app.launcher3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听AppForeground事件
 */
public class ForegroundWatcher {
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int startedCount = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from zero to one started activity fires onForeground. For example, A
            // starts (1, fires), B starts (2, silent), A stops (1), then B stops (0,
            // onBackground).
            startedCount += 1;
            if (startedCount == 1 && listener != null) {
                listener.onForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount -= 1;
            if (startedCount == 0 && listener != null) {
                listener.onBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };
    private ForegroundListener listener;

    public void register(Application application, ForegroundListener listener) {
        // The listener field is read on every callback, so a later register call changes who
        // receives events.
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * App进入前台或后台事件
     */
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }
}
