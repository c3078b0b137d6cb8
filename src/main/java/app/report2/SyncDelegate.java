/*
 * Static relay from sync events to one SyncCallback set through setListener, dropping every event
 * while no callback is set.
 */
package app.report2;

import app.callback4.SyncCallback;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;

import java.util.List;

public class SyncDelegate {
    private static SyncCallback callback;

    public static void setListener(SyncCallback callback) {
        SyncDelegate.callback = callback;
    }

    public static void reportSyncResult(List<ProtocolConfig> result, List<ConfigHolder> peec) {
        if (callback != null) {
            callback.onSyncResult(result, peec);
        }
    }

    /**
     * Names differ from the callback methods: notifyEnabled calls onSyncSuccess, notifyDisabled
     * calls onSyncComplete and notifyReset calls onSyncStart, each passing its argument unchanged.
     */
    public static void notifyEnabled(boolean enabled) {
        if (callback != null) {
            callback.onSyncSuccess(enabled);
        }
    }

    public static void notifyDisabled(boolean disabled) {
        if (callback != null) {
            callback.onSyncComplete(disabled);
        }
    }

    public static void notifyReset() {
        if (callback != null) {
            callback.onSyncStart();
        }
    }
}
