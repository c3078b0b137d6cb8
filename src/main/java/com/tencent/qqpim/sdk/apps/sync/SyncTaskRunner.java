/*
 * Runs one contact sync through an ISyncProcessor. The SyncCallback entry points share one
 * pattern: initProcessor builds the processor and task on first use, each sets the task's page
 * size (201, 215 or -213), and most take a local time machine snapshot before adding the task and
 * calling syncData. The processor reports back through onSyncStateChanged, which can roll back to
 * the snapshot and then passes the message to the outer listener. The static sync type and state
 * are shared by all instances.
 */
package com.tencent.qqpim.sdk.apps.sync;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.belnonor.sdk.defines.ContactCategory;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.SyncSession;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncTaskRunner implements ISyncProcessorObsv, SyncCallback {

	/**
	 * Static, so every runner reads and writes the same value; -1 means unset.
	 */
	private static int syncType = -1;
	private static int syncState = -1;
	
	private ISyncProcessor processor = null;
	private SyncTask task = null;
	private ISyncProcessorObsv listener = null;
	private Context context = null;
	private boolean initialized = false;

	// Settings
	
	private int syncOption = -1;
	
	/**
	 * Only stores the settings; the processor is not built until an entry point calls
	 * initProcessor.
	 */
	public SyncTaskRunner(Context c, ISyncProcessorObsv l, int syncMode, String userAccount, String token, int dataType, int syncFlags, int opt) {
		context = c;
		listener = l;
		
		this.syncMode = syncMode;
		this.userAccount = userAccount;
		this.token = token;
		this.dataType = dataType;
		this.syncFlags = syncFlags;
		this.syncOption = opt;
	}
	
	/**
	 * Field initializers run before the constructor body, so declaring these after the constructor
	 * does not reset the values it assigns.
	 */
	private int syncMode = 0;
	private String userAccount = null;
	private String token = null;
	private int dataType = 0;
	private int syncFlags = 0;
	
	/**
	 * Sends message 100 through onSyncStateChanged, which reads the task's page size, so
	 * initProcessor must run first. An empty contact list counts as success; any other failure
	 * sends message 101 and returns false so no sync runs.
	 */
	public boolean initTimeMachine() {
		PMessage msg = new PMessage();
		msg.msgId = 100;
		onSyncStateChanged(msg);
		
		ITimeMachine tmp = TimeMachineFactory.getTimeMachineProcessor(context, null);
		Logger.i("SyncInit", "begin");
		ITimeMachine.TimeMachineReturnValue ret = ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_SUCCESS;
		ret = tmp.generateLocalTimeMachine();
		if (ret == ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_SUCCESS) {
			// succ
			Logger.i("SyncInit", "creat succ");
		} else if (ret == ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_CONTACT_IS_EMPTY) {
			// empty contact
		} else {
			msg.msgId = 101;
			onSyncStateChanged(msg);
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onRestoreSync() {
		if (!initProcessor())
			return;

		task.setPageSize(201);
		if (initTimeMachine()) {
			runSyncTask();
		}
	}

	@Override
	public void onBackupSync() {
		if (!initProcessor())
			return;

		task.setPageSize(215);
		if (initTimeMachine()) {
			runSyncTask();
		}
	}

	@Override
	public void onFullSync() {
		if (!initProcessor())
			return;

		task.setPageSize(-213);
		if (initTimeMachine()) {
			Logger.i("SyncInit", "begin sync");
			runSyncTask();
		}
	}

	/**
	 * Builds the processor and task once and reuses them. The processor gets this runner as
	 * observer, so its messages come through onSyncStateChanged, plus the current contact count
	 * and the dynamic cipher bytes. It returns true on every path, so the callers' early returns
	 * do not fire.
	 */
	private boolean initProcessor() {
		if (processor == null) {
			processor = SyncProcessorFactory.getSyncProcessor(context, this, 2);
			int recordNum = RecordNumProcessor.getContactNum();
			byte[] cipher = DynamicKey.getCipherBytes();
			processor.initSyncSettings(syncMode, 
					userAccount, 
					token, 
					cipher,
					dataType, 
					syncFlags,
					syncOption,
					recordNum);
		}
		
		if (task == null) {
			// The task starts at page 1 with the contact category enabled and full sync taken from
			// the stored preference; each entry point sets its own page size because the task is
			// reused.
			task = new SyncTask();
			ContactCategory cate = new ContactCategory();
			cate.setEnabled(true); // 启用
			cate.setFullSync(PreferenceStore.isFullSyncEnabled());
			task.setCategory(cate);
			task.setPageIndex(1);
		}
		
		return true;
	}
	
	private void runSyncTask() {
		processor.addSyncTask(task);
		
		// It is the first time to sync, set the sync type
		SyncSession.getInstance().setSyncType(SyncSession.SyncType.FIRST_SYNC);
		processor.syncData();
	}
	
	@Override
	public void onSyncStateChanged(PMessage msg) {
		// A page size of -213 is set only by onFullSync and onResetSync, so only those runs roll
		// back, and only for a failed result. The rollback happens before the listener hears of
		// the message.
		if ((task.getPageSize() == -213) && isRollbackNeeded(msg)) {
				rollBackTimeMachine();
		}
		
		if (listener != null) {
			listener.onSyncStateChanged(msg);
		}
	}

	private void rollBackTimeMachine() {
		ITimeMachine tmp = TimeMachineFactory.getTimeMachineProcessor(context, null);
		// With no local time machine there is nothing to roll back to, and the call does nothing.
		TimeMachineVersionInfo info = tmp.getLocalTimeMachine();
		// 回滚前，必须要有一个时光机，如果没有的话，说明程序异常了
		if(info != null){
			tmp.rollBack2LocalTimeMachineVersion(info.getId());
		}
	}
	
	private boolean isRollbackNeeded(PMessage msg) {
		// Rolls back only for message 8216 whose obj1 is a list with a DataSyncResult first, and
		// only when that result is non-zero.
		if (msg.msgId == 8216 && msg.obj1 != null) {
			List list = (List) msg.obj1;
			if (list != null && list.get(0) != null) {
				if (((DataSyncResult) list.get(0)).getResult() != 0) { // 非成功
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public byte[] onPostSyncData(String url, byte[] data, AtomicInteger arg2) {
		return null;
	}

	@Override
	public void onResetSync() {
		// Unlike the other entry points, reset takes no new time machine snapshot and sends no
		// message 100, so a rollback after a failed reset uses whatever local time machine already
		// exists.
		if (!initProcessor())
			return;
		task.setPageSize(-213);
		runSyncTask();
	}

	@Override
	public void onRetrySync() {
		if (!initProcessor())
			return;
		// Uses the same page size as a backup.
		task.setPageSize(215);
		if (initTimeMachine()) {
			runSyncTask();
		}
	}

	// 标记当前同步的类型 恢复/备份/重置
	public static void setSyncType(int type) {
		SyncTaskRunner.syncType = type;
	}

	public static int getSyncType () {
		return SyncTaskRunner.syncType;
	}

	public static void resetSyncType() {
		SyncTaskRunner.syncType = -1;
	}
	
	/**
	 * Shares the value across all runners through the static field.
	 */
	public static void setSyncState(int state) {
		SyncTaskRunner.syncState = state;
	}
}
