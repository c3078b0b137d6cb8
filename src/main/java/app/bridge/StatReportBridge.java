/*
 * Implements EventLogger by forwarding each report to the tracker from EventTrackerProvider, with
 * arguments in the same order.
 */
package app.bridge;

import services.EventLogger;
import tracking.EventTrackerProvider;

public class StatReportBridge implements EventLogger {
    @Override
    public void reportEvent(String key, String category, String action) {
        EventTrackerProvider.getTracker().logEventWithLabel(key, category, action);
    }

    @Override
    public void reportEventCount(String key, String category, String action, int count) {
        // Counts and values both go to logTimedEvent; reportEventValue uses the same method with a
        // long.
        EventTrackerProvider.getTracker().logTimedEvent(key, category, action, count);
    }

    @Override
    public void reportEventSimple(String tag, String key) {
        EventTrackerProvider.getTracker().logEvent(tag, key);
    }

    @Override
    public void reportErrorEvent(String key, String category, String action) {
        EventTrackerProvider.getTracker().logError(key, category, action);
    }

    @Override
    public void reportEventValue(String key, String category, String action, long value) {
        EventTrackerProvider.getTracker().logTimedEvent(key, category, action, value);
    }
}
