/*
 * Restores contacts, SMS and call logs from one backup record. prepareRestore clears the shared
 * cancel flag, points LocalSyncBaseOperator.workDir at the record's directory and signals the
 * start. Each requested type then runs its restore operator with the count stored in the record.
 * The run ends with onAllRestoreFinish(2) when cancelled, (1) when any operator returned 0, and
 * (0) otherwise.
 */
package com.tencent.belnonor.sdk.apps.localprocessor;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreProcessor;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import app.backup2.CallLogRestoreOperator;
import app.backup2.ContactRestoreOperator;
import app.backup2.LocalSyncBaseOperator;
import app.backup2.SmsRestoreOperator;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class LocalRestoreProcessorImpl implements ILocalRestoreProcessor {
	/**
	 * 恢复时的回调
	 */
	ILocalRestoreObserver observer = null;

	/**
	 * 默认构造函数
	 * 
	 * @param listener 恢复时的回调
	 */
	public LocalRestoreProcessorImpl(final ILocalRestoreObserver listener) {
		this.observer = listener;
	}

	@Override
	public void restoreFromSDCard(BackupItem backupItem, List<Integer> taskList) {
		// Returns before prepareRestore, so the observer gets no begin or finish callback for
		// empty tasks or a null record.
		if (taskList == null || taskList.size() == 0 || backupItem == null) {
			return;
		}
		int resultCode = 0;
		prepareRestore(backupItem);
		int backupContactCount = backupItem.getCount();
		// Counts come from the reused BackupItem fields written at backup time: count holds
		// contacts, type holds call logs and status holds SMS.
		int backupCalllogCount = backupItem.getType();
		int backupSmsCount = backupItem.getStatus();
		for (int f = 0, size = taskList.size(); f < size; f++) {
			int type = taskList.get(f);
			int resultCodeTemp = -1;
			if (type == 1) {// 通讯录
				ContactRestoreOperator operator = new ContactRestoreOperator(observer);
				resultCodeTemp= operator.restore(backupContactCount);
			} else if (type == 4) {// 短信
				SmsRestoreOperator operator = new SmsRestoreOperator(observer);
				resultCodeTemp =  operator.restore(backupSmsCount);
			} else if (type == 16) {// 通话记录
				CallLogRestoreOperator operator = new CallLogRestoreOperator(observer);
				resultCodeTemp = operator.restore(backupCalllogCount);
			}
			// Only an exact 0 counts as a failure; unknown types keep -1 and are ignored. Example:
			// with [1, 16], contacts return 0 and call logs return 5, so the run finishes with 1.
			if(resultCodeTemp==0){
				resultCode = 1;
			}
			if (LocalSyncBaseOperator.cancelled) {
				break;
			}
		}

		// Cancellation takes precedence over the failure code.
		if (LocalSyncBaseOperator.cancelled) {
			observer.onAllRestoreFinish(2);
			logRestoreFinish();
			return;
		}
		
		if (resultCode != 0) {
			observer.onAllRestoreFinish(1);
		} else {
			observer.onAllRestoreFinish(0);
		}
		logRestoreFinish();

	}
	
	/**
	 * 恢复结束
	 */
	private void logRestoreFinish() {
		Logger.i("LocalRestoreProcessor", "restore finish!!!");
	}

	/**
	 * 准备恢复,设置工作目录并通知开始恢复
	 */
	private void prepareRestore(BackupItem backupItem) {
		setCancelled(false);
		LocalSyncBaseOperator.workDir = backupItem.getNumber();
		observer.onAllRestoreProgressBegin();
	}

	@Override
	public void userCancel() {
		setCancelled(true);
	}

	/**
	 * 设置用户取消恢复
	 * 
	 * @param flag 是否已经取消 
	 */
	private void setCancelled(boolean flag) {
		LocalSyncBaseOperator.cancelled = flag;
	}

}
