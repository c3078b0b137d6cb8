/*
 * Builds a recycle-bin view from two sources, restores chosen entries, and reports each outcome to
 * a RecycleCallback as a PMessage. The cloud source takes the ids that syncCollectLocalDataChange
 * reports as deleted, queries the cloud data processor with them and keeps only orders with mode
 * 2. The local source comes from the recycle processor. Restores record their mode bits and id
 * lists in shared fields, run on a RestoreThread and, on success, start a sync whose results come
 * back through onSyncStateChanged. Callbacks are delivered on the worker or sync threads, not on
 * the caller's thread.
 */
package com.tencent.qqpim.bll.recycle;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.GetCloudDataProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.RecycleFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.BaseHighPriorityThread;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IRecycleProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.core.CipherHolder;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.qqpim.sdk.defines.SyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.statistics.change.LocalDataChange;
import com.tencent.qqpim.sdk.sync.datasync.dhw.state.DhwSyncState;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.SyncLogUpdater;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import app.model.Order;

public class RecycleLogic implements ISyncProcessorObsv {
	private final Context context;
	private final AccountInfo params;
	private final IRecycleProcessor recycleProcessor;
	private final RecycleCallback listener;

	private final byte modeNone = 0x0;
	/**
	 * Bit flags for operation. restoreBoth ORs them to 0x03, and doRestore tests each bit with
	 * AND, so 0x01 means local only and 0x02 means web only.
	 */
	private final byte modeLocal = 0x01;
	private final byte modeWeb = 0x02;

	/**
	 * Written by startRestore and copied by each RestoreThread when it is created.
	 */
	private ArrayList<Integer> selectedIds = null;
	/**
	 * Ids passed by restoreWeb or restoreBoth. Like selectedIds, startRestore writes it and each
	 * RestoreThread copies the reference when it is constructed.
	 */
	private ArrayList<Integer> deleteIds = null;

	/**
	 * Mode bits from the latest startRestore call. RestoreThread reads this value once, at
	 * construction.
	 */
	private byte operation;

	/**
	 * params and recycleProcessor are final and bound to the account that is current at
	 * construction, so later account changes do not reach this instance.
	 */
	public RecycleLogic(Context context, RecycleCallback cb) {
		this.context = context;
		listener = cb;
		IAccountInfo accInfo = AccountInfoFactory.getAccountInfo();
		params = new AccountInfo(accInfo.getAccountType(), accInfo.getAccount(), accInfo.getLoginKey(),
				PreferenceStore.getInstance().getAccountExtra(), PlatformInfo.getClientId());
		recycleProcessor = RecycleFactory.getRecycelProcessor(context, accInfo.getAccount());
	}

	/**
	 * Runs both loads one after the other on a new thread. If either source succeeds, the listener
	 * gets msgId 0 with the merged list in obj1 (cloud entries first, then local). If both fail,
	 * it gets msgId 1.
	 */
	public void loadRecycleList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean getWebRecycleDataSuc = false;
				PMessage webRecycle = getCloudRecycleData();
				PerfTracker.endAndReset("get_recyclebin_list");
				// getCloudRecycleData returns msgId 4 with null obj1 when nothing was deleted
				// locally, so that case counts as a cloud failure here.
				if (4 == webRecycle.msgId && webRecycle.obj1 != null) {
					getWebRecycleDataSuc = true;
				}

				boolean getLocalRecycleDataSuc = false;
				PMessage localRecycle = recycleProcessor.getRecycle(params);
				// Local success needs both msgId 0 and arg1 0. A nonzero msgId fails silently,
				// without the log line.
				if (0 == localRecycle.msgId) {
					if (localRecycle.arg1 == 0) {
						getLocalRecycleDataSuc = true;
					} else {
						Logger.e("RecycleLogic", "get recycle data fail");
					}
				}
				PerfTracker.endAndReset("get_recyclebin_list");

				// msgId 0: 加载成功, 1: 加载失败
				PMessage finalRecyleResult = new PMessage();

				ArrayList<Order> tempWebList = new ArrayList<Order>();
				if (getWebRecycleDataSuc || getLocalRecycleDataSuc) {
					finalRecyleResult.msgId = 0;
					if (getWebRecycleDataSuc) {
						if (webRecycle.obj1 != null) {
							ArrayList<Order> tempWebRecycle = (ArrayList<Order>) webRecycle.obj1;
							for (Order order : tempWebRecycle) {
								tempWebList.add(order);
							}
						}
					}
					if (getLocalRecycleDataSuc) {
						ArrayList<Order> tempLocalRecycle = (ArrayList<Order>) localRecycle.obj1;
						for (Order order : tempLocalRecycle) {
							// Cloud entries keep mode 2 from the filter in getCloudRecycleData, so
							// mode 32 marks which merged entries are local. The processor's Order
							// objects are changed in place.
							order.mode = 32;
							tempWebList.add(order);
						}
					}
					finalRecyleResult.obj1 = tempWebList;
				} else {
					finalRecyleResult.msgId = 1;
					// arg1 always carries the local error code, even though the cloud side failed
					// too.
					finalRecyleResult.arg1 = localRecycle.arg1;
				}

