/*
 * Static helpers that each record one count event through PerfStatsDelegate, one fixed event
 * number per step of the install flow.
 */
package com.tencent.qqpim.apps.privatesms;

import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;

public class PrivateSmsStats {

    public static void reportPageShow() {
        PerfStatsDelegate.recordCount(30695);
    }

    public static void reportDownloadStart() {
        PerfStatsDelegate.recordCount(30696);
    }

    /**
     * Success and failure use separate event numbers, so each download result adds to exactly one
     * of the two counts.
     */
    public static void reportDownloadResult(boolean success) {
        if (success) {
            PerfStatsDelegate.recordCount(30697);
        } else {
            PerfStatsDelegate.recordCount(30698);
        }
    }

    public static void reportRootInstallSuccess() {
        PerfStatsDelegate.recordCount(30699);
    }

    public static void reportOpenAfterInstall() {
        PerfStatsDelegate.recordCount(30700);
    }

    public static void reportRootInstallFail() {
        PerfStatsDelegate.recordCount(30701);
    }
    
}
