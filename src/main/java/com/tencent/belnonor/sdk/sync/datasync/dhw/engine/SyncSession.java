/*
 * Collects statistics for one sync run into a PackageHeader used as a report. Callers set the
 * start time, sync type, counts and counters. fillReport then adds the device description, the
 * last error log entry and the elapsed time, and returns that same header object. getInstance
 * lazily creates one shared instance, but the public constructor also allows separate ones.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.engine;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.PackageHeader;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 功能：SyncSession
 */
public class SyncSession {
	private static SyncSession instance = null;
	private PackageHeader report = null;
	private long startTime = 0;

	public SyncSession() {
		report = new PackageHeader();
	}

	public static SyncSession getInstance() {
		if (instance == null) {
			instance = new SyncSession();
		}
		return instance;
	}

	/**
	 * 汇总sync报告
	 * 
	 * @return sync汇总报告
	 */
	public PackageHeader fillReport() {
		fillDeviceInfo();
		fillSessionInfo();
		fillElapsedTime();
		return report;
	}

	public void setStartTime(long t) {
		this.startTime = t;
	}

	/**
	 * 设置sync类型
	 * 
	 * @param t Sync类型：主同步，首次同步，时光机
	 */
	public void setSyncType(SyncType t) {
		// Each type is recorded as a numeric code in the header's count field: MAIN_SYNC 1,
		// FIRST_SYNC 2, TIME_MACHINE 3, RECYCLE 5. A null type leaves the field unchanged.
		if (t == SyncType.FIRST_SYNC) {
			report.setCount(2);
		} else if (t == SyncType.MAIN_SYNC) {
			report.setCount(1);
		} else if (t == SyncType.TIME_MACHINE) {
			report.setCount(3);
		} else if (t == SyncType.RECYCLE) {
			report.setCount(5);
		}
	}

	/**
	 * 设置总批量数据量
	 */
	public void setSyncCounts(int cmdIdtotal, int dataSizetotal) {
		report.setCmdId(cmdIdtotal);
		report.setDataSize(dataSizetotal);
	}

	/**
	 * 设置报告相关统计数据
	 */
	public void applyStatistics(SyncCounter counter) {
		if (counter != null) {
			// Every counter value is narrowed to short, so any value above 32767 wraps.
			report.setFlags((short) counter.getRetryCount());
			report.setReserved1((short) counter.getTimeoutCount());
			report.setReserved2((short) counter.getAckCount());
			report.setReserved3((short) counter.getPendingCount());
			report.setReserved4((short) counter.getDoneCount());
			report.setReserved5((short) counter.getSentCount());
			report.setReserved12((short) counter.getElapsedTime());
			report.setReserved13((short) counter.getServerTotal());
			report.setReserved14((short) counter.getBatchTotal());
		}
	}

	/**
	 * 获取设备相关信息
	 * 
	 */
	private void fillDeviceInfo() {
		report.setName1(PlatformInfo.getDeviceInfo());
		report.setName2(PlatformInfo.getDeviceDescription());
	}

	/**
	 * 连接标示
	 * 
	 */
	private void fillSessionInfo() {
		String session = ErrorLogDelegate.getLastLog();
		report.setName3(session);
	}

	private void fillElapsedTime() {
		// Depends on setStartTime having been called first. For example, a start 90,500 ms earlier
		// is stored as 90 whole seconds, also narrowed to short.
		long time = System.currentTimeMillis() - startTime;
		report.setVersion((short) (time / 1000));
	}

	public enum SyncType {
		MAIN_SYNC,// 主同步
		FIRST_SYNC,// 首次同步
		TIME_MACHINE, // 时光机
		RECYCLE
		// 数据回收站
	}
}
