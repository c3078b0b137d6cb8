/*
 * Runs one contact or SMS data sync on the calling thread and reports the outcome to a listener as
 * PMessage objects. Callers configure the engine with setNetAdapter, setSyncParams, reportProgress
 * (which builds the SubSyncHandler worker) and addSyncItem, then call connect. connect runs an
 * optional delete-all step, opens the network connection, runs the worker's init, per-item and end
 * stages, and posts a DataSyncResult as message 8212. Packages travel through the SyncNetHandler.
 * A procedure-type package triggers a reconnect and a resend from the worker's sequence number.
 * disconnect sets a shared stop flag that is checked between stages.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.ContactProgressStrategy;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.DataProgressStrategy;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.SyncSession;
import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SmsCategory;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.qqpim.sdk.stat.DataReportDelegate;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.stat.TraceDelegate;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.ContactDataController;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.SmsDataCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.EventListener;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncProgress;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
import com.tencent.qqpim.sdk.util.log.SyncTraceRecorder;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the network callback, the package queue and the event listener at once, so every packet
 * and event path funnels through this one instance and its shared fields.
 */
public class DhwSyncEngine implements SyncNetCallback, PackageQueue, EventListener {
	
	/**
	 * Receives every dispatched PMessage; when it is null, all messages are silently dropped.
	 */
	private MessageListener observer = null;
	/**
	 * Order matters: runSyncItems picks the path from the first item, and the contact path reads
	 * items 0, 1 and 2 as base, group and photo.
	 */
	private List<DataSyncCtrl> pendingItems = null;
	
	/**
	 * Defaults apply until reportProgress overwrites both; runSyncWork may overwrite syncCode
	 * again with the value the worker writes back.
	 */
	private int syncCode = 200;
	private int syncMode = 1;
	private SyncSettings syncParams = null;
	
	/**
	 * Null until reportProgress runs; result building reads it unconditionally, so reportProgress
	 * must come before connect.
	 */
	private SubSyncHandler syncWorker = null;
	private SyncNetHandler packageManager = null;
	/**
	 * Set by doSyncWork and read once by retryIfNeeded in the same run.
	 */
	private boolean retryFlag = false;
	private Context context = null;
	
	/**
	 * Exists only while connect runs; events with codes 1 to 3 arriving outside that window are
	 * dropped.
	 */
	private ContactProgressStrategy messageFactory = null;
	private DataProgressStrategy notifyFactory = null;
	/**
	 * Written by disconnect and connect, possibly from different threads, and polled between sync
	 * stages.
	 */
	private volatile AtomicBoolean stopFlag = new AtomicBoolean(false);

	/**
	 * The network handler is created here so setNetAdapter and setStuffFrequency can be called
	 * before any sync.
	 */
	public DhwSyncEngine(MessageListener observer, Context ctx) {
		this.observer = observer;
		this.context = ctx;
		this.packageManager = new SyncNetHandler();
		this.pendingItems = new ArrayList<DataSyncCtrl>();
	}

	@Override
	public void setNetAdapter(INetAdapter netAdapter) {
		packageManager.setNetAdapter(netAdapter);
	}
	
	@Override
	public void setSyncParams(SyncSettings params) {
		syncParams = params;
	}

	@Override
	public void handleSmsMessage(SyncCategory event) {
		if (event.getType() == SyncCategory.DataType.SMS) {
			SyncProgress progress = new SyncProgress();
			SmsCategory sync = ((SmsCategory)event);
			progress.setCount(sync.getCount());
			progress.setStartTime(sync.getStartTime());
			progress.setEndTime(sync.getEndTime());
			progress.setFileList(sync.getItems());
			syncParams.setSyncProgress(progress);
		}
	}
	
	@Override
	public void reportProgress(int dataType, int syncType) {
		syncMode = dataType;
		syncCode = syncType;
		byte[] t3Bytes = null;
		try {
			String t3Value = DynamicKey.getT3Value();
			t3Bytes = t3Value != null? t3Value.getBytes("UTF-8") : null;
		} catch (UnsupportedEncodingException e) {
			Logger.e("DhwSyncEngine", "setSyncType() e = " + e.toString());
			t3Bytes = null;
		}
		// The network type is sampled now, so a later network change is not seen by this worker;
		// the engine itself is passed twice.
		this.syncWorker = new SubSyncHandler(this, this, this.syncParams, syncMode, syncCode,
				syncParams.getAccountType(), t3Bytes, syncParams.getPayload(), Base64Util.getDefaultValue(),
				packageManager.getNetworkType(), syncParams.getLcString());
	}

