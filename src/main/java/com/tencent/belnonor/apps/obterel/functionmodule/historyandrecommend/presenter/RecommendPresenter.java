/*
 * Bridges DownloadCenter events to a RecommendListener. Each DownloadListener2 callback forwards
 * to the matching RecommendListener method, and onTasksLoaded drops the loaded items and passes no
 * arguments. The presenter registers itself when it is constructed. unregisterListener and
 * registerListener let the owner detach it and attach it again. It also starts normal downloads
 * and pauses tasks by key.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.presenter;

import android.app.Activity;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.DownloadListener2;
import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.apps.obterel.download.exception.InstallException;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener.RecommendListener;

import java.util.List;

public class RecommendPresenter implements DownloadListener2 {

	private RecommendListener callback;
	private Activity activity;
	
	
	public RecommendPresenter(Activity activity, RecommendListener callback) {
		this.activity = activity;
		this.callback = callback;
		DownloadCenter.getInstance().addListener(this);
		// Sets a concurrency limit of 2 on the shared DownloadCenter singleton each time a
		// presenter is built.
		DownloadCenter.getInstance().setMaxConcurrent(2);
	}
	
	public void unregisterListener() {
		DownloadCenter.getInstance().removeListener(this);
	}
	
	public void registerListener() {
		// The constructor already registers the presenter, so this is meant to be called after
		// unregisterListener.
		DownloadCenter.getInstance().addListener(this);
	}

	@Override
	public void onTaskComplete(String taskKey) {
		callback.onComplete(taskKey);
	}

	@Override
	public void onTaskProgress(String taskKey, int percent) {		
		callback.onProgress(taskKey, percent);
	}
	
	@Override
	public void onTaskPathChanged(String taskKey, String fullPath) {
		callback.onPathChanged(taskKey, fullPath);
	}

	@Override
	public void onTaskProgressWithText(String taskKey, int percent, String protocol) {
		// The protocol string from DownloadCenter is delivered as the listener's text argument.
		callback.onProgressWithText(taskKey, percent, protocol);
	}

	@Override
	public void onTaskRemoved(String taskKey) {
		callback.onRemove(taskKey);
	}

	@Override
	public void onTasksLoaded(List<SoftItem2> items) {
		callback.onLoaded();
	}

	@Override
	public void onTaskStart(String taskKey) {
		callback.onDownloadStart(taskKey);
	}

	@Override
	public void onTaskListUpdated(List<String> taskKeys) {
		callback.onListUpdated(taskKeys);
	}

	@Override
	public void onTasksRefreshed() {
		callback.onRefresh();
	}

	@Override
	public void onTasksCleared() {
		callback.onClear();
	}
	
	@Override
	public void onTaskInstalled(String taskKey) {
		callback.onInstalled(taskKey);
	}
	
	@Override
	public void onTaskCancel(String taskKey) {
		callback.onCancel(taskKey);
	}
	
	/**
	 * Null or empty input returns without touching DownloadCenter. DownloadException and
	 * InstallException are rethrown as new instances of the same type. Any other exception is
	 * printed and not rethrown.
	 */
	public void startDownload(List<SoftItem2> items) throws DownloadException, InstallException {
		if (items == null || items.size() == 0) {
			return;
		}
		try {
			DownloadCenter.getInstance().addNormalTasks(items);
		} catch (DownloadException e) {
			throw new DownloadException();
		} catch (InstallException e) {
			throw new InstallException();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void pauseDownload(List<String> taskKeys) {
		DownloadCenter.getInstance().pauseTasks(null, taskKeys);
	}
	
}
