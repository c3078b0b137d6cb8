/*
 * Reconciles DownloadCenter's pre-download work with a keep list given through setKeepList.
 * cleanUnused deletes the files of finished pre-downloads that are not in the list and reports
 * them to the background service. It then cancels running or queued pre-downloads that are not in
 * the list. Kept items that DownloadCenter does not yet track are queued only if storage allows.
 * When every kept item is already tracked, pre-download resumes instead. Both methods are
 * synchronized on the singleton.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.clean;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanManager {

	private List<SoftItem2> keepList = new ArrayList<SoftItem2>();
	private static volatile CleanManager instance;
	private final static String TAG = CleanManager.class.getSimpleName();;
	
	public static CleanManager getInstance() {
		if (instance == null) {
			synchronized (CleanManager.class) {
				if (instance == null) {
					instance = new CleanManager();
				}
			}
		}
		return instance;
	}
	
	private CleanManager() {
		
	}
	
	/**
	 * A null or empty argument leaves the previous keep list unchanged.
	 */
	public synchronized void setKeepList(List<SoftItem2> keepList) {
		if (keepList != null && keepList.size() > 0) {
			this.keepList.clear();
			this.keepList.addAll(keepList);	
		}
	}
	
	public synchronized void clearCache() {
		DownloadCenter.getInstance().pausePreDownload();
	}
	
	public synchronized void cleanUnused() {
		List<SoftItem2> preDownloaded = DownloadCenter.getInstance().getPreDownloadedTasks();
		List<SoftItem2> preDownloading = DownloadCenter.getInstance().getPreDownloadingTasks();
		List<SoftItem2> preDownloadQueue = DownloadCenter.getInstance().getPreDownloadQueue();
		
		// With an empty keep list nothing is deleted or cancelled, and pre-download simply
		// resumes.
		if (keepList.size() > 0) {
			//清除已完成
			preDownloaded.removeAll(keepList);
			if (preDownloaded.size() > 0) {
				for (SoftItem2 item : preDownloaded) {
					File file = new File(DownloadCenter.getInstance().getDownloadDir() + File.separator + item.taskKey);
					if (file.exists()) {
						file.delete();
					}
				}
				
				BackgroundServiceClient.getInstance().sendObterelUsageList(preDownloaded);
			}
			
			preDownloading.removeAll(keepList);
			preDownloadQueue.removeAll(keepList);
			List<String> waitingCancel = new ArrayList<String>();
			if (preDownloading.size() > 0) {
				for (SoftItem2 item : preDownloading) {
					waitingCancel.add(item.taskKey);
				}
			}
			
			if (preDownloadQueue.size() > 0) {
				for (SoftItem2 item : preDownloadQueue) {
					waitingCancel.add(item.taskKey);
				}
			}
			
			if (waitingCancel.size() > 0) {
				DownloadCenter.getInstance().cancelTasks(null, waitingCancel);
			}
			
			// Removes every item found in any of DownloadCenter's four lists, leaving only kept
			// items that still need a new pre-download.
			keepList.removeAll(DownloadCenter.getInstance().getPreDownloadedTasks());
			keepList.removeAll(DownloadCenter.getInstance().getPreDownloadingTasks());
			keepList.removeAll(DownloadCenter.getInstance().getPreDownloadQueue());
			keepList.removeAll(DownloadCenter.getInstance().getNormalTasks());
			if (keepList.size() > 0) {
				StorageInfo.StorageData storageData = new StorageInfo.StorageData();
				StorageInfo.fill(storageData);
				long freeMem = storageData.availableBytes / (1024);
				long needMem = 0;
				for (SoftItem2 item : keepList) {
					needMem += item.totalSize;
				}
				
				// freeMem is the available bytes divided by 1024, and it must exceed the summed
				// totalSize plus 500 * 1024 = 512000. If it does not, nothing is queued and
				// pre-download is not resumed either.
				if (freeMem > needMem + (500 * 1024) ) {
					// 剩余空间足够时才加入预下载
					for (SoftItem2 item : keepList)
						Logger.i(TAG, item.title);
					DownloadCenter.getInstance().addPreDownloadTasks(keepList);
				}

			} else {
				// Reached when every kept item is already tracked, so existing pre-downloads
				// continue.
				DownloadCenter.getInstance().continuePreDownload();
			}
		} else {
			DownloadCenter.getInstance().continuePreDownload();
		}
	}
	
}