	@Override
	public void addSyncItem(DataSyncCtrl item) {
		if (item != null) {
			this.pendingItems.add(item);
		}
	}

	@Override
	public int connect() {
		SyncSession.getInstance().setStartTime(System.currentTimeMillis());
		setStopped(false);
		this.messageFactory = new ContactProgressStrategy();
		runSingleSync();
		this.messageFactory = null;
		this.notifyFactory = null;
		
		return 0;
	}
		
	@Override
	public void disconnect() {
		Logger.d("DhwSyncEngine", "request stop syncengine");
		setStopped(true);
		if (this.syncWorker != null) {
			this.syncWorker.setCancelled(true);
		}
		if (this.packageManager != null) {
			this.packageManager.close();
		}
	}

	/**
	 * Announces the start (8197), runs the sync, then always releases queued packages, does SMS
	 * post-processing, builds the result and posts 8212, even after a failure. Any Throwable,
	 * including an index error from a short item list, becomes error code 19000 with the
	 * connection closed.
	 */
	private void runSingleSync() {
		Logger.i("DhwSyncEngine", "syncData single begin");
		int syncResultCode = 0, engineErrCode = 0;
		notifyObserver(8197, getSyncMode(), syncCode, null, null);
		DataSyncResult syncResult = null;
		try {
			TraceDelegate.flushTrace();
			engineErrCode = syncItemsIfValid(syncCode, pendingItems);
			// A failed delete-all step skips the network sync entirely and its code becomes the
			// final error code.
			if (!isSuccess(engineErrCode)) {
				syncResultCode = 8;
			} else {
				engineErrCode = syncEngineWork2();
			}
		} catch (Throwable th) {
			Logger.d("DhwSyncEngine", "DhwSyncThread t:", th);
			engineErrCode = 19000;
			closeConnection();
			ErrorLogDelegate.logException(th);
		}
		releasePackages();
		long l = System.currentTimeMillis();
		processSmsUpdateTime(engineErrCode);
		Logger.i("DhwSyncEngine", "addtionProcess Update thread sms cost " + (System.currentTimeMillis() - l));
		syncResult = buildSyncResult(engineErrCode);
		SyncTraceRecorder.getInstance().endRecord(engineErrCode);
		Logger.i("DhwSyncEngine", "syncData single finished syncResultCode="
					+ syncResultCode + " engineErrCode=" + engineErrCode);
		notifyObserver(8212, 0, 0, syncResult, null);
	}
	
