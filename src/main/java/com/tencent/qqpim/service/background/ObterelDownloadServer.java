/*
 * Tracks per-task progress in progressMap and runs BranoZaController.report() whenever a finish,
 * failure, pause or cancel leaves that map empty. Status updates arrive on the AIDL callback and
 * are rebuilt into a DownloadStatus. They go out as SoftItem2 messages: 100 for start, 101 for
 * progress, 102 for finish and 103 for fail. When the service reports that all downloads are done,
 * the map is cleared and the server asks to be stopped. connectionState moves to CONNECTING at
 * construction, to CONNECTED after the connect callback, and to UNCONNECT on disconnect.
 */
package com.tencent.qqpim.service.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.belnonor.apps.obterel.branoza.BranoZaController;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.service.background.aidl.IDownloadService;
import com.tencent.qqpim.service.background.aidl.IDownloadServiceCallback;
import com.tencent.qqpim.service.background.aidl.LDownloadInfoParcelable;
import com.tencent.qqpim.service.background.aidl.LDownloadMsgParcelable;
import com.tencent.qqpim.service.background.service.BelnoNorDownloadService;
import com.tencent.wscl.wsdownloader.download.DownloadItem;
import com.tencent.wscl.wsdownloader.download.DownloadStatus;
import com.tencent.wscl.wsdownloader.download.DownloadStatusListener;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Forwards download commands to BelnoNorDownloadService over AIDL and turns its status callbacks into
 * task messages. Commands sent before the bind completes are queued and replayed on connect.
 */
public class ObterelDownloadServer extends BaseBackServer {
	/**
	 * Last reported whole percentage per task key; entries are added only by progress statuses and
	 * are removed on finish, failure, pause, cancel or all-finished.
	 */
	private ConcurrentHashMap<String, Integer> progressMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Null until onServiceConnected and again after a disconnect; dispatchToService does nothing
	 * while it is null.
	 */
	private IDownloadService aidlService;

	/**
	 * Holds copies of 8201 commands received before the connection is up; flushPendingMessages
	 * drains it in arrival order and a disconnect discards it.
	 */
	private volatile LinkedBlockingQueue<Message> pendingMessages = new LinkedBlockingQueue<Message>();

	/**
	 * UNCONNECT and CONNECTING both queue commands; only CONNECTED dispatches them directly.
	 */
	private ConnectionState connectionState = ConnectionState.UNCONNECT;

	private enum ConnectionState {
		UNCONNECT, CONNECTING, CONNECTED;
		
		public static ConnectionState[] copyValues() {
			return (ConnectionState[])values().clone();
		}
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.i("DownloadServer", "onServiceDisconnected");
			connectionState = ConnectionState.UNCONNECT;
			// Queued commands are dropped, since there is no service left to receive them.
			pendingMessages.clear();
			aidlService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.i("DownloadServer", "onServiceConnected");
			aidlService = IDownloadService.DownloadServiceStub.asInterface(service);
			try {
				// Registers for status pushes against the current download directory; a
				// RemoteException is only logged and the queued commands are still flushed.
				aidlService.registerListener(DownloadCenter.getInstance().getDownloadDir(), downloadMsgCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// aidlService is already set at this point, so each flushed command reaches the
			// service.
			flushPendingMessages();
			connectionState = ConnectionState.CONNECTED;
		}
	};

	/**
	 * Receives status pushes from the service and sends them to handleDownloadStatus after
	 * converting the parcel.
	 */
	private IDownloadServiceCallback downloadMsgCallback = new IDownloadServiceCallback.Stub() {
		@Override
		public void onMessage(LDownloadMsgParcelable msg) throws RemoteException {
			if (msg != null) {
				handleDownloadStatus(toDownloadInfo(msg));
			}
		}

	};

	/**
	 * Binding starts as soon as the server is constructed, so commands that arrive before
	 * onServiceConnected wait in pendingMessages.
	 */
	public ObterelDownloadServer() {
		connectionState = ConnectionState.UNCONNECT;
		bindService();
	}

	private void bindService() {
		connectionState = ConnectionState.CONNECTING;
		// BIND_AUTO_CREATE creates the service if needed, and startService keeps it started
		// independently of this binding.
		Intent intent = new Intent(ContextHolder.context, BelnoNorDownloadService.class);
		ContextHolder.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		ContextHolder.context.startService(intent);
	}

