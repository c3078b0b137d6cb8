/*
 * Runs a local backup into a new timestamped work directory. prepareBackup first clears the cancel
 * flag and sets the work directory and time, all shared through LocalSyncBaseOperator static
 * fields. Then the contact (1), SMS (4) and call log (16) operators run in list order, and after
 * them the software operator runs on the app list. A cancel, or a zero count from any step,
 * deletes the whole work directory and ends with onBackupProcessFinish(null, 1) or (null, 0). On
 * success it writes an encrypted backup.property and reports a BackupItem.
 */
package com.tencent.belnonor.sdk.apps.localprocessor;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupProcessor;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.localutil.LocalSyncFileUtil;
import app.backup2.CallLogBackupOperator;
import app.backup2.ContactBackupOperator;
import app.backup2.LocalSyncBaseOperator;
import app.backup2.SmsBackupOperator;
import app.backup2.SoftwareBackupOperator;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 本地备份模块
 */
public class LocalBackupProcessorImpl implements ILocalBackupProcessor {

	/**
	 * 自定义备份路径
	 */
	private String backupDir = null;

	/**
	 * 备份回调 
	 */
	ILocalBackupObserver observer = null;

	/**
	 * 默认构造函数
	 * @param listener 备份回调
	 */
	public LocalBackupProcessorImpl(final ILocalBackupObserver listener) {
		this.observer = listener;
	}

	@Override
	public void backup2SDCard(List<Integer> backupTypeList, List<LocalAppInfo> list) {
		// With both lists empty, the method returns before onBackupProcessBegin, so the observer
		// receives no callbacks at all.
		if ((backupTypeList == null || backupTypeList.size() == 0) && (list == null || list.size() == 0)) {
			Logger.i("LocalBackupProcessor", "backup2SDCard,taskList is null");
			return;
		}
		observer.onBackupProcessBegin();
		// This must run before any operator. It clears the shared cancel flag and sets
		// LocalSyncBaseOperator.workDir and lastTime, which the operators, the cleanup below and the
		// property file all use.
		prepareBackup();// 准备备份,在内存卡创建工作目录
		// Counts returned by each operator's execute; they stay 0 for types that were not
		// requested.
		int backupContactCount = 0;
		int backupCalllogsCost = 0;
		int backupSmsCost = 0;
		boolean dataBackupSuccess = false;
		boolean appBackupSuccess = false;
		if (backupTypeList != null && backupTypeList.size() > 0) {
			// A result of 0 or less from any data operator breaks the loop with dataBackupSuccess
			// false, which discards earlier successes too. Example: [1, 4] with 50 contacts and 0
			// SMS deletes the directory and reports (null, 0). Unknown type values leave the flag
			// unchanged.
			for (int f = 0, size = backupTypeList.size(); f < size; f++) {
				int type = backupTypeList.get(f);
				if (type == 1) {// 通讯录
					ContactBackupOperator operator = new ContactBackupOperator(observer);
					backupContactCount = operator.execute();
					if (backupContactCount > 0) {
						dataBackupSuccess = true;
					} else {
						dataBackupSuccess = false;
						break;
					}
				} else if (type == 4) {// 短信
					SmsBackupOperator operator = new SmsBackupOperator(observer);
					backupSmsCost = operator.execute();
					if (backupSmsCost > 0) {
						dataBackupSuccess = true;
					} else {
						dataBackupSuccess = false;
						break;
					}
				} else if (type == 16) {// 通话记录
					CallLogBackupOperator operator = new CallLogBackupOperator(observer);
					backupCalllogsCost = operator.execute();
					if (backupCalllogsCost > 0) {
						dataBackupSuccess = true;
					} else {
						dataBackupSuccess = false;
						break;
					}
				}
				if (LocalSyncBaseOperator.cancelled) {
					break;
				}
			}

			// Cancellation is checked before failure, so a cancelled run reports code 1 even if a
			// step also returned 0.
			if (LocalSyncBaseOperator.cancelled) {
				LocalSyncFileUtil.deleteRecursively(LocalSyncBaseOperator.workDir);
				Logger.i("LocalBackupProcessor", "backup2SDCard,usercancel=true");
				observer.onBackupProcessFinish(null, 1);
				return;
			}
			if(!dataBackupSuccess){//通讯录，短信，通话记录任何一项失败，则去掉备份目录
				LocalSyncFileUtil.deleteRecursively(LocalSyncBaseOperator.workDir);
				Logger.i("LocalBackupProcessor", "dataBackupSuccess=false");
				observer.onBackupProcessFinish(null, 0);
				return;
			}
		}else{
			// With no data types requested, only the app backup can make the run succeed.
			dataBackupSuccess = false;
		}

		int softwareCount = 0; 
		if (list != null && list.size() > 0) {
			Logger.i("LocalBackupProcessor", "dataBackupSuccess=false");
			SoftwareBackupOperator operator = new SoftwareBackupOperator(observer);
			// Zero apps backed up deletes the whole work directory, including data already backed
			// up. Example: contacts return 50 and software returns 0, so the result is (null, 0).
			softwareCount = operator.backupSoftware(list);
			if (LocalSyncBaseOperator.cancelled) {
				LocalSyncFileUtil.deleteRecursively(LocalSyncBaseOperator.workDir);
				observer.onBackupProcessFinish(null, 1);
				return;
			}
			if (softwareCount > 0) {
				appBackupSuccess = true;
			} else {
				LocalSyncFileUtil.deleteRecursively(LocalSyncBaseOperator.workDir);
				observer.onBackupProcessFinish(null, 0);
				return;
			}
			
		}
		// Every failure path above has already returned, so at this point at least one backup has
		// succeeded.
		if (dataBackupSuccess || appBackupSuccess) {//至少有一个备份成功了
			BackupItem backupItem = new BackupItem();
			// BackupItem fields are reused: type holds call logs, count holds contacts, status
			// holds SMS and version holds software. This is the same mapping that
			// parseBackupRecord restores and that restore reads.
			backupItem.setType(backupCalllogsCost);
			backupItem.setCount(backupContactCount);
			backupItem.setStatus(backupSmsCost);
			backupItem.setVersion(softwareCount);
			backupItem.setTime(LocalSyncBaseOperator.lastTime);
			// The property file is written before the observer is told, so the record is already
			// on disk when it gets the item.
			writeBackupProperty(backupContactCount, backupSmsCost, backupCalllogsCost, softwareCount);
			observer.onBackupProcessFinish(backupItem, 0);
		}
	}

