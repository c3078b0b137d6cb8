/*
 * Records usage counts for contact packing: each method sends one fixed counter number to
 * PerfStatsDelegate.recordCount and keeps no state of its own.
 */
package com.tencent.qqpim.jumpcontroller;

import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;

public class PackContactStats {

	public static void reportUsage1() {
		PerfStatsDelegate.recordCount(30690);
	}
	
	public static void reportUsage2() {
		PerfStatsDelegate.recordCount(30691);
	}
	
	public static void reportUsage3() {
		PerfStatsDelegate.recordCount(30692);
	}
	
	public static void reportUsage4() {
		PerfStatsDelegate.recordCount(30693);
	}
	
	public static void reportUsage5() {
		PerfStatsDelegate.recordCount(30694);
	}
}