	/**
	 * poll returns null on an empty queue, which ends the loop; each queued command is dispatched
	 * with the arg1 and obj it arrived with.
	 */
	private void flushPendingMessages() {
		Message msg;
		while ((msg = pendingMessages.poll()) != null) {
			dispatchToService(msg);
		}
	}

	/**
	 * Local status source that feeds the same handler as the AIDL callback.
	 */
	DownloadStatusListener downloadListener = new DownloadStatusListener() {

		@Override
		public void onStatus(DownloadStatus downloadStatus) {
			handleDownloadStatus(downloadStatus);
		}

	};

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			// download command; queued until the service is connected
			case 8201 :
				switch (connectionState) {
					case UNCONNECT : {
						// Only arg1, arg2 and obj are copied because dispatchToService reads
						// nothing else: arg1 selects the command and obj carries its data.
						Message m = new Message();
						m.arg1 = msg.arg1;
						m.arg2 = msg.arg2;
						m.obj = msg.obj;
						pendingMessages.add(m);
						break;
					}
					case CONNECTING : {
						Message m = new Message();
						m.arg1 = msg.arg1;
						m.arg2 = msg.arg2;
						m.obj = msg.obj;
						pendingMessages.add(m);
						break;
					}
					case CONNECTED : {
						dispatchToService(msg);
						break;
					}
				}
				break;
		}
	}

	/**
	 * Maps a DownloadItem to the AIDL parcel: appName becomes the file name, downloadUrl the URL,
	 * and extra the save path.
	 */
	private LDownloadInfoParcelable toParcelable(DownloadItem downloadInfo) {
		LDownloadInfoParcelable info = new LDownloadInfoParcelable();
		info.setFileName(downloadInfo.appName);
		info.setUrl(downloadInfo.downloadUrl);
		info.setSavePath(downloadInfo.extra);
		return info;
	}

	/**
	 * arg1 picks the command: 0 sets the download directory from a String obj, 1 adds a List of
	 * DownloadItem, 2 pauses and 3 cancels a List of task ids; other values are ignored.
	 */
	private void dispatchToService(Message msg) {
		if (aidlService != null) {
			switch (msg.arg1) {
				case 0 : {
					try {
						aidlService.setDownloadDir((String) msg.obj);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				}
				case 1 : {
					// Each DownloadItem is converted into a parcel so the whole batch goes to the
					// service in one addDownloadTasks call.
					List<DownloadItem> items = (List<DownloadItem>) msg.obj;
					List<LDownloadInfoParcelable> toCenter = new ArrayList<LDownloadInfoParcelable>();
					for (DownloadItem item : items) {
						LDownloadInfoParcelable p = toParcelable(item);
						toCenter.add(p);
					}
					try {
						aidlService.addDownloadTasks(DownloadCenter.getInstance().getDownloadDir(), toCenter);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				}
				case 2 : {
					List<String> ids = (List<String>) msg.obj;
					// A null or empty id list skips both the remote call and the bookkeeping.
					if (ids != null && ids.size() > 0) {
						try {
							aidlService.pauseTasks(DownloadCenter.getInstance().getDownloadDir(), ids);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// The ids leave progressMap and their BranoZa records are closed even when
						// the remote call threw, because the exception is only logged.
						for (String id : ids) {
							progressMap.remove(id);
							BranoZaController.getInstance().finishRecord(id);
						}
						// Example: with tasks a and b in progressMap, pausing [a] leaves b, so no
						// report is sent; pausing [b] later empties the map and report() runs.
						if (progressMap.size() == 0) {
							BranoZaController.getInstance().report();
						}
					}
					break;
				}
				case 3 : {
					List<String> ids = (List<String>) msg.obj;
					if (ids != null && ids.size() > 0) {
						try {
							aidlService.cancelTasks(DownloadCenter.getInstance().getDownloadDir(), ids);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						for (String id : ids) {
							progressMap.remove(id);
							BranoZaController.getInstance().finishRecord(id);
						}
						if (progressMap.size() == 0) {
							BranoZaController.getInstance().report();
						}
					}
					break;
				}
			}
		}

	}

	/**
	 * Copies the parcel field by field into a DownloadStatus, so both status sources share one
	 * handler.
	 */
	private DownloadStatus toDownloadInfo(LDownloadMsgParcelable msg) {
		DownloadStatus downloadInfo = new DownloadStatus();
		downloadInfo.totalBytes = msg.getTotalBytes();
		downloadInfo.downloadedBytes = msg.getDownloadedBytes();
		downloadInfo.errorCode = msg.getErrorCode();
		downloadInfo.errorMessage = msg.getUrl();
		downloadInfo.appName = msg.getMessage();
		downloadInfo.savePath = msg.getFilePath();
		downloadInfo.appVersion = msg.getPercent();
		downloadInfo.status = msg.getStatus();
		return downloadInfo;
	}

	/**
	 * Branches on the status code; a code that matches none of the five branches is ignored.
	 */
	private void handleDownloadStatus(DownloadStatus downloadStatus) {
		if (downloadStatus.status == DownloadStatus.StatusType.STATUS_SINGLE_FINSH.getCode()) {// 有一个下载完成
			Logger.e("DownloadServer", "大小：" + downloadStatus.totalBytes);
			// taskKey is set from appName, so this removes the same entry the progress branch
			// stored under appName.
			SoftItem2 item = buildTaskMessage(downloadStatus, TaskState.FINISH);
			progressMap.remove(item.taskKey);
			sendWithArgs(102, 0, item);
			// The finished record is closed with 100, while a failure below closes it without an
			// end value.
			BranoZaController.getInstance().finishRecordWithEnd(downloadStatus.appName, 100);
			if (progressMap.size() == 0) {
				BranoZaController.getInstance().report();
			}
		} else if (downloadStatus.status == DownloadStatus.StatusType.STATUS_SINGLE_FAILED.getCode()) {// 有一个下载失败
			SoftItem2 item = buildTaskMessage(downloadStatus, TaskState.FAIL);
			// Failure messages carry the error code in sortOrder and the error text in extra.
			item.sortOrder = downloadStatus.errorCode;
			item.extra = downloadStatus.errorMessage;
			progressMap.remove(item.taskKey);
			sendWithArgs(103, 0, item);
			BranoZaController.getInstance().finishRecord(downloadStatus.appName);
			if (progressMap.size() == 0) {
				BranoZaController.getInstance().report();
			}
		} else if (downloadStatus.status == DownloadStatus.StatusType.STATUS_BEGIN.getCode()) {// 开始下载
			sendWithArgs(100, 0, buildTaskMessage(downloadStatus, TaskState.START));
		} else if (downloadStatus.status == DownloadStatus.StatusType.STATUS_PROCESS.getCode()) {// 下载中
			SoftItem2 item = buildTaskMessage(downloadStatus, TaskState.RUNNING);
			// The whole percentage is carried in errorCode, and 100L makes the multiplication long
			// before the division. Example: 750 of 1000 bytes gives 75000 / 1000 = 75, and a total
			// of 0 gives 0 instead of a division by zero.
			item.errorCode = downloadStatus.totalBytes > 0 ? (int) (downloadStatus.downloadedBytes * 100L / downloadStatus.totalBytes) : 0;
			Integer cacheProgress = progressMap.get(downloadStatus.appName);
			// only report progress when the percentage changed
			if (cacheProgress == null) {
				progressMap.put(downloadStatus.appName, item.errorCode);
				sendWithArgs(101, 0, item);
			} else if (cacheProgress.intValue() != item.errorCode) {
				progressMap.put(downloadStatus.appName, item.errorCode);
				sendWithArgs(101, 0, item);
			}
			// recordStart runs on every progress status, even when no 101 message was sent.
			BranoZaController.getInstance().recordStart(downloadStatus.appName, item.errorCode, downloadStatus.totalBytes);
		} else if (downloadStatus.status == DownloadStatus.StatusType.STATUS_ALL_FINSH.getCode()) {// 所有都下载完成
			// The map is cleared without calling report(); the server then asks the framework to
			// stop it.
			progressMap.clear();
			notifyServerStopped();
		}
	}

	/**
	 * Fills the fields shared by all four outgoing messages; callers then add the fields specific
	 * to each state.
	 */
	private SoftItem2 buildTaskMessage(DownloadStatus downloadInfo, TaskState state) {
		SoftItem2 item = new SoftItem2();
		item.totalSize = downloadInfo.totalBytes;
		item.downloadedSize = downloadInfo.downloadedBytes;
		item.taskKey = downloadInfo.appName;
		item.filePath = downloadInfo.savePath;
		item.state = state;
		return item;
	}
}
