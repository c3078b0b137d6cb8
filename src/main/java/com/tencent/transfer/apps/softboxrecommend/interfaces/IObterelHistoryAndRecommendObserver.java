/*
 * Callback contract for download state of recommended software, keyed by package name. It covers
 * per-item begin, progress, finish, failure, pause and install results, plus list-wide add, delete
 * and start/stop animation signals. ObterelHistoryAndRecommendLogic relays DownloadCenter events
 * into these calls.
 */
package com.tencent.transfer.apps.softboxrecommend.interfaces;

import java.util.List;

public interface IObterelHistoryAndRecommendObserver {

	void notifyItemDelete(List softItemList);

	void notifyStartDownloadAnimation();
	
	void notifyStopDownloadAnimation();
	
	void notifyItemBegin(String softPkgName);

	void notifyItemProgress(String softPkgName, int progressPercent, long progress);

	void notifyItemFinish(String softPkgName, String strDownloadPath);

	void notifyItemFail(String softPkgName, int errorCode, String erroeDes);

	void notifyItemPause(String softPkgName);

	void notifyDownloadAdd();

	void notifyDownloadInstallSuccess(String softPkgName);

	void notifyRootInstalling(String softPkgName);

	void notifyRootInstallFailed(String softPkgName);

}
