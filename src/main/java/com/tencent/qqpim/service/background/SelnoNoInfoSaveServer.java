/*
 * Coordinates one in-memory snapshot of saved download items with three flags guarded by the
 * server's monitor. loadPending is set while a worker thread reads the DAO, loaded is set once
 * items are in downloadInfos, and flushRequested is set when a fetch (arg1 5) arrives before the
 * data is ready. A fetch sends the list and resets loaded, so the next fetch starts a new load. A
 * preload (arg1 1) fills the snapshot without sending it, so a later fetch can answer immediately.
 * Insert, delete and update batches (arg1 2 to 4) each become one ObteRelSyncTask per item on
 * uploadQueue.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.feedback.eup.b_2;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.service.background.task.ObteRelSyncTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.h.usage.ObteRelDownloadDao;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads saved download items from ObteRelDownloadDao on a worker thread and delivers them. Add,
 * delete and update requests are queued as ObteRelSyncTask.
 */
public class SelnoNoInfoSaveServer extends BaseBackServer {
	/**
	 * Filled on the worker thread and cleared after each delivery; every access happens while
	 * holding the server's lock.
	 */
	private List<SoftItem2> downloadInfos = new ArrayList<SoftItem2>();

	private TaskScheduler uploadQueue;

	/**
	 * True from a completed load until the snapshot is sent.
	 */
	private boolean loaded;

	/**
	 * True from the moment a load is scheduled until flushDownloadInfos runs after it.
	 */
	private boolean loadPending;

	/**
	 * Set when a fetch has to wait for a load that is in flight or newly started.
	 */
	private boolean flushRequested;

	private boolean visible;

	/**
	 * Stops the server on an idle queue only while visible is set.
	 */
	private final TaskScheduler.Callback queueListener = new TaskScheduler.Callback() {

		@Override
		public void onIdle() {
			if (visible) {
				notifyServerStopped();
			}
		}
	};

	public SelnoNoInfoSaveServer() {
		// Created eagerly, so insert, delete and update batches can queue work before any load.
		uploadQueue = new TaskScheduler();
		uploadQueue.setCallback(queueListener);
	}

	private void loadDownloadInfos() {
		ThreadPoolManager.getInstance().postHighPriority(new Runnable() {

			@Override
			public void run() {
				// The DAO read runs outside the lock so it does not block handleMessage; only the
				// merge and the flush hold the lock.
				ObteRelDownloadDao dao = new ObteRelDownloadDao(ContextHolder.context);
				List<SoftItem2> toAdd = dao.getAllItems();
				synchronized (SelnoNoInfoSaveServer.this) {
					// A null or empty result still sets loaded, so a waiting fetch is answered
					// with an empty list.
					if (toAdd != null && toAdd.size() > 0) {
						downloadInfos.addAll(toAdd);
					}
					loaded = true;
					flushDownloadInfos();
				}
			}
		});
	}

	/**
	 * Must be called while holding the server's lock. Without a pending fetch, the loaded items
	 * stay in downloadInfos for the next fetch; in both cases both flags are reset.
	 */
	private void flushDownloadInfos() {
		if (flushRequested) {
			sendWithObject(0, this.downloadInfos);
			downloadInfos.clear();
			loaded = false;
		}
		flushRequested = false;
		loadPending = false;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case 8211 : {
				Logger.i("SelnoNoInfoSaveServer", "handleForegroundMessage() msg = " + msg.arg1);
				switch (msg.arg1) {
					case 1 : {
						// A preload starts a load only when no loaded data is waiting and no load is pending.
						synchronized (this) {
							if (!loaded && !loadPending) {
								loadPending = true;
								loadDownloadInfos();
							}
						}
						break;
					}
					case 2 : {
						try {
							// The batch is copied before queuing. Any exception, such as a null or
							// non-list obj, ends the batch, and tasks already queued stay queued.
							CopyOnWriteArrayList<SoftItem2> toInsert = new CopyOnWriteArrayList<SoftItem2>((List<SoftItem2>) msg.obj);
							for (SoftItem2 info : toInsert) {
								Logger.e("SelnoNoInfoSaveServer", "插入：" + info.softId + " " + info.title);
								ObteRelSyncTask task = new ObteRelSyncTask();
								task.setSoftInfo(info);
								task.setAction(ObteRelSyncTask.SyncAction.ADD);
								uploadQueue.addTask(task);
							}
						} catch (Exception e) {
							b_2.a(Thread.currentThread(), e, "insert", null);
						}
						break;
					}
					case 3 : {
						try {
							// Same handling as the insert batch, but each task is tagged DEL.
							CopyOnWriteArrayList<SoftItem2> toDelete = new CopyOnWriteArrayList<SoftItem2>((List<SoftItem2>) msg.obj);
							for (SoftItem2 info : toDelete) {
								Logger.e("SelnoNoInfoSaveServer", "删除：" + info.softId + " " + info.title);
								ObteRelSyncTask task = new ObteRelSyncTask();
								task.setSoftInfo(info);
								task.setAction(ObteRelSyncTask.SyncAction.DEL);
								uploadQueue.addTask(task);
							}
						} catch (Exception e) {
							b_2.a(Thread.currentThread(), e, "delete", null);
						}
						break;
					}
					case 4 : {
						try {
							// Same handling as the insert batch, but each task is tagged UPDATE.
							CopyOnWriteArrayList<SoftItem2> toUpdate = new CopyOnWriteArrayList<SoftItem2>((List<SoftItem2>) msg.obj);
							for (SoftItem2 item : toUpdate) {
								Logger.e("SelnoNoInfoSaveServer", "更新：" + item.softId + " " + item.title + " item.state:" + item.state);
								ObteRelSyncTask task = new ObteRelSyncTask();
								task.setSoftInfo(item);
								task.setAction(ObteRelSyncTask.SyncAction.UPDATE);
								uploadQueue.addTask(task);
							}
						} catch (Exception e) {
							b_2.a(Thread.currentThread(), e, "update", null);
						}
						break;
					}
					case 5 : {
						// deliver now if loaded, otherwise deliver once loading finishes
						synchronized (this) {
							if (loaded) {
								sendWithObject(0, this.downloadInfos);
								downloadInfos.clear();
								loaded = false;
							} else if (loadPending) {
								flushRequested = true;
							} else {
								// Nothing is loaded or loading, so a load is started and its
								// completion sends the result.
								flushRequested = true;
								loadPending = true;
								loadDownloadInfos();
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

}
