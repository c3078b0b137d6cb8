/*
 * Forwards event fields and lifecycle signals to one static SettingsCallback, and each call is
 * dropped while no callback is set. The forwarding does not follow the names: recordCode calls
 * setIndex, recordIndex calls setMode, recordCount2 calls setResult, recordStatus calls setCount
 * and recordFlag calls setTotal. The lifecycle calls map likewise: flushEvents to onStart,
 * finishEvents to onPause, closeEvents to onResume, commitEvents to onStop and resetEvents to
 * onCancel.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.qqpim.sdk.h.callback.SettingsCallback;

public class EventDelegate {

    private static SettingsCallback sink = null;

    /**
     * Replaces any earlier callback; null disables all forwarding.
     */
    public static void setSink(final SettingsCallback sink) {
        EventDelegate.sink = sink;
    }

    public static void resetEvents() {
        if (sink != null) {
            sink.onCancel();
        }
    }

    public static void recordCode(int code) {
        if (sink != null) {
            sink.setIndex(code);
        }
    }

    public static void recordLevel(int level) {
        if (sink != null) {
            sink.setLevel(level);
        }
    }

    public static void recordIndex(int index) {
        if (sink != null) {
            sink.setMode(index);
        }
    }

    public static void recordCount2(int count) {
        if (sink != null) {
            sink.setResult(count);
        }
    }

    public static void recordStatus(int status) {
        if (sink != null) {
            sink.setCount(status);
        }
    }

    public static final void recordShort(short value) {
        if (sink != null) {
            sink.setShort(value);
        }
    }

    public static final void recordShortAlt(short value) {
        if (sink != null) {
            sink.setShortB(value);
        }
    }

    public static final void recordShortThird(short value) {
        if (sink != null) {
            sink.setShortC(value);
        }
    }

    public static void commitEvents() {
        if (sink != null) {
            sink.onStop();
        }
    }

    public static void flushEvents() {
        if (sink != null) {
            sink.onStart();
        }
    }

    public static void finishEvents() {
        if (sink != null) {
            sink.onPause();
        }
    }

    public static void setEnabled(boolean enabled) {
        if (sink != null) {
            sink.setEnabled(enabled);
        }
    }

    /**
     * Reaches setFlagB, not setEnabled or any call named for visibility.
     */
    public static void setVisible(boolean visible) {
        if (sink != null) {
            sink.setFlagB(visible);
        }
    }

    public static void closeEvents() {
        if (sink != null) {
            sink.onResume();
        }
    }

    public static void recordFlag(int flag) {
        if (sink != null) {
            sink.setTotal(flag);
        }
    }

    public static void recordItem(DataSyncResult item) {
        if (sink != null) {
            sink.onItem(item);
        }
    }
}
