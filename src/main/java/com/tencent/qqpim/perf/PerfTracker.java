/*
 * Static entry points that drive the PerfStore given to setStore: begin opens a sample for a key
 * and takes start readings, endAndReset records an interim CPU ratio and restarts the CPU window,
 * and report closes the sample, sends it and removes it. Each method does nothing until a store
 * has been set.
 */
package com.tencent.qqpim.perf;

import android.text.TextUtils;

import com.tencent.qqpim.perf.sample.PerfSample;
import com.tencent.securedownload.sdk.util.SystemStats;

public final class PerfTracker {
	private static final String TAG = PerfTracker.class.getSimpleName();

	private static PerfStore store = null;

	public static void setStore(PerfStore store) {
		PerfTracker.store = store;
	}

	public static void begin(String cmd) {
		if (store == null)
			return;

		PerfSample sample = new PerfSample();
		store.put(cmd, sample);

		store.setStartTime(cmd, System.currentTimeMillis());

		store.addMemorySample(cmd, SystemStats.getPrivateDirtyMemory());
		store.setStartCpu(cmd, SystemStats.getProcessCpuTime());
		store.setStartWall(cmd, SystemStats.getCpuTotalTime());
	}

	public static void endAndReset(String cmd) {
		if (store == null)
			return;

		store.addMemorySample(cmd, SystemStats.getPrivateDirtyMemory());
		store.setEndCpu(cmd, SystemStats.getProcessCpuTime());
		store.setEndWall(cmd, SystemStats.getCpuTotalTime());

		long cpu0 = store.getStartCpu(cmd);
		long cpu1 = store.getEndCpu(cmd);
		long wall0 = store.getStartWall(cmd);
		long wall1 = store.getEndWall(cmd);

		// Only when both counters have advanced; the fresh start readings make the next ratio
		// cover just the time since this call.
		if (cpu1 - cpu0 > 0 && wall1 - wall0 > 0) {
			store.addCpuRatio(cmd);
			store.setStartCpu(cmd, SystemStats.getProcessCpuTime());
			store.setStartWall(cmd, SystemStats.getCpuTotalTime());
		}
	}

	public static void report(String cmd, int code, boolean withExtra, String id) {
		if (store == null)
			return;

		store.setEndTime(cmd, System.currentTimeMillis());
		store.addMemorySample(cmd, SystemStats.getPrivateDirtyMemory());
		store.setEndCpu(cmd, SystemStats.getProcessCpuTime());
		store.setEndWall(cmd, SystemStats.getCpuTotalTime());
		// Runs without the guard used in endAndReset, because PerfSample.addCpuRatio checks the
		// deltas itself.
		store.addCpuRatio(cmd);
		store.reportWithCode(cmd, code);
		if (withExtra && !TextUtils.isEmpty(id)) {
			store.reportWithExtra(cmd, id);
		}
		store.remove(cmd);
	}
}
