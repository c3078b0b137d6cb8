/*
 * Plain data holder pairing a sync result code with the last sync time.
 */
package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * 最后一次同步时间结果
 */
public class SyncProfileResult {

	// 同步结果，其枚举同SyncResultCode
	public int result;
	public int lastSyncTime;
}
