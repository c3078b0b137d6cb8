/*
 * Reports each activity as entering (true) or leaving (false) through EventManagerProxy, so each
 * true is meant to pair with one false. The set remembers activities that were created but not yet
 * resumed. This keeps the first resume after creation from reporting a second true, and lets a
 * destroy with no resume close the pair.
 */
package dralerex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.ep.eventreporter.impl.eventmgr.EventManagerProxy;

import java.util.HashSet;

/**
 * activity生命周期回调，用于统计页面切换情况
 */
public class EventActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds each activity from its creation until its first resume or its destroy, whichever comes
     * first.
     */
    private HashSet<Activity> createdActivities = new HashSet<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        EventManagerProxy.getInstance().reportActivitySwitch(activity, true);
        createdActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // A later resume, such as coming back from another screen, finds no entry and reports true
        // again to match the earlier pause.
        if (createdActivities.contains(activity)) {
            createdActivities.remove(activity);
        } else {
            EventManagerProxy.getInstance().reportActivitySwitch(activity, true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EventManagerProxy.getInstance().reportActivitySwitch(activity, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity that finished before its first resume still holds an entry and an unpaired true.
        if (createdActivities.remove(activity)) {
            EventManagerProxy.getInstance().reportActivitySwitch(activity, false);
        }
    }
}
