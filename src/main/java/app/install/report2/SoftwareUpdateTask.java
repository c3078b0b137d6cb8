/*
 * Drives an app-update APK download through DownloadCenter as a service task and mirrors it in one
 * status-bar notification with id 8213. execute marks the task as downloading, posts the start
 * notice and queues the item at high priority. Listener callbacks keep only events whose id equals
 * downloadItem.apkMd5 and pass progress, success and failure to DownloadHandler as messages. The
 * handler calls updateProgress or onDownloadFinished, which broadcasts an install intent carrying
 * the APK path on success or shows a failed notice otherwise. onStop pauses the item and swaps in
 * a continue action. The builder and the progress, pause and cancel flags are static, so every
 * instance shares them.
 */
package app.install.report2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.receiver.IntentPackageHelper;
import com.tencent.belnonor.service.background.obj.SoftwareUpdateArgs;
import com.tencent.belnonor.ui.components.AppUpdateNotifier;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.report2.SoftUseUploadController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SoftwareUpdateTask extends ServiceTask {

	private final static String logTag = "g";
	private final Handler handler;
	private NotificationManager notificationManager = null;
	/**
	 * Last percentage forwarded to the handler. It is static, so all instances share it, and
	 * startDownload and onDownloadFinished reset it to 0.
	 */
	private static int lastProgress;
	private long downLoadSize = 0;
	private String version = null;
	private String buildNo = null;
	private String url = null;
	private String versionIntString = null;
	/**
	 * Set by showFailedNotification and cleared when a download starts. While it is set, progress
	 * updates and further failed notices are skipped.
	 */
	private static boolean canceled;
	/**
	 * Set when the pause notice is posted and cleared by startDownload, so late progress messages
	 * cannot overwrite the pause notice.
	 */
	private static boolean paused;
	/**
	 * Created by the first constructor and reused by every later instance. Each notice method
	 * changes this one builder and reposts id 8213, so settings left by an earlier notice stay
	 * unless overwritten.
	 */
	private static NotificationCompat.Builder notificationBuilder;
	private long taskId;
	private DownloadCenter downloadCenter;
	private boolean autoDownload = false;
	private boolean notifyEnabled = true;
	private boolean notifyOnFinish = true;

	/**
	 * Returned by shouldRun; true from execute until this item reports a pause, an error or
	 * completion.
	 */
	private boolean downloading;

	/**
	 * DownloadCenter reports on every item, so each callback that acts first compares the id with
	 * downloadItem.apkMd5. Notification work is passed to the handler as a message instead of
	 * being done here.
	 */
	private final DownloadCallback downloadListener = new DownloadCallback() {

		@Override
		public void onRecordUpdated(String id, String file, String path) {

		}

		@Override
		public void onRemoved(String id) {
			FileLog.logInfo(logTag, "downloadInstallSuccess() fileName = " + id);
		}

		@Override
		public void onDownloadsChanged() {

		}

		@Override
		public void onItemsLoaded(List<DownloadItem> list) {
			FileLog.logInfo(logTag, "downloadAdd()");
		}

		@Override
		public void onProgress(String id, int progress, long speed) {
			FileLog.logInfo(logTag, "downloadProgress() progress = " + progress);
			if (!notifyEnabled) {
				return;
			}
			if (!downloadItem.apkMd5.equals(id)) {
				return;
			}
			// Forwards only a rising value up to 100. Example: with lastProgress 40, a report of
			// 40 or 35 is dropped, while 41 is sent and stored; after a reset to 0, any value from
			// 1 to 100 passes.
			if (lastProgress != progress && progress <= 100 && progress >= lastProgress) {
				lastProgress = progress;
				Message message = handler.obtainMessage();
				message.what = EVENT_UPDATE_PROGRESS;
				message.obj = progress;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onPackagesChecked(List<String> list) {

			FileLog.logInfo(logTag, "downloadDelete()");
		}

		@Override
		public void onPausedChanged(String id, boolean isPause) {
			FileLog.logInfo(logTag, "downloadFail()");
			if (!notifyEnabled) {
				return;
			}
			if (!downloadItem.apkMd5.equals(id)) {
				return;
			}
			downloading = false;
		}

		@Override
		public void onDownloadStarted(String id) {
			FileLog.logInfo(logTag, "downloadBegin()");
		}

		@Override
		public void onCancelled(String list) {

		}

		@Override
		public void onRefresh() {
			FileLog.logInfo(logTag, "downloadStart()");
		}

		@Override
		public void onError(String id, int i, String s) {
			FileLog.logInfo(logTag, "downloadFail()");
			// With notifications off, this method and onPausedChanged return before clearing
			// downloading, and no failure is reported; only onInstalled ends the task regardless
			// of notifyEnabled.
			if (!notifyEnabled) {
				return;
			}
			if (!downloadItem.apkMd5.equals(id)) {
				return;
			}
			downloading = false;
			// A failure is routed to onDownloadFinished(false), not to showFailedNotification.
			handler.sendEmptyMessage(EVENT_MSG_FILE_DOWNLOAD_FAIL);
		}

		@Override
		public void onInstalled(String id, String path) {
			if (!downloadItem.apkMd5.equals(id)) {
				return;
			}
			FileLog.logInfo(logTag, "downloadSuccess() ");
			Message message = handler.obtainMessage();
			message.what = EVENT_MSG_FILE_DOWNLOAD_SUCCESS;
			downloading = false;
			handler.sendMessage(message);
		}
	};
	private DownloadItem downloadItem;

	@Override
	public boolean shouldRun() {
		return downloading;
	}

	/**
	 * Copies the args into the fields and builds the DownloadItem. Its apkMd5, "belnonor_" +
	 * versionName + ".apk" (belnonor_5.1.apk for versionName 5.1), is both the id matched in
	 * callbacks and the file name of the downloaded APK.
	 */
	public SoftwareUpdateTask(SoftwareUpdateArgs args) {
		super();
		FileLog.logInfo(logTag, "SoftwareUpdateTask()");
		// A Handler made with no Looper argument binds to the constructing thread's Looper, so
		// message handling runs on that thread.
		this.handler = new DownloadHandler(this);
		this.downLoadSize = args.fileSize;
		version = args.downloadUrl;
		buildNo = args.versionName;
		url = args.packageName;
		versionIntString = args.filePath;
		taskId = args.timestamp;
		FileLog.logInfo(logTag, "mTaskId = " + taskId);
		downloadItem = new DownloadItem();
		downloadItem.iconUrl = args.packageName;
		downloadItem.fileSize = args.fileSize;
		downloadItem.apkMd5 = "belnonor_" + args.versionName + ".apk";
		downloadItem.position = 2;
		downloadItem.visible = true;
		downloadItem.autoInstall = false;
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(AppContext.context, "CHANEL_IMPORTANCE");
			//只在弹出时打扰一次
			notificationBuilder.setOnlyAlertOnce(true);
		}
		notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setAutoDownload(boolean auto) {
		autoDownload = auto;
	}

	public void setNotifyEnabled(boolean enabled) {
		notifyEnabled = enabled;
	}

	public void setNotifyOnFinish(boolean enabled) {
		notifyOnFinish = enabled;
	}

	/**
	 * Two tasks are equal when their url fields, which hold args.packageName, are equal; other
	 * fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		FileLog.logInfo(logTag, "equals");
		if (!(obj instanceof SoftwareUpdateTask)) {
			return false;
		}
		SoftwareUpdateTask task = (SoftwareUpdateTask) obj;
		return url.equals(task.url);
	}

	/**
	 * Adds this task's fields under fixed keys, marks the intent as coming from the update
	 * notification and limits it to this app's package. Returns the same intent so calls can be
	 * chained.
	 */
	private Intent attachTaskExtras(Intent intent) {
		intent.putExtra("buildNo", buildNo);
		intent.putExtra("url", url);
		intent.putExtra("downLoadSize", downLoadSize);
		intent.putExtra("version", version);
		intent.putExtra("versionIntString", versionIntString);
		intent.putExtra("fromUpdateNotification", true);
		intent.putExtra("taskId", taskId);
		intent.setPackage(AppContext.context.getPackageName());
		return intent;
	}

	/**
	 * Pauses the item only if startDownload has already set downloadCenter. The notice part,
	 * including setting paused, runs only when notifications are enabled.
	 */
	private void showPauseNotification() {
		FileLog.logInfo(logTag, "pauseAction()");
		if (downloadCenter != null) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(downloadItem.apkMd5);
			downloadCenter.pauseTasks(downloadListener, list);
		}
		if (!notifyEnabled) {
			return;
		}
		if (notificationManager == null) {
			try {
				notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		paused = true;
		// Cancelling before the repost makes it a new notification, so the shared builder's
		// only-alert-once setting does not silence it.
		notificationManager.cancel(8213);
		// FLAG_UPDATE_CURRENT puts this task's extras into a matching PendingIntent that already exists.
		notificationBuilder
				.setContentIntent(
						PendingIntent.getBroadcast(AppContext.context, 0,
								attachTaskExtras(IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.continue"))),
								PendingIntent.FLAG_UPDATE_CURRENT)).setDeleteIntent(
										PendingIntent
												.getBroadcast(AppContext.context, 0,
														IntentPackageHelper.setOwnPackage(new Intent(
																"com.tencent.belnonor.notification.clear")), 0))
				.setContentTitle(AppContext.context.getString(R.string.str_click_to_continue_download))
				.setTicker(AppContext.context.getString(R.string.str_topbar_pause_download));

		try {
			notificationManager.notify(8213, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clicking the notice sends the pause broadcast with this task's extras, and dismissing it
	 * sends clear. The notice is posted only when notifications are enabled, but the download
	 * starts either way.
	 */
	private void showDownloadNotification() {
		FileLog.logInfo(logTag, "downloadAction()");
		notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap largeIcon = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
		PendingIntent Intent = PendingIntent.getBroadcast(AppContext.context, 0,
				attachTaskExtras(IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.pause"))), PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.context, 0,
				IntentPackageHelper.setOwnPackage(IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear"))), 0);
		notificationBuilder.setContentIntent(Intent).setDeleteIntent(pendingIntent)
				.setContentTitle(AppContext.context.getString(R.string.str_topbar_begin_downloading))
				.setContentText(AppContext.context.getString(R.string.str_update_download))
				.setSmallIcon(R.drawable.icon_notification_common).setLargeIcon(largeIcon)
				.setTicker(AppContext.context.getString(R.string.str_topbar_begin_downloading));
		if (notifyEnabled) {
			try {
				notificationManager.notify(8213, notificationBuilder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		canceled = false;
		startDownload();
	}

	@Override
	public void execute() {
		// Set before the notice and download start, so shouldRun is already true when callbacks
		// begin.
		downloading = true;
		showDownloadNotification();
	}

	@Override
	public void onStop() {
		FileLog.logInfo(logTag, "stop()");
		showPauseNotification();
		// Pauses the item first, then notifies through the inherited callback.
		notifyCallback();
	}

	public void onPrepare() {
		showPauseNotification();
	}

	/**
	 * Resets the shared flags so progress counts again from 0 and registers the listener only the
	 * first time this instance starts. It then stores the item and adds it at high priority.
	 * Storage errors from either call are logged and swallowed, and downloading stays true.
	 */
	private void startDownload() {
		FileLog.logInfo(logTag, "downLoad()");
		canceled = false;
		lastProgress = 0;
		paused = false;
		AppUpdateNotifier.downloadingFlag.set(true); //标识下载

		if (downloadCenter == null) {
			downloadCenter = DownloadCenter.getInstance();
			downloadCenter.addListener(downloadListener);
		}

		ArrayList<DownloadItem> datas = new ArrayList<DownloadItem>();
		datas.add(downloadItem);
		try {
			downloadCenter.persistItems(datas);
		} catch (StorageUnavailableException e) {
			FileLog.logInfo(logTag, "downLoad() " + e.toString());
			e.printStackTrace();
		} catch (InsufficientSpaceException e) {
			FileLog.logInfo(logTag, "downLoad() " + e.toString());
			e.printStackTrace();
		}
		try {
			downloadCenter.addHighPriorityTasks(datas);
		} catch (StorageUnavailableException e) {
			e.printStackTrace();
		} catch (InsufficientSpaceException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the handler for both outcomes. The listener is removed here, so no later callback
	 * reaches this instance.
	 */
	private void onDownloadFinished(boolean isSucc) {
		FileLog.logInfo(logTag, "downLoadFinish() isSucc = " + isSucc);
		// The global flag and progress are cleared even when notifyOnFinish suppresses the notice
		// after this.
		AppUpdateNotifier.downloadingFlag.set(false);
		lastProgress = 0;
		if (autoDownload) {
			// Counted on both success and failure, only for automatic downloads.
			SoftUseUploadController.reportCount(30740, false);
		}
		if (downloadCenter != null) {
			FileLog.logInfo(logTag, "mDownloadCenter != null");
			downloadCenter.removeListener(downloadListener);
		}
		if (!notifyOnFinish) {
			return;
		}
		if (isSucc) {
			FileLog.logInfo(logTag, "RESULT_SUCCESS");
			Intent i = IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.install"));
			// The path joins the download directory and apkMd5; for example, directory dl plus
			// belnonor_5.1.apk gives dl/belnonor_5.1.apk with a "/" separator.
			i.putExtra("update_apkpath",
					DownloadCenter.getInstance().getDownloadDir() + File.separator + downloadItem.apkMd5);
			i.putExtra("is_auto_download", autoDownload);
			i.putExtra("taskId", taskId);
			// On success this method posts no notification itself; it sends only the install
			// broadcast.
			AppContext.context.getApplicationContext().sendBroadcast(i);
		} else {
			FileLog.logInfo(logTag, "RESULT OTHER");
			// Both clicking and dismissing send clear, and setProgress(0, 0, false) removes the
			// bar left by updateProgress.
			notificationBuilder.setContentTitle(AppContext.context.getString(R.string.str_topbar_download_failed))
					.setContentText("").setTicker(AppContext.context.getString(R.string.str_topbar_download_failed))
					.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0,
							IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
					.setDeleteIntent(PendingIntent.getBroadcast(AppContext.context, 0,
							IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
					.setProgress(0, 0, false);
			try {
				notificationManager.notify(8213, notificationBuilder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void updateProgress(int progress) {
		if (canceled || paused) {
			return;
		}
		FileLog.logInfo(logTag, "current progress:" + progress);

		// The fixed maximum of 100 matches the 0 to 100 range that onProgress enforces, and the
		// title shows the percentage through the format string.
		notificationBuilder.setProgress(100, progress, false)
				.setContentTitle(AppContext.context.getString(R.string.str_update_down_percent, progress)).setContentText("");
		try {
			notificationManager.notify(8213, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from the handler for EVENT_MSG_FILE_DOWNLOAD_CANCEL. Because it sets canceled, repeat
	 * calls do nothing until the next startDownload.
	 */
	private void showFailedNotification() {
		if (canceled) {
			return;
		}
		paused = false;
		lastProgress = 0;
		canceled = true;
		notificationManager.cancel(8213);
		notificationBuilder.setContentTitle(AppContext.context.getString(R.string.str_topbar_download_failed)).setContentText("")
				.setTicker(AppContext.context.getString(R.string.str_topbar_download_failed))
				.setContentIntent(PendingIntent.getBroadcast(AppContext.context, 0,
						IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
				.setDeleteIntent(PendingIntent.getBroadcast(AppContext.context, 0,
						IntentPackageHelper.setOwnPackage(new Intent("com.tencent.belnonor.notification.clear")), 0))
				.setProgress(0, 0, false);
		try {
			notificationManager.notify(8213, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Message.what values passed from the listener and the task to DownloadHandler.
	 */
	private final static int EVENT_UPDATE_PROGRESS = 1;
	private final static int EVENT_MSG_FILE_DOWNLOAD_SUCCESS = 2;
	private final static int EVENT_MSG_FILE_DOWNLOAD_CANCEL = 3;
	private final static int EVENT_MSG_FILE_DOWNLOAD_FAIL = 4;
	private final static int EVENT_MSG_FILE_DOWNLOAD_PREPARE = 5;

	/**
	 * Holds the task weakly so queued messages do not keep it alive; once the task has been
	 * collected, its messages are dropped.
	 */
	private final static class DownloadHandler extends Handler {
		private WeakReference<SoftwareUpdateTask> taskRef;

		DownloadHandler(SoftwareUpdateTask task) {
			taskRef = new WeakReference<SoftwareUpdateTask>(task);
		}

		@Override
		public void handleMessage(Message msg) {
			SoftwareUpdateTask task = taskRef.get();
			if (task == null) {
				return;
			}
			switch (msg.what) {
			case EVENT_UPDATE_PROGRESS:
				// obj is the boxed int set in onProgress.
				task.updateProgress((Integer) msg.obj);
				break;
			case EVENT_MSG_FILE_DOWNLOAD_SUCCESS:
				task.onDownloadFinished(true);
				break;
			case EVENT_MSG_FILE_DOWNLOAD_CANCEL:
				task.showFailedNotification();
				break;
			case EVENT_MSG_FILE_DOWNLOAD_FAIL:
				task.onDownloadFinished(false);
				break;
			case EVENT_MSG_FILE_DOWNLOAD_PREPARE:
				task.onPrepare();
				break;
			default:
				break;
			}
		}
	};

}
