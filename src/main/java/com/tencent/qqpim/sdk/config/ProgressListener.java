package com.tencent.qqpim.sdk.config;

/**
 * 进度回调Listener
 */
public interface ProgressListener {

	/**
	 * 进度回调函数
	 */
	public void onProgress(int progress);

}
