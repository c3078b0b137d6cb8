/*
 * Forwards counters, text and timing signals to one static UsageReporter. While none is set, calls
 * do nothing and compareKeys returns 2. Names do not follow the target calls: startTiming,
 * stopTiming, resetTiming, pauseTiming and resumeTiming reach reportDefault, reportUploadNow,
 * reportOldVersion, reportAppStart and reportAppExit in turn. Likewise, recordPairAlt takes three
 * values and calls updateCountTriple.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.qqpim.sdk.h.callback.UsageReporter;

public class PerfStatsDelegate {

    private static UsageReporter sink = null;

    /**
     * Replaces any earlier reporter; null disables forwarding.
     */
    public static void setSink(final UsageReporter sinkIn) {
        PerfStatsDelegate.sink = sinkIn;
    }

    public static void recordCount(int count) {
        if (sink != null) {
            sink.reportCount(count);
        }
    }

    public static void recordNamed(int count, String name) {
        if (sink != null) {
            sink.reportCountText(count, name);
        }
    }

    public static void recordPair(int count1, int count2) {
        if (sink != null) {
            sink.reportPair(count1, count2);
        }
    }

    public static void recordPairAlt(int count1, int count2, int count3) {
        if (sink != null) {
            sink.updateCountTriple(count1, count2, count3);
        }
    }

    public static void recordQuad(int count1, int count2, int count3, int count4) {
        if (sink != null) {
            sink.reportQuad(count1, count2, count3, count4);
        }
    }

    public static void recordTripleNamed(int count1, int count2, int count3, String name) {
        if (sink != null) {
            sink.reportTripleText(count1, count2, count3, name);
        }
    }

    public static void recordQuadNamed(int count1, int count2, int count3, int count4, String name) {
        if (sink != null) {
            sink.reportQuadText(count1, count2, count3, count4, name);
        }
    }

    /**
     * Passes the array and its three ints through unchanged, with no bounds checked here.
     */
    public static void recordArray(int[] counts, int index, int offset, int length) {
        if (sink != null) {
            sink.reportArray(counts, index, offset, length);
        }
    }

    public static void startTiming() {
        if (sink != null) {
            sink.reportDefault();
        }
    }

    public static void stopTiming() {
        if (sink != null) {
            sink.reportUploadNow();
        }
    }

    public static void resetTiming() {
        if (sink != null) {
            sink.reportOldVersion();
        }
    }

    public static void pauseTiming() {
        if (sink != null) {
            sink.reportAppStart();
        }
    }

    public static void resumeTiming() {
        if (sink != null) {
            sink.reportAppExit();
        }
    }

    /**
     * Returns whatever reportText gives for the two keys, or 2 when no reporter is set.
     */
    public static int compareKeys(String key1, String key2) {
        return (sink != null ? sink.reportText(key1, key2) : 2);
    }

    /**
     * Calls updateCountPair, unlike recordPair, which calls reportPair.
     */
    public static void recordPairSecond(int count1, int count2) {
        if (sink != null) {
            sink.updateCountPair(count1, count2);
        }
    }

    /**
     * The three arguments reach reportTriple in the same order.
     */
    public static void recordRange(int startIndex, int rangeCount, int totalCount) {
        if (sink != null) {
            sink.reportTriple(startIndex, rangeCount, totalCount);
        }
    }

    /**
     * Passes the four arguments in order to updateQuad.
     */
    public static void recordSpan(int timeSpan, int eventCount, int averageTime, int cost) {
        if (sink != null) {
            sink.updateQuad(timeSpan, eventCount, averageTime, cost);
        }
    }

}
