package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * 同步状态监听器
 *
 */
public interface SyncStateListener {
	
	/**
	 * 同步状态改变回调
	 * @param message
	 */
	void onSyncStateChanged2(PMessage message);
}
