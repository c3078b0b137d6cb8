/*
 * Callbacks for one package's download and install progress, keyed by package name;
 * UpdatePresenter forwards download-center events to these methods.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.listener;

public interface UpdateDownloadListener {
	
	public void onProgress(String packageName, int progress);
	
	public void onProgressDetail(String packageName, int errorCode,String errorMessage);
	
	public void onPackageChanged(String packageName, String filePath);
	
	public void onWaiting(String packageName);
	
	public void onDownloadFinished(String packageName);
	
	public void onInstalling(String packageName);
	
	public void onInstallSuccess(String packageName);
	
}
