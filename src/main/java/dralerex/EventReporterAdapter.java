/*
 * Implements StatsCallback by forwarding init and each onEvent straight to the EventReporter
 * singleton, keeping the caller's id and params.
 */
package dralerex;

import android.app.Application;

import filter.StatsCallback;

import java.util.HashMap;

public class EventReporterAdapter implements StatsCallback {
    @Override
    public void onEvent(int id, HashMap<String, String> params) {
        EventReporter.getInstance().report(id, params);
    }

    @Override
    public void init(Application application) {
        EventReporter.getInstance().init(application);
    }
}