				if (listener != null) {
					listener.onResult(finalRecyleResult);
				}
			}
		}, "thread_get_web_recycle_data");
		thread.start();
	}

	/**
	 * Runs synchronously. It returns msgId 4 with the mode-2 orders in obj1 and the queried ids in
	 * obj2. It returns msgId 5 (arg1 left as the processor set it) when the cloud call reports
	 * nonzero arg1. It returns a fresh msgId 4 with null obj1 when the deleted-id list is null or
	 * empty.
	 */
	public PMessage getCloudRecycleData() {
		boolean haveDel = false;
		//localIds:本地已删除的 id 集合
		List<String> localIds = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, params.account, true, true).getDelIds();
		if (localIds != null && localIds.size() != 0) {
			haveDel = true;
		}
		PMessage webRecycle = null;
		ArrayList<Order> webList = null;
		if (haveDel) {
			webRecycle = GetCloudDataProcessorFactory.getCloudDataProcessor().getCloudData(
					AccountInfoFactory.getAccountInfo().getAccInfo(), ImeiUtil.getImei(), 2,
					(ArrayList<String>) localIds);
			if (0 == webRecycle.arg1) {
				ArrayList<Order> tempWebRecycle = (ArrayList<Order>) webRecycle.obj1;
				webList = new ArrayList<Order>();
				for (Order order : tempWebRecycle) {
					if (2 == order.mode) {
						webList.add(order);
					}
				}
				webRecycle.msgId = 4;
				webRecycle.obj1 = webList;
				webRecycle.obj2 = localIds;
			} else {
				webRecycle.msgId = 5;
			}
		} else {
			String errorMsg = "not found del data";
			// The logged text ends with "null" or "size 0", which tells those two empty cases
			// apart.
			errorMsg += ((localIds == null) ? "null" : "size 0");
			Logger.e("RecycleLogic", errorMsg);

			webRecycle = new PMessage();
			webRecycle.msgId = 4;
			webRecycle.obj1 = null;
		}
		return webRecycle;
	}

	/**
	 * Synchronous count of the same two sources. Any failure yields -1 instead of a partial count:
	 * a cloud arg1 other than 0, a local msgId other than 0, or a local arg1 other than 0. For
	 * example, 3 cloud orders with mode 2 and 4 local orders return 7. With no local deletions the
	 * cloud call is skipped and the cloud count is 0.
	 */
	public int getRecycleCount2() {
		Logger.i("RecycleLogic", "getRecycleCount() get data change begin");
		LocalDataChange localDataChange = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1,
				params.account, true, true);
		Logger.i("RecycleLogic", "getRecycleCount() get data change end");

		int webRecycleNumber = 0;
		//localIds:本地已删除的 id 集合
		List<String> localIds = localDataChange.getDelIds();
		if (localIds == null || localIds.size() == 0) {
			webRecycleNumber = 0;
		} else {
			PMessage webRecycle = GetCloudDataProcessorFactory.getCloudDataProcessor().getCloudData(
					AccountInfoFactory.getAccountInfo().getAccInfo(), ImeiUtil.getImei(), 2,
					(ArrayList<String>) localIds);

			if (0 == webRecycle.arg1) {
				ArrayList<Order> tempWebRecycle = (ArrayList<Order>) webRecycle.obj1;
				ArrayList<Order> webList = new ArrayList<Order>();
				for (Order order : tempWebRecycle) {
					if (2 == order.mode) {
						webList.add(order);
					}
				}
				webRecycleNumber = webList.size();
			} else {
				return -1;
			}
		}

		PMessage localRecycle = recycleProcessor.getRecycle(params);
		ArrayList<Order> localList = new ArrayList<Order>();
		if (0 == localRecycle.msgId) {
			if (localRecycle.arg1 == 0) {
				ArrayList<Order> tempLocalRecycle = (ArrayList<Order>) localRecycle.obj1;
				for (Order order : tempLocalRecycle) {
					// The list is only used for its size, but the orders are still retagged in
					// place, as in loadRecycleList.
					order.mode = 32;
					localList.add(order);
				}

				return (webRecycleNumber + localList.size());
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Maps the identity-check code to the callback's error code: 2→2, 3→5, 4→3, 5→602 and 7→601.
	 * Any other code passes through, e.g. 9 stays 9.
	 */
	private int mapErrorCode(int netErrorCode) {
		int errorCode;
		switch (netErrorCode) {
			case 2:
				errorCode = 2;
				break;
			case 3:
				errorCode = 5;
				break;
			case 4:
				errorCode = 3;
				break;
			case 5:
				errorCode = 602;
				break;
			case 7:
				errorCode = 601;
				break;
			default:
				errorCode = netErrorCode;
				break;
		}
		return errorCode;
	}

	/**
	 * The RestoreThread is constructed on the calling thread, so its field initializers copy these
	 * values before start. A later startRestore call therefore cannot change the arguments of a
	 * thread already created.
	 */
	private void startRestore(byte operation, ArrayList<Integer> selectedIds, ArrayList<Integer> deleteIds) {
		this.operation = operation;
		this.selectedIds = selectedIds;
		this.deleteIds = deleteIds;
		new RestoreThread("thread_restore_from_recycle").start();
	}

	/**
	 * operation becomes 0x03: the local map is updated for deleteIds, then one operateWebRecycle
	 * call carries both lists.
	 */
	public void restoreBoth(ArrayList<Integer> selectedIds, ArrayList<Integer> deleteIds) {
		startRestore((byte) (modeLocal | modeWeb), selectedIds, deleteIds);
	}

	public void restoreWeb(ArrayList<Integer> deleteIds) {
		startRestore(modeWeb, null, deleteIds);
	}

	public void restoreLocal(ArrayList<Integer> selectedIds) {
		startRestore(modeLocal, selectedIds, null);
	}

	/**
	 * Called from doRestore on the restore thread, only after operateWebRecycle returned arg1 0.
	 * Passing this as the observer routes the sync's progress to onSyncStateChanged. The task,
	 * category config and RECYCLE scene are all set before syncData starts the sync.
	 */
	private void startTwoWaySync() {
		ISyncProcessor syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 2);
		IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
		int localContactMaxSysId = StatisticsFactory.getStatisticsUtil().getLocalContactNum(context);
		int currentContactNumResult = RecordNumProcessor.getContactNum();
		PerfTracker.endAndReset("recyclebin_restore");
		syncProcessor.initSyncSettings(accountInfo.getAccountType(), accountInfo.getAccount(), accountInfo.getLoginKey(),
				CipherHolder.getCipherBytes(), 1, PlatformInfo.getSyncClientInfo(), localContactMaxSysId, currentContactNumResult);
		SyncTask syncTask = new SyncTask();
		syncTask.setSyncType(200);
		SyncCategory syncCategory = new SyncCategory();
		syncCategory.setEnabled(true);
		syncCategory.setConfig(PreferenceStore.getCategoryConfig());
		syncTask.setCategory(syncCategory);

		syncTask.setSyncFlag(1);

		syncProcessor.addSyncTask(syncTask);
		DhwSyncState.getInstance().setScene(DhwSyncState.Scene.RECYCLE);

		syncProcessor.syncData();

	}

	/**
	 * Only msgIds 8192 and 8216 are handled. For 8216, each SyncResult is handled in turn: code 4
	 * records a cancel with no callback, code 0 reports msgId 2, and any other code reports msgId
	 * 3.
	 */
	@Override
	public void onSyncStateChanged(PMessage msg) {
		switch (msg.msgId) {
		case 8192:
			PerfTracker.endAndReset("recyclebin_restore");
			break;

		case 8216:
			List<SyncResult> resultList = (List<SyncResult>) msg.obj1;

			// A null list, or a null element further down, returns at once. That skips stopTiming
			// and, for a null element, the log-type update for the remaining results.
			if (resultList == null) {
				Logger.e("RecycleLogic", "recycle two fast sycn failed : resultList == null");
				return;
			}
			PerfTracker.endAndReset("recyclebin_restore");

			int size = resultList.size();
			for (int i = 0; i < size; i++) {
				SyncResult result = resultList.get(i);

				if (result == null) {
					Logger.e("RecycleLogic", "recycle two fast sycn failed : result == null");
					return;
				}
				int errorCode = result.getResultCode();
				Logger.i("RecycleLogic", "recycle two fast sycn : " + errorCode);

				switch (errorCode) {
				case 4:
					SyncFlowCollector.getInstance().onSyncCancel(result.getSyncType());
					break;

				case 0:
					Logger.i("RecycleLogic", "two-way fast sync succ");
					SyncFlowCollector.getInstance().onSyncSucc(result.getSyncType());
					// The incoming msg object itself is changed and passed on, so with several
					// results each callback receives the same instance, overwritten by the next
					// one.
					msg.msgId = 2;
					if (listener != null) {
						listener.onResult(msg);
					}
					break;

				default:
					SyncFlowCollector.getInstance().onSyncFail(result.getSyncType(), errorCode);
					msg.msgId = 3;
					msg.arg1 = errorCode;
					// arg2 tells failure stages apart in msgId 3 messages: 0 for identity or
					// recycle-operation failures, 1 for sync failures and 2 for the local map
					// update.
					msg.arg2 = 1;
					if (listener != null) {
						listener.onResult(msg);
					}
					break;
				}
				// Runs for every non-null result, cancels included.
				SyncLogUpdater.updateLastSyncLogOperationType(5);
			}

			PerfStatsDelegate.stopTiming();

			break;
		}
	}

	/**
	 * Supplies no response bytes: it returns null whatever URL or data it gets.
	 */
	@Override
	public byte[] onPostSyncData(String postUrl, byte[] postData, AtomicInteger syncError) {
		return null;
	}

	private class RestoreThread extends BaseHighPriorityThread {
		private final ArrayList<Integer> selectedIds = RecycleLogic.this.selectedIds;
		private final ArrayList<Integer> deleteIds = RecycleLogic.this.deleteIds;
		private final byte operation = RecycleLogic.this.operation;

		public RestoreThread(String name) {
			super.setName(name);
		}

		@Override
		public void run() {
			super.run();
			// The identity check runs before any restore work. On a nonzero code the listener gets
			// msgId 3 with the mapped code and arg2 0, and doRestore is never reached.
			int userRetVal = UserIdentityProcessor.getInstance().getUserIdentity2();
			if (userRetVal != 0) {
				if (listener != null) {
					PMessage errorMessage = new PMessage();
					errorMessage.msgId = 3;
					errorMessage.arg1 = mapErrorCode(userRetVal);
					errorMessage.arg2 = 0;
					listener.onResult(errorMessage);
				}
				Logger.i("RecycleLogic", "notifyRecycleRespResult init failed " + userRetVal);
			} else {
				PerfTracker.endAndReset("recyclebin_restore");
				doRestore(selectedIds, deleteIds, operation);
			}
		}

	}

	/**
	 * With the web bit set, the local map update runs first. If it returns msgId 2, the listener
	 * gets a failure with arg2 2 and no cloud call is made. An operation with neither bit set, or
	 * a null recycleProcessor, produces no callback at all.
	 */
	private void doRestore(ArrayList<Integer> selectedIds, ArrayList<Integer> deleteIds, byte operation) {
		if (recycleProcessor != null) {
			SyncFlowCollector.getInstance().onSyncBegin();

			PMessage recycleResult = null;

			if ((operation & modeWeb) != 0) {
				Logger.i("RecycleLogic", "Local map...");
				PMessage localMapResult = recycleProcessor.updateMapItemDeleteOnLocal(deleteIds, false);
				if (localMapResult.msgId == 2) {
					Logger.e("RecycleLogic", "update local map fail");
					PMessage message = new PMessage();
					message.msgId = 3;
					message.arg2 = 2;
					if (listener != null) {
						listener.onResult(message);
					}
					return;
				}
				PerfTracker.endAndReset("recyclebin_restore");

				if ((operation & modeLocal) != 0) {
					recycleResult = recycleProcessor.operateWebRecycle(params, selectedIds, (short) 3,
							deleteIds, (short) 0);
				} else {
					recycleResult = recycleProcessor.operateWebRecycle(params, deleteIds, (short) 0);
				}

				PerfTracker.endAndReset("recyclebin_restore");
			} else if ((operation & modeLocal) != 0) {
				recycleResult = recycleProcessor.operateWebRecycle(params, selectedIds, (short) 3);
				PerfTracker.endAndReset("recyclebin_restore");
			}

			if (recycleResult != null) {
				if (recycleResult.arg1 == 0) {
					Logger.i("RecycleLogic", "notifyRecycleRespResult syncTwoWayFast");
					startTwoWaySync();
				} else {
					SyncFlowCollector.getInstance().onSyncFail(0, -99);
					// The recorded value offsets the processor code by 41000, e.g. arg1 7 records
					// 41007.
					PerfStatsDelegate.recordSpan(30050, 0, recycleResult.arg1 + 41000, 4);

					Logger.e("RecycleLogic", "OPERATE_RECYCLE_DATA fail");
					// The processor's own message is reused as the callback message, so arg1 keeps
					// its error code.
					recycleResult.msgId = 3;
					recycleResult.arg2 = 0;
					if (listener != null) {
						listener.onResult(recycleResult);
					}
				}
			}
		}

	}
}
