/*
 * Turns doctor events into counter IDs and records each one through PerfStatsDelegate.recordCount.
 * reportCheckItem keys on the check detail's total, while the fix and scan reporters key on a task
 * id. Any value that no case matches records nothing.
 */
package com.tencent.qqpim.apps.doctor;

import com.tencent.qqpim.apps.doctor.model.CheckItem;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;

public class DoctorLogReporter {
    public static void reportCheckItem(CheckItem item) {
        // A null item or null detail returns without recording anything.
        if (item == null || item.detail == null) return;
        // Only details flagged as skipped are counted. Details that are not skipped are ignored
        // whatever their total is.
        if (item.detail.skipped) {
            // Example: total 4 records 30549, while total 3 matches no case and records nothing.
            switch (item.detail.total) {
                case 2:
                    PerfStatsDelegate.recordCount(30545);
                    break;
                case 4:
                    PerfStatsDelegate.recordCount(30549);
                    break;
                case 6:
                    PerfStatsDelegate.recordCount(30548);
                    break;
                case 8:
                    PerfStatsDelegate.recordCount(30547);
                    break;
                case 10:
                    PerfStatsDelegate.recordCount(30546);
                    break;
                case 11:
                    PerfStatsDelegate.recordCount(30611);
                    break;
                case 16:
                    PerfStatsDelegate.recordCount(30703);
                    break;
                case 18:
                    PerfStatsDelegate.recordCount(30702);
                    break;
            }
        }
    }

    public static void reportFixResult(int taskId) {
        switch (taskId) {
            case 16:
                PerfStatsDelegate.recordCount(30687);
                break;
            case 18:
                PerfStatsDelegate.recordCount(30686);
                break;
        }
    }

    public static void reportScanResult(int taskId) {
        switch (taskId) {
            case 15:
                PerfStatsDelegate.recordCount(30677);
                break;
            case 17:
                PerfStatsDelegate.recordCount(30678);
                break;
        }
    }

    public static void reportToggle(boolean isOn) {
        // Exactly one counter is recorded per call, chosen by the new toggle state.
        int resId = isOn ? 30750 : 30749;
        PerfStatsDelegate.recordCount(resId);
    }

    public static void reportOpen() {
        PerfStatsDelegate.recordCount(30764);
    }

}
