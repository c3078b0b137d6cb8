/*
 * Relays download progress and completion from the HttpDownloader listener to an optional
 * ProgressCallback, and lets callers pause or cancel the downloader held in the field.
 */
package com.tencent.qqpim.ui.util;

import android.os.Bundle;

import com.tencent.qqpim.sdk.net.http.HttpBase;
import com.tencent.qqpim.sdk.net.http.HttpDownloader;

public class UpdateDownloadListener implements HttpBase.DownloadProgressListener{

	private ProgressCallback listener;
	private HttpDownloader downloader;
	private boolean downloadEnabled;

	public interface ProgressCallback {
		void onProgress(long progress);
		void onFinished();
	}
	
	
	@Override
	public void onDownloadProgress(Bundle arg) {
		if (arg != null) {
			long totalBytesToDownload = arg.getLong("key_donwload_file_size");
			long currentBytesDownloaded = arg.getLong("key_donwload_progress");
			// The value passed on is the downloaded byte count read from the bundle, not a
			// percentage.
			long percent = currentBytesDownloaded;
			if (this.listener != null) {
				this.listener.onProgress(percent);
			}
		}
	}

	@Override
	public void onDownloadFinished(Bundle arg) {
		if (this.listener != null) {
			this.listener.onFinished();
		}
	}

	public void setAutoDownload(boolean enabled){
		downloadEnabled = enabled;
		if(downloader != null){
			downloader.cancel();
		}
	}
	
	public void setDownloadPaused(boolean paused){
		if(downloader != null){
			downloader.setPaused(paused);
		}
	}

	/**
	 * setAutoDownload cancels any current downloader before the pause flag is cleared; with no
	 * downloader set, only the flag changes.
	 */
	public void startDownload() {
		setAutoDownload(true);
		setDownloadPaused(false);
	}

}