	/**
	 * Maps the engine code to a result code and, for some codes, sleeps 5 seconds on the calling
	 * thread before building the result. Counter statistics are logged only for result 0 in mode
	 * 1, and a trace report is sent for codes that CommandIds selects.
	 */
	private DataSyncResult buildSyncResult(int engineErrCode) {
		DataSyncResult syncResult;
		int result = ErrorCodeMapper.toErrorCode(engineErrCode);
		if (CommandIds.shouldDelayResult(engineErrCode)) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Logger.e("DhwSyncEngine", "work()" + e.toString());
			}
		}
		syncResult = buildResult(result, engineErrCode, syncWorker.getSyncInfo(),
				packageManager.getUploadBytes(), packageManager.getDownloadBytes());
		if (syncResult.getResult() == 0 && getSyncMode() == 1) {
			logSyncStatistics(syncWorker.getSyncInfo());
		}
		if (CommandIds.shouldReportTrace(engineErrCode)) {
			TraceDelegate.traceCode(engineErrCode);
			String str = TraceDelegate.getTrace();
			Logger.i("DhwSyncEngine", str);
			PerfStatsDelegate.recordQuadNamed(30189, 0, engineErrCode, 4, str);
		}
		return syncResult;
	}

	/**
	 * Reports only when the local count differs from the done count, packing all counters into one
	 * pipe-separated statistic string.
	 */
	private void logSyncStatistics(SyncCounter syncInfo) {
		if (syncInfo == null) {
			return;
		}
		if (syncInfo.getLocalCount() != syncInfo.getDoneCount()) {
			String syncResult = " _LocalTotalNumBeforeSync " + syncInfo.getPendingCount() + " _LocalAddNum "
					+ syncInfo.getRetryCount() + " _LocalDelNum " + syncInfo.getAckCount() + " _LocalTotalNumAfterSync "
					+ syncInfo.getDoneCount() + " _LocalinvalidNum " + syncInfo.getReceivedCount() + " _addFromServer "
					+ syncInfo.addCount + " _delFromServer " + syncInfo.updateCount + " _ServerTotalNum "
					+ syncInfo.getLocalCount() + " _serverFailNum " + syncInfo.getTotalBytes() + " _ServerInvalidNum "
					+ syncInfo.getBatchCount() + " _addFromLocal " + syncInfo.deleteCount + " _delFromLocal "
					+ syncInfo.skipCount + " _ServerAddNum " + syncInfo.getFailCount() + " _ServerDelNum "
					+ syncInfo.getServerCount();
			PerfStatsDelegate.recordTripleNamed(1, 0, 4,
					"sync_local_server_conatct_num_not_equal" + "|" + syncResult);
		}
	}

	/**
	 * Runs only after a successful mode-4 sync. For code 213 with, for example, retry 2, ack 0 and
	 * timeout 1 (sum 3 > 0), drafts are deleted on a new thread so connect does not wait. For code
	 * 203, the sender cache is cleared inline.
	 */
	private void processSmsUpdateTime(int engineErrCode) {
		if (getSyncMode() == 4 && engineErrCode == 0) {
			if (this.syncCode == 213) {
				SyncCounter syncInfo = syncWorker.getSyncInfo();
				if (syncInfo != null) {
					int total = syncInfo.getRetryCount() + syncInfo.getAckCount();
					total += syncInfo.getTimeoutCount();
					if (total > 0) {
						Logger.i("DhwSyncEngine", "processSmsUpdateTime");
							new Thread(new Runnable() {
								@Override
								public void run() {
									((SYSSmsDao) DaoFactory.getDaoByType(4, context)).deleteDrafts();
								}
							}).start();
					}
				}
			} else if (syncCode == 203) {
				((SYSSmsDao) DaoFactory.getDaoByType(4, context)).clearSenderCache();
			}
		}
	}

	/**
	 * Only sync code -213 triggers the worker's delete-all over the item list; any other code
	 * returns 0 without touching the list.
	 */
	private int syncItemsIfValid(int syncCode, List<DataSyncCtrl> dataCtrlList) {
		int result = 0;
		if (-213 == syncCode && dataCtrlList != null) {
			result = syncWorker.delAllData2(dataCtrlList);
		}
		return result;
	}

	/**
	 * A missing network is only reported, and the connect attempt still follows. If the stop flag
	 * is set after a successful connect, no stage runs and 0 is returned.
	 */
	private int syncEngineWork2() {
		int res = 0;
		if (!PlatformInfo.isNetworkAvailable()) {
			DataReportDelegate.reportString(syncParams == null ? "" : syncParams.getAccount());
			DataReportDelegate.reportEndTime(System.currentTimeMillis());
		}
		
		notifyObserver(8195, 1, 0,
				null, null);
		
		res = queryNetState();
		if (!isSuccess(res)) {
			Logger.i("DhwSyncEngine", "syncEngineWork() socket connect fail");
			res = CommandIds.toConnectErrorCode(res);
		} else if (!isStopped()) {
			res = doSyncWork();
			res = retryIfNeeded(res);
			closeConnection();
		}
		
		return res;
	}

	/**
	 * When the retry flag is set, the worker's cancel is called with the error; the cancel's own
	 * result never changes the code returned.
	 */
	private int retryIfNeeded(int errCode) {
		int res = errCode;
		if (isRetryFlag()) {
			int res2 = handleSocketError(errCode);
			if (errCode == 16000 && res2 == 0) {
				res = 16000;
			}
		}
		return res;
	}
	
	/**
	 * Init receives syncCode through an AtomicInteger, and the value written back replaces
	 * syncCode for the later SMS dispatch and the result. An init failure clears the retry flag.
	 * Otherwise the items run, finishSync runs for mode 1, and syncEnd2 decides the final code on
	 * success. Any nonzero code except 20000 marks the run for retry.
	 */
	private int doSyncWork() {
		int res = 0;
		if (getSyncMode() == 1 && syncCode == 200) {
			// This status value is overwritten by the init result on the next step.
			res = startSyncWork();
		}
		AtomicInteger retryFrom = new AtomicInteger(syncCode);
		res = runSyncWork(retryFrom);
		syncCode = retryFrom.get();
		if (!isSuccess(res)) {
			setRetryFlag(false);
		} else {
			if (!isStopped()) {
				res = runSyncItems(this.pendingItems);
				if (!isSuccess(res)) {
					
				}
			}
			if (res == 0) {
				if (getSyncMode() == 1)
					finishSync();
			}
			if (res == 0) {
				res = resolveResult(res);
				setRetryFlag(false);
			} else {
				if (res != 20000)
					setRetryFlag(true);
			}
		}
		return res;
	}
	
	private void setRetryFlag(boolean retry) {
		retryFlag = retry;
	}
	
	private boolean isRetryFlag() {
		return retryFlag;
	}

	private void releasePackages() {
		if (this.packageManager != null) {
			this.packageManager.clearWaitingQueue();
		}
	}

	/**
	 * The first item's getErrorCode selects the path: 1 means contacts, 4 means SMS, anything else
	 * succeeds with 0. On the contact path, group runs only if base succeeded and no stop was
	 * requested. Photo additionally requires the contact preference, which also chose slow sync.
	 * Each item is reset after its stage.
	 */
	private int runSyncItems(List<DataSyncCtrl> dataCtrlList) {
		int res = 0;
		DataSyncCtrl item = dataCtrlList.get(0);
		if (item.getErrorCode() == 1) {
			((ContactDataController)item).setSlowSync(PreferenceStore.isContactSyncEnabled());
			Logger.i("DhwSyncEngine", "dataSync syncContactBase begin");
			res = syncContactBase(item);
			item.reset();
			Logger.i("DhwSyncEngine", "dataSync syncContactBase res:" + res);
			if (isSuccess(res) && !isStopped()) {
				item = dataCtrlList.get(1);
				Logger.i("DhwSyncEngine", "dataSync subSyncWorkContactGroup begin");
				res = syncContactGroup(item);
				item.reset();
				Logger.i("DhwSyncEngine", "dataSync subSyncWorkContactGroup res:" + res);
				if (isSuccess(res) && !isStopped() && PreferenceStore.isContactSyncEnabled()) {
					item = dataCtrlList.get(2);
					Logger.i("DhwSyncEngine", "dataSync subSyncWorkContactPhoto begin");
					res = syncContactPhoto(item);
					item.reset();
					Logger.i("DhwSyncEngine", "dataSync subSyncWorkContactPhoto res:" + res);
					if (!isSuccess(res)) {
						
					}
				}
			}
		} else if (item.getErrorCode() == 4) {
			Logger.i("DhwSyncEngine", "dataSync syncSms begin");
			if (syncParams != null) {
				((SmsDataCtrl)item).setQueryParam(syncParams.getProtocolHandler());
			}
			res = syncSms(item);
			item.reset();
			Logger.i("DhwSyncEngine", "dataSync syncSms res:" + res);
			if (isSuccess(res) && isStopped()) {
				
			}
		} else {
			res = syncUnknownItem(item);
			if (!isSuccess(res)) {
				
			}
		}
		Logger.i("DhwSyncEngine", "dataSync() res = " + res);
		return res;
	}

	/**
	 * Opens the connection and, only on success, asks the worker to re-establish the session,
	 * which writes the resume sequence into seq.
	 */
	private int syncWithCounter(AtomicInteger seq) {
		int res = queryNetState();
		if (res == 0) {
			res = syncWorker.syncReconnect(seq);
		}
		return res;
	}

	@Override
	public boolean sendPackage(DataPackage pkg) {
		return pkg == null ? false : this.packageManager.sendPackage(pkg);
	}

	@Override
	public boolean receivePackage(DataPackage pkg) {
		return this.packageManager.sendPackageAndWait(pkg);
	}

	@Override
	public DataPackage pollPackage() {
		DataPackage pkg = null;
		for (int i = 0; i < 3; i++) {
			pkg = this.packageManager.blockingGetRecvPackage2();
			if (pkg != null && pkg.packageType != DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE
					|| i >= 2 || reconnect() != 0) {
				break;
			}
		}
		if (pkg != null) {
			Logger.e("DhwSyncEngine", "waitingGetRecvPackageAndRetry()");
		}
		return pkg;
	}
	
	@Override
	public DataPackage peekPackage() {
		DataPackage pkg = this.packageManager.getRecvPackage();
		if (pkg != null && pkg.packageType == DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE && pkg.startOffset != 4099
				&& reconnect() == 0) {
			pkg = this.packageManager.getRecvPackage();
		}
		return pkg;
	}

	@Override
	public DataPackage takePackage() {
		return this.packageManager.blockingGetRecvPackage2();
	}

	@Override
	public void setSeqNo(int seqNo) {
		// The acknowledgement happens inside this log call, so removing the log would also remove
		// the ack.
		Logger.e("DhwSyncEngine", "onPackageRecvAck seqNo=" + seqNo + " count=" + this.packageManager.ackPackages(seqNo));
	}

	@Override
	public int reconnectWithRetry(int rtryCount) {
		return reconnect();
	}
	
	@Override
	public int getQueueSize() {
		return queryNetState();
	}
	
	@Override
	public boolean isEmpty() {
		return this.packageManager.isSendLimitReached();
	}
	
	@Override
	public int getLevel() {
		int seq = 0;
		if (this.packageManager != null) {
			seq = this.packageManager.getCurrentSeqNo();
		}
		return seq;
	}

	private int queryNetState() {
		return this.packageManager.connect();
	}
	
	private int startSyncWork() {
		return syncWorker.getStatus();
	}

	private int runSyncWork(AtomicInteger seq) {
		return syncWorker.syncInit2(seq);
	}
	
	private int syncContactBase(DataSyncCtrl item) {
		return syncWorker.syncContactBase2(item);
	}

	private int syncContactGroup(DataSyncCtrl item) {
		return syncWorker.syncContactGroup2(item);
	}
	
	private int syncContactPhoto(DataSyncCtrl item) {
		return syncWorker.syncContactPhoto2(item);
	}

	private int syncSms(DataSyncCtrl item) {
		int result = 13000;
		if (syncCode == 203) {
			result = syncWorker.syncSms2(item, true);
		} else if (syncCode == 213) {
			result = syncWorker.syncSms2(item, false);
		}
		return result;
	}
	
	private int syncUnknownItem(DataSyncCtrl item) {
		return 0;
	}

	private int finishSync() {
		return syncWorker.getErrorCode();
	}

	private int resolveResult(int res) {
		return syncWorker.syncEnd2(res);
	}

	private int handleSocketError(int errCode) {
		return syncWorker.syncCancel(errCode);
	}

	/**
	 * Makes up to three attempts, each closing the connection and sleeping one second first. Code
	 * 20000 ends the loop at once. After a successful connect, the handler resends from the
	 * returned sequence, and a negative resend result turns success into 14000. Example: a failed
	 * first attempt, then a connect returning sequence 17 with resend result 2, gives 0.
	 */
	private int reconnect() {
		int res = 0;
		Logger.i("DhwSyncEngine", "subSyncWorkReConnect retry connect");
		for (int i = 0; i < 3; i++) {
			Logger.i("DhwSyncEngine", "subSyncWorkReConnect retry connect time:" + (i + 1));
			
			closeConnection();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			AtomicInteger retryFrom = new AtomicInteger();
			res = syncWithCounter(retryFrom);
			if (res == 20000) {
				break;
			}
			boolean needRetry = isSuccess(res);
			if (needRetry) {
				res = 14000;
				if (packageManager.resendFrom(retryFrom.get()) >= 0) {
					needRetry = true;
					res = 0;
				}
			}
			// a successful connect ends the retries, whether or not the resend worked
			if (needRetry) {
				break;
			}
		}
		Logger.i("DhwSyncEngine", "subSyncWorkReConnect retry connect res:" + res);
		return res;
	}

	/**
	 * Always returns 0; closing works whether or not a connection is open.
	 */
	private int closeConnection() {
		if (this.packageManager != null) {
			this.packageManager.close();
		}
		return 0;
	}

	/**
	 * Only 0 counts as success; every other code, including negative ones, is a failure.
	 */
	private boolean isSuccess(int res) {
		boolean result = true;
		if (res != 0) {
			result = false;
		}
		return result;
	}

	
	public boolean isStopped() {
		return stopFlag.get();
	}

	public void setStopped(boolean stop) {
		stopFlag.set(stop);
	}

	@Override
	public void notifyObserver(int msgId, int arg1, int arg2, Object obj1, Object obj2) {
		notifyStateChanged(msgId, arg1, arg2, 0, obj1, obj2);
	}

	/**
	 * Builds the message and delivers it synchronously on the calling thread, so a slow listener
	 * delays the sync.
	 */
	protected void notifyStateChanged(int msgId, int arg1, int arg2, int arg3, Object obj1, Object obj2) {
		Logger.i("DhwSyncEngine", new StringBuilder().append("notifyObsrvStateChanged msgId=%x").append(msgId)
				.append(" arg1=").append(arg1).append(" arg2=").append(arg2).append(" arg3=")
				.append(arg3).toString());
		
		PMessage message = new PMessage();
		message.msgId = msgId;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.arg3 = arg3;
		message.obj1 = obj1;
		message.obj2 = obj2;
		
		dispatchMessage(message);
	}
	
	/**
	 * A null listener or a null message from a strategy is ignored.
	 */
	private void dispatchMessage(PMessage message) {
		if (observer != null && message != null)
			observer.onMessage(message);
	}

	private int getSyncMode() {
		return syncMode;
	}

	/**
	 * Sets the result, mode, final sync code and error code. When counters exist, it copies them
	 * into the client and server fields; server skip is done plus received, for example 5 + 2 = 7.
	 */
	private DataSyncResult buildResult(int result, int errCode, SyncCounter syncInfo, long uploadBytes, long downloadBytes) {
		DataSyncResult syncResult = new DataSyncResult(result);
		syncResult.setDataType(getSyncMode());
		syncResult.setSyncType(syncCode);
		syncResult.setErrCode(errCode);
		syncResult.setStartTime(uploadBytes);
		syncResult.setEndTime(downloadBytes);
		if (syncInfo != null) {
			syncResult.setClientAdd(syncInfo.getRetryCount());
			syncResult.setClientDel(syncInfo.getAckCount());
			syncResult.setClientModify(syncInfo.getTimeoutCount());
			syncResult.setClientSkip(syncInfo.getReceivedCount());
			syncResult.setServerSkip(syncInfo.getDoneCount() + syncInfo.getReceivedCount());
			syncResult.setServerAdd(syncInfo.getFailCount());
			syncResult.setServerDel(syncInfo.getServerCount());
			syncResult.setServerModify(syncInfo.getSizeCount());
			syncResult.setClientConflict(syncInfo.getBatchCount());
			syncResult.setServerConflict(syncInfo.getLocalCount());
		}
		return syncResult;
	}
	
	@Override
	public void onEvent(int code, int arg1, int arg2, int reason, Object obj) {
		if (1 == code || 2 == code ||
				3 == code) {
			if (messageFactory != null) {
				PMessage message = messageFactory.buildMessage(code, arg1, arg2, reason, obj);
				dispatchMessage(message);
			}
		} else {
			if (notifyFactory == null) {
				notifyFactory = new DataProgressStrategy();
			}
			PMessage message = notifyFactory.buildMessage(code, arg1, arg2, reason, obj);
			dispatchMessage(message);
		}
	}

	@Override
	public void setStuffFrequency(int frequency) {
		Logger.d("DhwSyncEngine", "setGetStuffFrequency:" + frequency);
		if(this.packageManager != null) {
			this.packageManager.setMaxSendCount(frequency);
		}
	}
}
