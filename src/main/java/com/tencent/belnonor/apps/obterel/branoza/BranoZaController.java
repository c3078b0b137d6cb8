/*
 * Measures the combined download speed of several tasks identified by key. recordStart opens or
 * advances a SpeedRecord for each key. The finish methods re-save that record under a
 * timestamp-suffixed key so the original key can start over. report turns all records into one
 * speed figure, sends it with the network type and clears the map. The shared clock startTime is
 * set only when a record is added to an empty map, so it spans from the first task to the report.
 * All mutators are synchronized on the singleton.
 */
package com.tencent.belnonor.apps.obterel.branoza;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BranoZaController {

	/**
	 * Holds active records under their task key and finished ones under the key plus a millisecond
	 * timestamp.
	 */
	private ConcurrentHashMap<String, SpeedRecord> records = new ConcurrentHashMap<String, SpeedRecord>();
	private long startTime;
	private static volatile BranoZaController instance;
	
	public static BranoZaController getInstance() {
		if (instance == null) {
			synchronized (BranoZaController.class) {
				if (instance == null) {
					instance = new BranoZaController();
				}
			}
		}
		return instance;
	}
	
	private BranoZaController() {
		
	}
	
	/**
	 * The first call for a key stores percent as both begin and end and starts a PerfTracker
	 * timer. Later calls only move end, and only when percent is greater than begin.
	 */
	public synchronized void recordStart(String key, int percent, long size) {
		SpeedRecord record = records.get(key);
		if (record == null) {
			if (records.size() == 0) {
				startTime = System.currentTimeMillis();
			}
			
			record = new SpeedRecord();
			record.key = key;
			record.begin = percent;
			record.end = percent;
			Logger.i("ObterelBranoZaController", "firstTime begin:" + record.begin);
			record.size = size;
			records.put(key, record);

			PerfTracker.begin(key);
		} else {
			if (record.begin < percent) {
				record.end = percent;
			}
		}
	}
	
	public synchronized void finishRecord(String key) {
		SpeedRecord preRecord = records.get(key);
		if (preRecord != null) {
			// 以时间戳后缀另存本次记录，使同一任务可以重新开始计时
			SpeedRecord record = new SpeedRecord();
			record.key = preRecord.key + System.currentTimeMillis();
			record.begin = preRecord.begin;
			record.size = preRecord.size;
			record.end = preRecord.end;
			records.put(record.key, record);
			records.remove(key);
			
			PerfTracker.report(key, 30768, false, null);
		}
	}
	
	/**
	 * Works like finishRecord, except that the caller's end replaces the last recorded progress.
	 */
	public synchronized void finishRecordWithEnd(String key, int end) {
		SpeedRecord preRecord = records.get(key);
		if (preRecord != null) {	
			SpeedRecord record = new SpeedRecord();
			record.key = preRecord.key + System.currentTimeMillis();
			record.begin = preRecord.begin;
			record.size = preRecord.size;
			record.end = end;
			records.put(record.key, record);
			records.remove(key);
			
			PerfTracker.report(key, 30768, false, null);
		}
	}
	
	public synchronized void report() {
		long size = 0;
		for(String key : records.keySet()) {
			SpeedRecord record = records.get(key);
			if (record != null) {
				Logger.i("ObterelBranoZaController", "begin:" + record.begin + " end:" + record.end);
				// Example: size 1000, begin 20 and end 70 add 1000 * 50 / 100 = 500, and integer
				// division drops any remainder.
				int diffPercent = Math.abs(record.end - record.begin);
				size += record.size * diffPercent / 100;
				Logger.i("ObterelBranoZaController", record.key + " " + record.size);
			}
		}

		// This is the number of seconds since the first record. For example, 500 accumulated over
		// 2.5 s reports a speed of 200 size units per second.
		double time = (System.currentTimeMillis() - startTime) / (double) 1000;
		if (time > 0) {
			double speed = size / time;
			Map<String, String> binKeys = new HashMap<String, String>();
			binKeys.put("download_speed", String.valueOf(speed));
			binKeys.put("net_type", String.valueOf(NetworkUtil.getNetworkType()));
			Logger.i("ObterelBranoZaController", "网络类型：" + NetworkUtil.getNetworkType() + " 速度：" + speed);
			com.tencent.beacon.f.a_2.a("BelnoNor_Obterel_Speed_Performance", true, -1, -1, binKeys, false);
		}
		records.clear();
	}
	
	
}
