/*
 * Runs data sync through the SDK sync processor and reports progress to a ShareCallback. init
 * obtains the processor with syncObserver attached, and startSyncTask queues a task on it.
 * startSync works on the background executor: if the shared SyncRunningState flag is already set,
 * it sends a canned pair of messages; otherwise it sets the flag and calls syncData once a GUID
 * arrives. The observer clears the flag on message 8216. querySyncLogs separately reads the
 * account's newest sync logs and hands them over as a list under result code 17.
 */
package app.share3;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.config4.ToggleConfig;
import app.report2.SoftUseUploadController;
import app.sync.SyncRunningState;
import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import sync2.ServerCodeUtil;

/**
 * Bridges the sync processor to an ShareCallback. Every sync state change is forwarded as a
 * DataEntity under result code 16, and SyncRunningState keeps a second sync from starting while
 * one is running.
 */
public class ShareSyncModel {

	/**
	 * Null until init runs, and stays null if the factory returns none; startSync checks for null,
	 * but startSyncTask does not.
	 */
	private ISyncProcessor mSyncProcessor;
	
	/**
	 * Set by startSync and read by the observer; a state change arriving while it is null throws
	 * inside the observer's try and is only printed.
	 */
	private ShareCallback mCallback;
	
	
	
	public ShareSyncModel() {
	}
	
	/**
	 * Call this before startSyncTask, which uses mSyncProcessor without a null check; without it,
	 * startSync does nothing.
	 */
	public void init(Context c, int source_from){
		mSyncProcessor = SyncProcessorFactory.getSyncProcessor(c, syncObserver, 2);
		
		if(mSyncProcessor == null)
			FileLog.logInfo("ShareSyncModel", "mSyncProcessor IS NULL");
		else
			mSyncProcessor.initSyncSettingsForSDK(ESDKPRODUCT.MOLE, 0, 0);
	}

	/**
	 * 启动同步任务
	 * 
	 * @param dataType
	 *            同步数据类型
	 * 
	 * @param size
	 *            同步数据条数
	 */
	public void startSyncTask(int dataType, int size) {
		// dataType goes in through setCount and size through setSize; the attached ToggleConfig is
		// marked verbose and active before the task is queued.
		ConfigHolder task = new ConfigHolder();
		task.setSize(size);
		
		ToggleConfig syncSetting = new ToggleConfig();
		syncSetting.setVerbose(true);
		syncSetting.setActive(true);
	
		task.setCount(dataType);
		task.setConfig(syncSetting);
		
		//添加同步任务
		mSyncProcessor.addSyncTask(task);
		
	}

