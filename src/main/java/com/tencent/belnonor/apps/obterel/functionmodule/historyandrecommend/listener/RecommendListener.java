/*
 * Callbacks that a recommend view receives about download tasks, most of them identified by task
 * key. RecommendPresenter invokes each one from the matching DownloadCenter event.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener;

import java.util.List;

public interface RecommendListener {
	public void onProgress(String taskKey, int percent);
	public void onProgressWithText(String taskKey, int percent, String text);
	public void onRemove(String taskKey);
	public void onPathChanged(String taskKey, String fullPath);
	public void onLoaded();
	public void onDownloadStart(String taskKey);
	public void onCancel(String taskKey);
	public void onComplete(String taskKey);
	public void onListUpdated(List<String> taskKeys);
	public void onRefresh();
	public void onClear();
	public void onInstalled(String taskKey);
}
