/*
 * Splits screen updates into download events keyed by task id and data events carrying loaded
 * sections or lists, along with signals for a failed or empty load, the end of a task and whether
 * any task is still running.
 */
package app.obterel.callback2;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSectionData;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.List;

/**
 * What ObterelRecoverLogic tells the recover screen: download events (items addressed by task
 * id), the loaded sections and item lists, and the load failures.
 */
public interface ObterelViewCallback {
  void onDownloadWifiWaiting(String taskId);
  void onTaskEvent(String taskId);
  /**
   * userTriggered tells a pause the user asked for apart from one with another cause.
   */
  void onDownloadPaused(String taskId, boolean userTriggered);
  void onDownloadProgress(String taskId, int percent, long downloadSpeed);
  void onDownloadStarted(String taskId);
  void onDownloadFinished(String taskId, String absolute);
  void onDownloadFailed(String taskId, int errorCode, String errorMessage);
  void onHasRunningTask();
  void onDownloadInfoChanged(String taskId, String source, String channel);
  void onDownloadsDeleted(List<String> taskIds);
  void onNoRunningTask();
  void onLoadFailed();
  void onLoadEmpty();
  void onSectionDataLoaded(RecoverSectionData data);
  void onExtraItemsLoaded(List<BaseItemInfo> data);
  void onLocalItemsLoaded(List<BaseItemInfo> data);
  void onLocalAppsLoaded(List<LocalAppInfo> data);
  void onMostUsedLoaded(int position, int index);
  void onTaskEnd();
  void onGameItemsLoaded(List<BaseItemInfo> categoryItems);
}
