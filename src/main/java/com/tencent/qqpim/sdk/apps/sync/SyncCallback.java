package com.tencent.qqpim.sdk.apps.sync;

/**
 * 同步过程相关的动作事件
 * 
 */
public interface SyncCallback {
	// 开始进行恢复同步
	void onRestoreSync();

	// 开始进行备份同步
	void onBackupSync();
	
	// 开始进行保存同步
	void onFullSync();
	
	// 开启重置同步
	void onResetSync();

	// 开始重试 
	void onRetrySync();
}
