/*
 * Connects the shared DownloadCenter to one UpdateDownloadListener. Building a presenter registers
 * it as a DownloadCenter listener and sets the concurrency limit to 2, and unregisterListener
 * removes that registration; until it is called, the center keeps calling this instance.
 * submitTasks and watchPackages pass work to the center, and events coming back are mapped onto
 * the listener under other names, for example onPause becomes onWaiting and onDelete becomes
 * onInstallSuccess. Several list and lifecycle events are ignored.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.presenter;

import android.content.Context;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.DownloadListener2;
import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.apps.obterel.download.exception.InstallException;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.belnonor.apps.obterel.functionmodule.update.listener.UpdateDownloadListener;
import com.tencent.belnonor.apps.obterel.store.SoftConfigStore;

import java.util.List;

public class UpdatePresenter implements DownloadListener2 {

	private Context context;

	private SoftConfigStore requester;

	/**
	 * Read only by requestPending, which does nothing while this is null.
	 */
	private List<String> pendingNames;
	
	/**
	 * Every forwarding callback dereferences this without a null check, so it must be non-null.
	 */
	private UpdateDownloadListener listener;
	
	public UpdatePresenter(Context context,UpdateDownloadListener listener) {
		this.context = context;
		requester = new SoftConfigStore();
		this.listener = listener;
		DownloadCenter.getInstance().addListener(this);
		// The limit of 2 is set on the shared instance each time a presenter is constructed.
		DownloadCenter.getInstance().setMaxConcurrent(2);
	}
	
	/**
	 * 注销监听器
	 */
	public void unregisterListener(){
		DownloadCenter.getInstance().removeListener(UpdatePresenter.this);
	}

	public void requestPending() {
		if (pendingNames != null) {
			requester.saveIgnoreIndex(pendingNames);
		}
	}

	/**
	 * 
	 * @Description 向下载中心添加列表信息
	 */
	public void submitTasks(List<SoftItem2> items)
			throws DownloadException, InstallException {

		// Null or empty lists are skipped without touching the download center. Download and
		// install failures are rethrown as new exceptions of the same type, and any other
		// exception is printed and swallowed.
		if (items != null && items.size() != 0) {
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
	}

	public void watchPackages(List<String> packageNames) {
		// Hands the package names to DownloadCenter.pauseTasks together with this presenter.
		DownloadCenter.getInstance().pauseTasks(UpdatePresenter.this,
				packageNames);
	}

	@Override
	public void onRetry(String packageName) {
	}

	@Override
	public void onCancelList(List<String> cancelIds) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause(String packageName) {
		// A paused package is reported to the listener as waiting.
		listener.onWaiting(packageName);
	}

	@Override
	public void onCancelAll() {
	}

	@Override
	public void onInstall(String packageName) {
		listener.onInstalling(packageName);
	}

	@Override
	public void onDelete(String packageName) {
		// A delete event is reported to the listener as an install success.
		listener.onInstallSuccess(packageName);
	}

	@Override
	public void onListUpdate(List<SoftItem2> poList) {
	}

	@Override
	public void onProgress(String packageName, int progress) {
		listener.onProgress(packageName, progress);
	}

	@Override
	public void onComplete(String packageName, String packagePath) {
		// The completed file's path is delivered through onPackageChanged.
		listener.onPackageChanged(packageName, packagePath);
	}

	@Override
	public void onError(String packageName, int errorCode, String errorMessage) {
		listener.onProgressDetail(packageName, errorCode, errorMessage);
	}

	@Override
	public void onCancel(String packageName) {
		// A cancel event is reported to the listener as onDownloadFinished.
		listener.onDownloadFinished(packageName);
	}
}
