/*
 * Holds one static ProgressListener and forwards each progress value to it, doing nothing while
 * none is set.
 */
package com.tencent.qqpim.sdk.config;

/**
 * 进度回调接口中转器
 */
public class ProgressDispatcher {

	/**
	 * Replaces any earlier listener process-wide; passing null stops further notifications.
	 */
	public static void setListener(ProgressListener listener) {
		ProgressDispatcher.listener = listener;
	}

	public static void notifyProgress(int progress) {
		if(listener != null) {
			listener.onProgress(progress);
		}
	}

	private static ProgressListener listener = null;


}
