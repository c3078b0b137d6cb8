package com.tencent.wscl.wsdownloader.module.networkload.loader;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.List;

/**
 * <p>
 * Task callback. All methods are empty by default, only override the methods you want notice.
 * </p>
 *
 * @param <T> task class extended from {@link NetworkLoadTask}
 */
public class TaskCallback<T extends NetworkLoadTask> {

	/**
	 * DownloadManager overrides only onStart, onProgress, onFinished and onFailed. Prepare, batch,
	 * pause and cancel events reach it as these empty methods.
	 */
	public void onPrepare(T task) {

	}

	public void onBatchStart(List<T> taskList) {

	}

	public void onBatchPaused(List<T> taskList) {

	}

	public void onBatchFinished(List<T> taskList) {

	}

	/**
	 * @param task downloaded task.
	 */
	public void onFinished(T task) {

	}

	/**
	 * @param task running task.
	 */
	public void onProgress(T task) {

	}

	public void onStart(T task) {

	}

	public void onFailed(T task) {

	}

	public void onPause(T task) {

	}

	public void onCancel(T task) {

	}

}
