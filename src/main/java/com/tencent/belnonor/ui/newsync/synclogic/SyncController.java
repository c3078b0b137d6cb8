/*
 * Starts contact sync work off the calling thread and tracks whether a run is active with one
 * syncing flag. The controller builds a single message queue and gives that same instance to both
 * the dispatcher and the ContactSyncController runner, so the dispatcher reads from the queue the
 * runner was given. A run sets syncing, hands work to the runner, then starts dispatch, whose
 * callback clears syncing once a terminal message is handled. The query methods read flags back
 * from the runner after a run.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import executor.BackgroundExecutor;
import storage.StorageInfo;
import storage.StorageManager2;

/**
 * 组合消息队列、分发器与同步执行器，对外提供同步入口
 */
public class SyncController {
    private static final String TAG = "c";
    private ContactSyncController syncRunner;
    private SyncDispatcher dispatcher;
    private SyncMessageQueue messageQueue;
    private Activity activity;

    private volatile boolean syncing = false;

    /**
     * With a null activity the constructor returns before anything is built, so the queue,
     * dispatcher and runner stay null.
     */
    public SyncController(Activity activity) {

        if (activity == null)
            return;

        this.activity = activity;
        this.messageQueue = new SyncMessageQueue();
        this.dispatcher = new SyncDispatcher(messageQueue);
        this.syncRunner = new ContactSyncController(messageQueue, this.activity);

    }

    /**
     * 注册 context 中的事件
     */
    public void addListener(SyncMessageListener listener) {
        if (listener == null)
            return;

        dispatcher.addListener(listener);
    }

    public void removeListenersByState(int state){
        dispatcher.removeListenersByState(state);
    }
	
		/**
		 * Runs on BackgroundExecutor, so the caller returns at once. When pushMessage is false no
		 * dispatch starts here, and syncing stays true; later startSync calls then return early
		 * until another path, such as beginSync, runs resetSyncingState.
		 */
		public void startSync(final boolean pushMessage,
            final Bundle excludeCondition, final int syncType) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 连续点击同步时，这里做屏蔽
                FileLog.logInfo(TAG + "SYNCBUTTON", "sync");
                // Check and set share one lock, so of two quick taps only the first gets through;
                // the second sees syncing true and returns.
                synchronized (SyncController.this) {
                    if (syncing) {
                        return;
                    }
                    syncing = true;
                }
                // Without storage info the runner starts only inside refreshStorageInfo's
                // callback, and the StorageInfo it receives is not used.
                if (StorageManager2.getInstance().getStorageInfo() == null) {
                    FileLog.logInfo("SyncBaseFragment", "account == null");
                    StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                        @Override
                        public void result(StorageInfo storageInfo) {
                            syncRunner.startSync(excludeCondition, syncType);

                            if (pushMessage) {
                                FileLog.logInfo("SyncBaseFragment", "sync pushMessage");
                                resetSyncingState();
                            } else {
                                FileLog.logInfo("SyncBaseFragment", "pushMessage !pushMessage");
                            }

                        }
                    });
                } else {
                    FileLog.logInfo("SyncBaseFragment", "account = null");
                    syncRunner.startSync(excludeCondition, syncType);

                    if (pushMessage) {
                        FileLog.logInfo("SyncBaseFragment", "sync pushMessage");
                        resetSyncingState();
                    } else {
                        FileLog.logInfo("SyncBaseFragment", "pushMessage !pushMessage");
                    }

                }

            }
        });
    }

    /**
     * syncing becomes false only in onDispatchOver, which fires when the dispatcher handles a
     * terminal message; until then startSync calls are ignored.
     */
    private void resetSyncingState() {
        dispatcher.dispatch(new SyncDispatcher.DispatchCallback() {
            @Override
            public void onDispatchOver() {
                synchronized (SyncController.this) {
                    syncing = false;
                }
            }
        });
	}
	
    /**
     * Sets syncing without the duplicate check startSync uses. Dispatch starts before
     * sendSyncResult, and its loop keeps polling until a terminal message, so anything queued
     * afterwards is still seen.
     */
    public void beginSync(Bundle excludArgs, boolean fromTimer) {
        synchronized (this) {
            syncing = true;
        }
        resetSyncingState();
        syncRunner.sendSyncResult(excludArgs, fromTimer);


    }

	/**
	 * Missing flags or a missing key count as success here and in isSyncHadChange;
	 * isSyncHadTimeMachineCreate defaults to false instead.
	 */
	public boolean isSyncSuccess() {
		Bundle bundle = syncRunner.getSyncFlags();
		if (bundle == null) {
			return true;
		}
		return bundle.getBoolean("SYNC_SUCCESS", true);
	}

	public boolean isSyncHadChange() {
        Bundle bundle = syncRunner.getSyncFlags();
        if (bundle == null) {
            return true;
        }
        return bundle.getBoolean("SYNC_HAD_CHANGE", true);
	}

	public boolean isSyncHadTimeMachineCreate() {
		Bundle bundle = syncRunner.getSyncFlags();
		if (bundle == null) {
			return false;
		}
		return bundle.getBoolean("SYNC_HAD_TIMEMACHINE_CREATE", false);
	}

	public List<TimeMachineVersionInfo> getTimeMachineVersions() {
		return syncRunner.getTimeMachineVersions();
	}


}
