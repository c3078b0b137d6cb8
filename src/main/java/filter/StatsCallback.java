package filter;

import android.app.Application;

import java.util.HashMap;

/**
 * Bound to EventReporterAdapter by DralerexServiceRegistrar. init takes the Application, and onEvent
 * takes a key and a map.
 */
public interface StatsCallback {
    void init(Application application);

    void onEvent(int key, HashMap<String, String> stringHashMap);
}
