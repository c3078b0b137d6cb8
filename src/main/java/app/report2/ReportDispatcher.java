/*
 * Static relay from report events to one TaskCallback set through setListener; every log method
 * forwards its argument unchanged when a callback is set and silently drops it otherwise.
 */
package app.report2;

import app.callback4.TaskCallback;
import app.config4.ProtocolConfig;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.List;

public class ReportDispatcher {
    private static TaskCallback callback;

    /**
     * Replaces any earlier listener; only the latest one receives events, and null disables all
     * forwarding.
     */
    public static void setListener(TaskCallback callback) {
        ReportDispatcher.callback = callback;
    }

    public static void logEvent(String eventName) {
        if (callback != null) {
            callback.onTaskName(eventName);
        }
    }

    public static void logMessage(PMessage pMessage) {
        if (callback != null) {
            callback.onMessage(pMessage);
        }
    }

    /**
     * The value goes to onTaskTimeout, while logDuration below goes to onTaskDone and logItems to
     * onTaskList.
     */
    public static void logTime(long lockTime) {
        if (callback != null) {
            callback.onTaskTimeout(lockTime);
        }
    }

    public static void logDuration(long duration) {
        if (callback != null) {
            callback.onTaskDone(duration);
        }
    }

    public static void logItems(List<ProtocolConfig> pbConfigListFaultTolerant) {
        if (callback != null) {
            callback.onTaskList(pbConfigListFaultTolerant);
        }
    }
}
