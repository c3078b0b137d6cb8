/*
 * Declares one callback that receives a target, running and confirmation flags, and the current
 * progress.
 */
package com.tencent.belnonor.apps.news.ui.components;

public interface ProgressCallback {

	/**
	 * 进度处理回调
	 */
	void onProgress(int target, boolean running, boolean confirmCallback,
			int currentProgress);
}