	private final ISyncProcessorObsv syncObserver = new ISyncProcessorObsv() {
		
		@Override
		public byte[] onPostSyncData(String arg0, byte[] arg1, AtomicInteger arg2) {
			return null;
		}
		
		@Override
		public void onSyncStateChanged(PMessage msg) {
			FileLog.logInfo("ShareSyncModel", "onSyncStateChanged():" + msg.msgId);
			
			try {
				// Every message yields an entity with its id and with arg1 as progress; only
				// message 8216 adds the result fields below.
				DataEntity entity = new DataEntity();
				entity.put("sync_msg_id", msg.msgId);
				entity.put("sync_progress", msg.arg1);
				
				// 同步完成
				if (msg.msgId == 8216) {
					// Cleared before the result is read, so a later startSync can run again even
					// if building the entity below throws.
					SyncRunningState.setRunning(false);
					List<ProtocolConfig> resultList = null;
					if (msg.obj1 != null) {
						// An obj1 that is not a List throws here; the exception is caught below
						// and no callback is sent for this message.
						resultList = (List<ProtocolConfig>) msg.obj1;
					}

					if (resultList != null && resultList.size() > 0) {
						ProtocolConfig result = resultList.get(0);

						// Only the first result in the list is read, and its retry count picks the
						// counter: zero reports 30790, any other value 30791.
						if (result.getRetries() == 0) {
							SoftUseUploadController
									.reportCount(30790, false);
						}else{
							SoftUseUploadController
									.reportCount(30791, false);
						}
						
						// Fifteen result fields are copied, one per key; sync_errCode carries
						// getRetries, the same value tested above.
						entity.put("sync_dataType", result.getVersion());
						entity.put("sync_syncType", result.getProtocolId());
						entity.put("sync_errCode", result.getRetries());
						entity.put("sync_downloadSize", result.getEndTime());
						entity.put("sync_uploadSize", result.getStartTime());
						entity.put("sync_clientAdd", result.getReadTimeout());
						entity.put("sync_clientModify", result.getWriteTimeout());
						entity.put("sync_clientDel", result.getMaxPacket());
						entity.put("sync_clientInvalid", result.getSequence());
						entity.put("sync_clientMerge", result.getPending());
						entity.put("sync_serverAdd", result.getWindow());
						entity.put("sync_serverMdf", result.getThreshold());
						entity.put("sync_serverDel", result.getLimit());
						entity.put("sync_serverInvalid", result.getPriority());
						entity.put("sync_serverMerge", result.getStatus());
						
					}else{
						FileLog.logError("ShareSyncModel", "syncAllFinished():resultList == null");
						// A null or empty result list is reported as sync_errCode -1 with no other
						// result fields.
						entity.put("sync_errCode", -1);
					}
				}

				mCallback.onResultGot(16, entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 启动同步
	 */
	public void startSync(ShareCallback c) {

		// Each call replaces the callback, so observer messages from an earlier sync go to the
		// newest caller.
		mCallback = c;

		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				// Busy path, where no sync starts: the caller gets message 8192, then 8216 with
				// progress 100 and an error code from ServerCodeUtil. Each is sent in its own try,
				// so a failure on the first still lets the second go.
				if (SyncRunningState.getRunning()) {// check if running
					//正处于同步状态中，直接发送一条同步进度为100%的状态
					try {
						DataEntity entity = new DataEntity();
						entity.put("sync_msg_id", 8192);
						mCallback.onResultGot(16, entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						DataEntity entity = new DataEntity();
						entity.put("sync_msg_id", 8216);
						entity.put("sync_progress", 100);
						entity.put("sync_errCode", ServerCodeUtil.toCode1000000(25000));
						mCallback.onResultGot(16, entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return;
					
				} else if (mSyncProcessor != null) {
					// Reached only when a processor exists; if it is null, nothing is sent and the
					// flag is left as it was.
					SoftUseUploadController.reportCount(30789, false);
					// Set before the asynchronous GUID fetch, so calls made while the fetch is
					// pending take the busy path above.
					SyncRunningState.setRunning(true);
					SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
						
						@Override
						public void onGuid(String guid) {
							FileLog.logInfo("ShareSyncModel", "syncData guid = " + guid);
							// syncData runs only once the GUID arrives, on whatever thread
							// getGuidAsync calls back on.
							mSyncProcessor.syncData(guid);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Reads the newest logs for the current account on the background executor and sends them
	 * under result code 17; when there are none, the callback is never called.
	 */
	public void querySyncLogs(final ShareCallback resultCallback) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				List<SyncLogEntity> syncLogList = SyncLogMgrFactory.getSyncLogMgr().getNewestSyncLogEntity(
						AccountApiProvider.getAccount().getAccount());
				
				ArrayList<DataEntity> sourceList = buildLogEntities(syncLogList);
				if (sourceList == null || sourceList.size() == 0) {
					return;
				}

				try {
					resultCallback.notifyEntities(17, sourceList);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns null for null or empty input, otherwise one DataEntity per log. A log whose put
	 * throws JSONException is skipped, so the list may come out shorter than the input, or even
	 * empty.
	 */
	private ArrayList<DataEntity> buildLogEntities(List<SyncLogEntity> logEntitys) {
		if(logEntitys == null || logEntitys.size() == 0){
			return null;
		}
		
		ArrayList<DataEntity> sourceList = new ArrayList<DataEntity>();
		
		Iterator<SyncLogEntity> iterator = logEntitys.iterator();
		while(iterator.hasNext()){
			SyncLogEntity entity = iterator.next();
			try {
				DataEntity item = new DataEntity();
				item.put("sync_log_account", entity.getQq_account());
				item.put("sync_log_dataType", entity.getType());
				item.put("sync_log_opType", entity.getOperationType());
				item.put("sync_log_succ", entity.getSucceed());
				item.put("sync_log_download_byte", entity.getDownload());
				item.put("sync_log_upload_byte", entity.getUpload());
				item.put("sync_log_start_time", entity.getStart());
				item.put("sync_log_end_time", entity.getEnd());
				
				item.put("sync_log_clientAdd", entity.getClient_add_num());
				item.put("sync_log_clientModify", entity.getClient_modify_num());
				item.put("sync_log_clientDel", entity.getClient_delete_num());
				item.put("sync_log_serverAdd", entity.getServer_add_num());
				item.put("sync_log_serverMdf", entity.getServer_modify_num());
				item.put("sync_log_serverDel", entity.getServer_delete_num());
				
				sourceList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sourceList;
	}
	
}
