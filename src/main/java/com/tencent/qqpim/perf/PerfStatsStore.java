/*
 * Process-wide singleton that keeps one PerfSample per command key and reports it. Callers put a
 * sample to start tracking a key, feed timing, memory and CPU readings through the setters, then
 * report and remove it. A report goes either as a semicolon-separated string through
 * PerfStatsDelegate or as a named map passed with an id to a_2.a.
 */
package com.tencent.qqpim.perf;

import com.tencent.beacon.f.a_2;
import com.tencent.qqpim.perf.sample.PerfSample;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.NetworkUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;

public final class PerfStatsStore implements PerfStore {
    private static final String TAG = PerfStatsStore.class.getSimpleName();
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile PerfStatsStore instance = null;

    /**
     * A plain HashMap with no locking, keyed by command; PerfSample guards only its own sample
     * lists.
     */
    private HashMap<String, PerfSample> samples = new HashMap<String, PerfSample>();

    private PerfStatsStore() {

    }

    public static PerfStatsStore getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (PerfStatsStore.class) {
                if (instance == null) {
                    instance = new PerfStatsStore();
                }
            }
        }
        return instance;
    }

    @Override
    public void put(String cmd, PerfSample sample) {
        // First put wins: a second put for the same key keeps the older sample, so later setters
        // overwrite its start readings while its memory samples keep accumulating.
        if (!samples.containsKey(cmd)) {
            samples.put(cmd, sample);
        }
    }

    @Override
    public void remove(String cmd) {
        samples.remove(cmd);
    }

    @Override
    public void reportWithCode(String cmd, int code) {
        final PerfSample sample = samples.get(cmd);
        // Reports only when the end time is after the start time, e.g. start 1000 ms and end 3500
        // ms gives 2.5 s; with no end time set, endTime is 0, the duration is negative and nothing
        // is sent.
        if (sample != null && sample.getDurationSeconds() > 0) {
            PerfStatsDelegate.recordQuadNamed(30494, 0, 0, 0,
                    buildReportString(code, sample));
            Logger.i(TAG, "report()");
            PerfStatsDelegate.stopTiming();
        }
    }

    @Override
    public void reportWithExtra(String cmd, String id) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null && sample.getDurationSeconds() > 0) {
            a_2.a(id, true, -1L, -1L, toReportMap(sample), false);
        }
    }

    private String buildReportString(int code, PerfSample sample) {
        StringBuilder sb = new StringBuilder(200);
        // Twelve fields joined by ';': code, IMEI, model, OS version, network type, duration in
        // seconds, average and peak memory, the constants 1 and 0, then average and peak CPU
        // percent.
        sb.append(code).append(';').append(ImeiUtil.getImei()).append(';')
                .append(PlatformInfo.getModel()).append(';').append(PlatformInfo.getOsVersion()).append(';')
                .append(NetworkUtil.getNetworkType()).append(';').append(sample.getDurationSeconds())
                .append(';').append(sample.getAverageMemory()).append(';')
                .append(sample.getPeakMemory()).append(';').append(1).append(';').append(0)
                .append(';').append(sample.getAverageCpu()).append(';').append(sample.getPeakCpu());

        final String str = sb.toString();
        Logger.i(TAG, str);
        return str;

    }

    private Map<String, String> toReportMap(PerfSample sample) {
        Map<String, String> extraMap = new HashMap<String, String>();
        // Holds the same figures as the string report without the code, the device fields and the
        // constants, each as its decimal string, so a duration of 2.5 becomes "2.5".
        final String durationSeconds = String.valueOf(sample.getDurationSeconds());
        final String averageMemory = String.valueOf(sample.getAverageMemory());
        final String peakMemory = String.valueOf(sample.getPeakMemory());
        final String averageCpu = String.valueOf(sample.getAverageCpu());
        final String peakCpu = String.valueOf(sample.getPeakCpu());

        extraMap.put("time_consume", durationSeconds);
        extraMap.put("average_memory", averageMemory);
        extraMap.put("peak_memory", peakMemory);
        extraMap.put("average_cpu", averageCpu);
        extraMap.put("peak_cpu", peakCpu);
        return extraMap;
    }

    @Override
    public void setStartTime(String cmd, long startTime) {
        // Each per-key accessor from here on looks up the sample and does nothing, or returns 0,
        // when the key was never put or has already been removed.
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.setStartTime(startTime);
        }
    }

    @Override
    public void setEndTime(String cmd, long endTime) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.setEndTime(endTime);
        }
    }

    @Override
    public long getStartCpu(String cmd) {
        final PerfSample sample = samples.get(cmd);
        // A missing key reads as 0, so both deltas in PerfTracker come out as 0 and no CPU ratio
        // is added.
        return sample != null ? sample.getStartCpu() : 0;
    }

    @Override
    public long getStartWall(String cmd) {
        final PerfSample sample = samples.get(cmd);
        return sample != null ? sample.getStartWall() : 0;
    }

    @Override
    public long getEndCpu(String cmd) {
        final PerfSample sample = samples.get(cmd);
        return sample != null ? sample.getEndCpu() : 0;
    }

    @Override
    public long getEndWall(String cmd) {
        final PerfSample sample = samples.get(cmd);
        return sample != null ? sample.getEndWall() : 0;
    }

    @Override
    public void addMemorySample(String cmd, long sampleValue) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.addMemorySample(sampleValue);
        }
    }

    @Override
    public void setStartCpu(String cmd, long startCpu) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.setStartCpu(startCpu);
        }
    }

    @Override
    public void setEndCpu(String cmd, long endCpu) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.setEndCpu(endCpu);
        }
    }

    @Override
    public void setStartWall(String cmd, long startWall) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.setStartWall(startWall);
        }
    }

    @Override
    public void setEndWall(String cmd, long endWall) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.setEndWall(endWall);
        }
    }

    @Override
    public void addCpuRatio(String cmd) {
        final PerfSample sample = samples.get(cmd);
        if (sample != null) {
            sample.addCpuRatio();
        }
    }

}
