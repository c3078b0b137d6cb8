/*
 * Forwards every activity lifecycle callback to the SensorDataTracker singleton. Only start and
 * stop lead to work there: they post messages that the tracker counts on its own thread to report
 * app start and app end. The other forwarded calls reach empty methods.
 */
package dralerex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class SensorActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SensorDataTracker.getInstance().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start posts one message, and a matching stop is needed for the active count to
        // return to zero.
        SensorDataTracker.getInstance().sendStartMessage(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SensorDataTracker.getInstance().onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SensorDataTracker.getInstance().onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SensorDataTracker.getInstance().sendStopMessage(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        SensorDataTracker.getInstance().onSaveState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SensorDataTracker.getInstance().onDestroy(activity);
    }
}
