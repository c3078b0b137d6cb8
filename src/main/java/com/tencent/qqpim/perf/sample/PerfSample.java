/*
 * Holds one command's performance readings: start and end timestamps, CPU and wall counters that
 * bracket a window, and lists of memory and CPU-ratio samples from which averages and peaks are
 * computed. Each list is created on its first add as a synchronized list behind its own lock,
 * while the scalar fields have no locking.
 */
package com.tencent.qqpim.perf.sample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerfSample {
	private long startTime;
	private long endTime;
	private List<Long> memorySamples;
	private List<Long> cpuRatios;
	private long startCpu = 0, endCpu = 0;
	private long startWall = 0, endWall = 0;
	private Object memoryLock = new Object();
	private Object cpuLock = new Object();

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartCpu() {
		return startCpu;
	}

	public long getStartWall() {
		return startWall;
	}

	public long getEndCpu() {
		return endCpu;
	}

	public long getEndWall() {
		return endWall;
	}

	public void setStartCpu(long startCpu) {
		this.startCpu = startCpu;
	}

	public void setEndCpu(long endCpu) {
		this.endCpu = endCpu;
	}

	public void setStartWall(long startWall) {
		this.startWall = startWall;
	}

	public void setEndWall(long endWall) {
		this.endWall = endWall;
	}

	public void addMemorySample(long sample) {
		synchronized (memoryLock) {
			if (memorySamples == null) {
				memorySamples = Collections
						.synchronizedList(new ArrayList<Long>());
			}
			memorySamples.add(sample);
		}
	}

	/**
	 * 以 cpu 时间增量与 wall 时间增量之比（百分比）作为一个 cpu 利用率样本，
	 * 两者都有增长时才记录。
	 */
	public void addCpuRatio() {
		long cpu = endCpu - startCpu;
		long wall = endWall - startWall;
		if (cpu > 0 && wall > 0) {
			// A CPU delta of 30 against a wall delta of 120 gives 25.0, stored as 25; fractions
			// are truncated, so a ratio below 1 is stored as 0.
			double ratio = (cpu / (double) wall) * 100;
			if (ratio > 0) {
				synchronized (cpuLock) {
					if (cpuRatios == null) {
						cpuRatios = Collections
								.synchronizedList(new ArrayList<Long>());
					}
					cpuRatios.add((long) ratio);
				}
			}
		}
	}

	public double getDurationSeconds() {
		return (endTime - startTime) / 1000.0;
	}

	public long getAverageMemory() {
		long mean = 0;
		synchronized (memoryLock) {
			if (memorySamples != null && memorySamples.size() > 0) {
				long sum = 0;
				int size = memorySamples.size();
				for (int i = 0; i < size; ++i) {
					sum += memorySamples.get(i);
				}
				// Integer mean, truncated: samples 100 and 101 give 100, and no samples give 0.
				mean = sum / size;
			}
		}
		return mean;
	}

	public long getPeakMemory() {
		synchronized (memoryLock) {
			return memorySamples != null && memorySamples.size() > 0 ? Collections
					.max(memorySamples) : 0;
		}
	}

	public long getAverageCpu() {
		long mean = 0;
		synchronized (cpuLock) {
			if (cpuRatios != null && cpuRatios.size() > 0) {
				long sum = 0;
				long size = cpuRatios.size();
				for (int i = 0; i < size; ++i) {
					sum += cpuRatios.get(i);
				}
				// The same truncating mean over CPU percentages; with no ratios recorded the
				// result stays 0.
				mean = sum / size;
			}
		}
		return mean;
	}

	public long getPeakCpu() {
		synchronized (cpuLock) {
			return cpuRatios != null && cpuRatios.size() > 0 ? Collections
					.max(cpuRatios) : 0;
		}
	}
}
