package com.tencent.qqpim.perf;

import com.tencent.qqpim.perf.sample.PerfSample;

/**
 * 性能统计数据的存储类
 */
public interface PerfStore {
	/**
	 * Start 一个
	 * 
	 * @param cmd
	 * @param sample
	 */
	void put(String cmd, PerfSample sample);

	/**
	 * End 一个 {@link #put(String, PerfSample)}, remove过的 cmd，需要重新put以后才能对它进行操作。
	 * 
	 * @param cmd
	 */
	void remove(String cmd);

	/**
	 * 上报性能数据。
	 * 
	 * @param cmd
	 * @param code
	 */
	void reportWithCode(String cmd, int code);

	/**
	 * Sends the sample's figures under id. PerfTracker calls it only with a non-empty id.
	 */
	void reportWithExtra(String cmd, String id);

	/**
	 * Milliseconds. End minus start gives the reported duration.
	 */
	void setStartTime(String cmd, long startTime);

	void setEndTime(String cmd, long endTime);

	/**
	 * PerfStatsStore returns 0 here for a cmd that is not put.
	 */
	long getStartCpu(String cmd);

	long getStartWall(String cmd);

	long getEndCpu(String cmd);

	long getEndWall(String cmd);

	/**
	 * 添加应用程序占用的内存样本。
	 * 
	 * @param sample
	 */
	void addMemorySample(String cmd, long sample);

	/**
	 * 设置start时刻的cpu time.
	 */
	void setStartCpu(String cmd, long startCpu);

	/**
	 * 设置end时刻的cpu time.
	 */
	void setEndCpu(String cmd, long endCpu);

	/**
	 * 设置start时刻的wall time.
	 */
	void setStartWall(String cmd, long startWall);

	/**
	 * 设置end时刻的wall time.
	 */
	void setEndWall(String cmd, long endWall);

	/**
	 * 计算cpu利用率的样本
	 */
	void addCpuRatio(String cmd);
}