	/**
	 * 写备份参数
	 * 
	 * @param contacts 通讯录个数
	 * @param sms 短信个数
	 * @param callLogs 通话记录个数
	 * @param software 软件个数
	 */
	private void writeBackupProperty(int contacts, int sms, int callLogs, int software) {
		// Writes KEY:value lines ending in CRLF, with VERSION 2. They are UTF-8 encoded, encrypted
		// with encrypt2 and turned into text by CipherUtil.decodeString. readFirstLine reverses
		// these steps using only the first line of the file.
		String filepath = LocalSyncBaseOperator.workDir + "/backup.property";
		StringBuilder sb = new StringBuilder();
		sb.append("VERSION:2").append("\r\n");
		sb.append("TIME:").append(LocalSyncBaseOperator.lastTime).append("\r\n");
		sb.append("CONTACT:").append(contacts).append("\r\n");
		sb.append("SMS:").append(sms).append("\r\n");
		sb.append("CALLLOG:").append(callLogs).append("\r\n");
		sb.append("SOFTWARE:").append(software).append("\r\n");
		byte[] encodeBytes = null;
		try {
			// UTF-8 is a charset every Java platform must support, so in practice the catch does
			// not run and the file is written.
			encodeBytes = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (encodeBytes != null) {
			byte[] data = LocalSyncBaseOperator.encrypt2(encodeBytes);
			LocalSyncFileUtil.writeTextFile(filepath, CipherUtil.decodeString(data));
		}
	}

	/**
	 * 准备备份,在内存卡创建备份目录
	 */
	private void prepareBackup() {
		// The flag is cleared first so that a cancel left over from an earlier run does not stop
		// this one.
		setCancelled(false);
		createBackupDirectory();

	}

	/**
	 * 创建备份目录
	 */
	private void createBackupDirectory() {
		File file;
		// A custom directory is resolved under LocalSyncBaseOperator.belnonorDir. mkdirs also creates
		// missing parents.
		if (backupDir == null) {// 备份到默认的路径
			file = new File(LocalSyncBaseOperator.backupDir);
		} else {
			file = new File(LocalSyncBaseOperator.belnonorDir + "/" + backupDir);
		}
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		// One timestamp names the directory (yyyy_MM_dd_HH_mm_ss) and is written as TIME, so the
		// folder and the record match. Two backups started within the same second get the same
		// directory, and mkdirs is skipped for the second.
		LocalSyncBaseOperator.lastTime = System.currentTimeMillis();
		Date date = new Date(LocalSyncBaseOperator.lastTime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String backupName = simpleDateFormat.format(date);
		LocalSyncBaseOperator.workDir = file.getPath() + "/" + backupName;// 工作目录处理;
		File file2 = new File(LocalSyncBaseOperator.workDir);
		if (!file2.exists() || !file2.isDirectory()) {
			file2.mkdirs();
		}
	}

	@Override
	public void userCancel() {
		// Only sets the shared flag; the loop above and the operators notice it when they check
		// it.
		setCancelled(true);
	}

	/**
	 * 设置用户是否取消备份
	 * 
	 * @param flag 是否已经取消
	 */
	private void setCancelled(boolean flag) {
		LocalSyncBaseOperator.cancelled = flag;
	}

	@Override
	public void setDir(String newDir) {
		this.backupDir = newDir;
	}

}
