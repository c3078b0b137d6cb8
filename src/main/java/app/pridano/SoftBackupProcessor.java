/*
 * Drives software backup as a single shared instance on top of SoftBackupOperator. A check scans
 * installed apps, asks the server about them and keeps a merged, reordered result; a list backup
 * posts the chosen apps in one request. APK uploads run on a background loop that drains a queue.
 * Each LocalAppInfo's system-app flag serves as a keep-or-cancel mark that the cancel and retry
 * methods flip from other threads. installedSoftwares and backupCheckResult keep the latest scan
 * and check for the getters.
 */
package app.pridano;

import BELNONOR.SoftBackupResponse;
import BELNONOR.SoftCheckItem;
import BELNONOR.SoftCheckResponse;

import android.content.Context;
import android.os.Message;

import executor.BackgroundExecutor;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SoftBackupProcessor implements ISoftBackupProcessor {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile SoftBackupProcessor instance;

	private Context context = null;
	private SoftBackupOperator backupOperator = null;
	private List<LocalAppInfo> installedSoftwares = null;// 所有在机的软件结果
	private List<PridaNoItem> backupCheckResult = null;// 所有在机软件在云端的结果
	private ISoftBackupObserver observer;
	private LocalAppInfo currentApp;
	private final LinkedBlockingQueue<LocalAppInfo> uploadQueue = new LinkedBlockingQueue<LocalAppInfo>();
	private volatile boolean exitRequested;// 利用这个标记来停止线程
	private volatile Runnable uploadLoop;

	private SoftBackupProcessor(Context context, ISoftBackupObserver observer) {
		this.context = context;
		backupOperator = new SoftBackupOperator(context, observer);
		this.observer = observer;
	}

	/**
	 * Only the first call's context and observer are used; later calls return the existing
	 * instance, so use setObsv to switch observers.
	 */
	public static SoftBackupProcessor getInstance(Context context,
			ISoftBackupObserver observer) {
		if (instance == null) {
			synchronized (SoftBackupProcessor.class) {
				if (instance == null) {
					instance = new SoftBackupProcessor(context,
							observer);
				}
			}
		}

		return instance;
	}

	@Override
	public void setObsv(ISoftBackupObserver observer) {
		// Set in both places because the operator reports APK progress itself while the upload
		// loop reports completion.
		backupOperator.setObserver(observer);
		this.observer = observer;
	}

	@Override
	public Message softwareBackupCheck(String checkTag) {
		installedSoftwares = backupOperator.getInstalledSoftwares(context);
		BackupResult result = backupOperator.checkSoftware(installedSoftwares, checkTag);
		Message msg = Message.obtain();
		msg.what = result.resultCode;
		if (result.resultCode == 8193) {
			SoftCheckResponse checkResp = (SoftCheckResponse) result.response;
			// what holds the transport result and arg1 the server's own code; obj is set only if
			// the merge succeeds, otherwise backupCheckResult keeps its previous value.
			msg.arg1 = checkResp.resultCode;
			List<PridaNoItem> originCheckResult = mergeCheckResults(installedSoftwares, checkResp.items);
			if (originCheckResult != null) {
				// Example: offsets [1, 0, 1, 2] for apps A, B, C, D give the order B, D, A, C;
				// order within each group is kept.
				backupCheckResult = new ArrayList<PridaNoItem>(originCheckResult.size());
				// offset不为1的排在前面，为1的排在后面
				for (PridaNoItem item : originCheckResult) {
					if (item.offset != 1) {
						backupCheckResult.add(item);
					}
				}
				for (PridaNoItem item : originCheckResult) {
					if (item.offset == 1) {
						backupCheckResult.add(item);
					}
				}
				msg.obj = backupCheckResult;
			}
		}
		return msg;
	}

	private List<PridaNoItem> mergeCheckResults(
			List<LocalAppInfo> installedSoftwares,
			List<SoftCheckItem> checkResp) {
		// Items are paired by position, so the server list must match the scan in length and
		// order; a length mismatch returns null.
		if (installedSoftwares == null || checkResp == null
				|| installedSoftwares.size() != checkResp.size()) {
			return null;
		}
		List<PridaNoItem> resultItems = new ArrayList<PridaNoItem>();
		for (int i = 0; i < checkResp.size(); i++) {
			SoftCheckItem item = checkResp.get(i);
			PridaNoItem recoverItem = new PridaNoItem();
			recoverItem.appInfo = installedSoftwares.get(i);
			recoverItem.size = item.size;
			recoverItem.offset = item.offset;
			recoverItem.fileName = item.fileName;
			// Also overwrites the title on the LocalAppInfo shared with installedSoftwares.
			recoverItem.appInfo.title = item.fileName;
			resultItems.add(recoverItem);
		}
		return resultItems;
	}

	@Override
	public long getTotalUploadSize() {
		return backupOperator.getTotalUploadSize();
	}

	@Override
	public void clearTotalUploadSize() {
		backupOperator.setTotalUploadSize(0);
	}

	@Override
	public List<LocalAppInfo> getAllInstalledSoftwares() {
		return installedSoftwares;
	}

	@Override
	public List<PridaNoItem> getSoftwareBackupCheckResult() {
		return backupCheckResult;
	}

	@Override
	public List<LocalAppInfo> queryAllInstalledSoftwares() {
		installedSoftwares = backupOperator.getInstalledSoftwares(context);
		return installedSoftwares;
	}

	@Override
	public boolean softCloundBackup(ArrayList<LocalAppInfo> upLoadList) {
		BackupResult result = backupOperator.backupSoftware(upLoadList);
		boolean backupResult = false;
		// True only if the reply decoded (8193) and the server's own result code is 0.
		if (result.resultCode == 8193) {
			SoftBackupResponse bResp = (SoftBackupResponse) result.response;
			if (bResp.resultCode == 0) {
				backupResult = true;
			}
		}
		return backupResult;
	}

	@Override
	public boolean softUploadBackup(ArrayList<LocalAppInfo> upLoadList) {
		// Apps from an earlier call that were not yet taken are dropped here.
		uploadQueue.clear();
		for (LocalAppInfo info : upLoadList) {
			// The system-app flag marks the app as still wanted; cancelApkBackup and
			// cancelAllBackup clear it.
			info.setSystemApp(true);
			uploadQueue.add(info);
		}
		exitRequested = false;
		// A later call replaces the loop, so an earlier one ends after its current app.
		uploadLoop = new Runnable() {
			@Override
			public void run() {
				while (!exitRequested && uploadLoop == this) {
					currentApp = takeNextApp();
					// queue就是空的
					if (currentApp == null) {
						// While the queue stays empty this fires every half second until exit is
						// requested or the loop is replaced.
						if (observer != null) {
							observer.softBackupTaskAllFinish();
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							FileLog.logException("SoftBackupProcessor", e);
						}
					} else if (currentApp.isSystemApp()) {
						backupOperator.backupApk(currentApp);
					} else {// 用户已经取消备份该apk
						currentApp = null;
					}
				}
			}
		};
		BackgroundExecutor.getInstance().execute(uploadLoop);
		return true;
	}

	private LocalAppInfo takeNextApp() {
		return uploadQueue.poll();
	}

	@Override
	public void cancelApkBackup(String packageName) {
		// Read once into a local because the upload thread may replace currentApp at any moment.
		LocalAppInfo app = currentApp;
		// Queued apps are searched only when the current app does not match; every queued entry
		// with that package is marked.
		if (app != null && app.getPackageName().equals(packageName)) {
			app.setSystemApp(false);
		} else {
			for (LocalAppInfo info : uploadQueue) {
				if (info.getPackageName().equals(packageName)) {
					info.setSystemApp(false);
				}
			}
		}
	}

	@Override
	public void softUploadBackupExit() {
		// The loop checks this only between apps, so an upload in progress finishes first.
		exitRequested = true;
	}

	@Override
	public void cancelAllBackup() {
		// 批量取消情况下，当前的apk与cancelApkBackup一样处理
		uploadQueue.clear();
		LocalAppInfo app = currentApp;
		if (app != null) {
			app.setSystemApp(false);
		}
	}

	@Override
	public void retryApkBackup(LocalAppInfo downLoadApp) {
		// Re-marks the app before queuing it, so a cancelled entry is uploaded again by a running
		// loop.
		downLoadApp.setSystemApp(true);
		uploadQueue.add(downLoadApp);
	}

}
