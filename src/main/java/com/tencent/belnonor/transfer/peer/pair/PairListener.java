/*
 * Receives pairing events: server started (with its port) or stopped, errors, and devices paired
 * or unpaired by incoming requests.
 */
package com.tencent.belnonor.transfer.peer.pair;

/**
 * 配对过程中的事件监听器
 *
 */
public interface PairListener {
	/**
	 * 连接服务停止后回调
	 */
	public void onFinished();
	public void onProgress(int connected);
	public void onPaired(PairRecord device);
	public void onError(Exception ex);
	public void onUnpaired(PairRecord device);
}
