/*
 * Wraps a contact sync processor so a caller can set up a sync, queue a full contact sync task,
 * start it on a background thread and read back recent sync logs. Every outcome is reported
 * through a ShareCallback. initSync must run first, because addSyncTask and startSync use the
 * processor it creates. The observer it registers forwards each state change to the callback saved
 * by startSync. A process-wide SyncStatus flag is set when a sync starts and cleared when the
 * observer sees message 8216, which it treats as the end of a sync; while the flag is set,
 * startSync reports a finished sync instead of starting another.
 */
package com.tencent.belnonor.service.share.notice;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.qqpim.bll.sync.SyncStatus;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.defines.ContactCategory;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.CommandIds;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class ShareSyncModel {
	
	/**
	 * Created by initSync and stays null if the factory returns null; it is read from startSync's
	 * worker thread as well as the caller's thread.
	 */
	private ISyncProcessor syncProcessor;
	/**
	 * Set by startSync and read by syncObserver, so state changes reach whichever callback started
	 * the most recent sync.
	 */
	private ShareCallback callback;
	
	/***
	 * 初始化SDK
	 */
	public void initSync(Context context, int state){
		// Passes syncObserver as the observer, so all progress from this processor arrives in
		// onSyncStateChanged.
		syncProcessor = SyncProcessorFactory.getSyncProcessor(context, syncObserver, 2);
		
		if (syncProcessor == null) {
			Logger.i("ShareSyncModel", "mSyncProcessor IS NULL");
		} else {
			syncProcessor.initSyncSettingsForSDK(ESDKPRODUCT.MOLE, 0, 0);
		}
	}
	
	/***
	 * 添加同步任务
	 */
	public void addSyncTask(int pageSize, int pageIndex){
		switch (pageSize) {
		case 1:
			pageSize = 1;
			break;
		default:
			break;
		}
		
		SyncTask syncTask = new SyncTask();
		syncTask.setPageSize(pageIndex);
		
		// Each task carries one contact category, enabled and marked for a full sync.
		ContactCategory contactCatogory = new ContactCategory();
		contactCatogory.setEnabled(true);
		contactCatogory.setFullSync(true);
		
		syncTask.setPageIndex(pageSize);
		syncTask.setCategory(contactCatogory);
		// Expects initSync to have set syncProcessor; the task is only queued here and runs when
		// startSync calls syncData.
		syncProcessor.addSyncTask(syncTask);
	}
	
	/***
	 * 开始同步
	 */
	public void startSync(final ShareCallback callback){
		this.callback = callback;
		
		// Runs on a new thread so the caller is not blocked by the status check or by syncData.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// When a sync is already running, the caller gets a start message (8192) and then
				// a finished message (8216) at progress 100, so it sees a completed cycle without
				// a second sync being started. Each send has its own try, so a failure in the
				// first still lets the second go out.
				if(SyncStatus.isSyncing()){
					try {
						//通知外层正在同步.
						DataEntity data = new DataEntity();
						data.put("sync_msg_id", 8192);
						ShareSyncModel.this.callback.onResultGot(16, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						//SYNC FINISH
						DataEntity data = new DataEntity();
						data.put("sync_msg_id", 8216);
						data.put("sync_progress", 100);
						data.put("sync_errCode", CommandIds.toErrorCode(25000));
						ShareSyncModel.this.callback.onResultGot(16, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (syncProcessor != null) {
					PerfStatsDelegate.recordCount(30789); // 计数：同步任务开始
					// Set before syncData so that a second startSync during this sync takes the
					// branch above; syncObserver clears it on message 8216.
					SyncStatus.setSyncing(true);
					syncProcessor.syncData();
				}
			}
		}).start();
		
	}
	
	/***
	 * 查询同步历史记录
	 */
	public void querySyncLog(final ShareCallback shareCallback){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the newest log entries for the current account.
				List<SyncLogEntity> syncLog = SyncLogMgrFactory.getSyncLogMgr().getNewestSyncLogEntity(AccountInfoFactory.getAccountInfo().getAccount());
				ArrayList<DataEntity> entities = convertSyncLogs(syncLog);
				// A null or empty result sends nothing, so the caller gets no callback at all when
				// there are no logs.
				if (entities != null && entities.size() != 0) {
					try {
						shareCallback.notifyEntities(17, entities);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};
		}).start();
	}
	
	/**
	 * Maps each log entry to a DataEntity with sync_log_* keys and returns null for a null or
	 * empty list. An entry whose put throws JSONException is left out, so the result can be
	 * shorter than the input.
	 */
	private ArrayList<DataEntity> convertSyncLogs(List<SyncLogEntity> syncLog) {
		if (syncLog == null || syncLog.size() == 0) {
			return null;
		}
		
		ArrayList<DataEntity> entyties = new ArrayList<DataEntity>();
		for (SyncLogEntity log : syncLog) {
			try {
				DataEntity entity = new DataEntity();
				entity.put("sync_log_account", log.getQq_account());
				entity.put("sync_log_dataType", log.getType());
				entity.put("sync_log_opType", log.getOperationType());
				entity.put("sync_log_succ", log.getSucceed());
				entity.put("sync_log_download_byte", log.getDownload());
				entity.put("sync_log_upload_byte", log.getUpload());
				entity.put("sync_log_start_time", log.getStart());
				entity.put("sync_log_end_time", log.getEnd());
				entity.put("sync_log_clientAdd", log.getClient_add_num());
				entity.put("sync_log_clientModify", log.getClient_modify_num());
				entity.put("sync_log_clientDel", log.getClient_delete_num());
				entity.put("sync_log_serverAdd", log.getServer_add_num());
				entity.put("sync_log_serverMdf", log.getServer_modify_num());
				entity.put("sync_log_serverDel", log.getServer_delete_num());
				entyties.add(entity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return entyties;
	}

	/***
	 * 观察同步状态
	 */
	ISyncProcessorObsv syncObserver = new ISyncProcessorObsv() {
		@Override
		public void onSyncStateChanged(PMessage msg) {
			Logger.i("ShareSyncModel", "onSyncStateChanged():" + msg.msgId);
			try {
				DataEntity data = new DataEntity();
				// Every message is forwarded with its id and with arg1 as progress; only message
				// 8216 gets extra fields.
				data.put("sync_msg_id", msg.msgId);
				data.put("sync_progress", msg.arg1);

				// 同步结束
				if (msg.msgId == 8216) {
					// Clears the flag that startSync checks, which lets the next startSync run a
					// real sync.
					SyncStatus.setSyncing(false);
					List<DataSyncResult> resultList = null;
					if (msg.obj1 != null) {
						resultList = (List<DataSyncResult>) msg.obj1;
					}

					if (resultList != null && resultList.size() > 0) {
						// Only the first result is reported and counted; any further results in
						// the list are ignored.
						DataSyncResult result = resultList.get(0);
						
						if (result.getErrCode() == 0) {
							PerfStatsDelegate.recordCount(30790); // 计数：同步任务成功
						} else {
							PerfStatsDelegate.recordCount(30791); // 计数：同步任务失败
						}

						data.put("sync_dataType", result.getDataType());
						data.put("sync_syncType", result.getSyncType());
						data.put("sync_errCode", result.getErrCode());
						data.put("sync_downloadSize", result.getDownloadSize());
						data.put("sync_uploadSize", result.getUploadSize());
						data.put("sync_clientAdd", result.getClientAdd());
						data.put("sync_clientModify", result.getClientModify());
						data.put("sync_clientDel", result.getClientDel());
						data.put("sync_clientInvalid", result.getClientInvalid());
						data.put("sync_clientMerge", result.getClientMerge());
						data.put("sync_serverAdd", result.getServerAdd());
						data.put("sync_serverMdf", result.getServerModify());
						data.put("sync_serverDel", result.getServerDel());
						data.put("sync_serverInvalid", result.getServerInvalid());
						data.put("sync_serverMerge", result.getServerMerge());
						
					} else {
						Logger.e("ShareSyncModel", "syncAllFinished():resultList == null");
						// With no result list, errCode -1 marks the finish so the caller still
						// gets a final status.
						data.put("sync_errCode", -1);
					}
				}

				// Sent with code 16, the same code startSync uses, so the caller handles both
				// paths alike. A callback not yet set, or a failed send, ends up in the catch and
				// is only printed.
				callback.onResultGot(16, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public byte[] onPostSyncData(String arg0, byte[] arg1, AtomicInteger arg2) {
			// Always returns null and does nothing else.
			return null;
		}
	};

}
