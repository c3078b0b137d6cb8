/*
 * Collects local backup state for callers: call log, SMS and contact counts from the statistics
 * utility, whether external storage is mounted and how much it is used, the backup records found
 * under the backup root, deletion of those records, and the APKs stored in one backup. Records
 * come from LocalSyncFileUtil, and each record's getNumber holds its backup directory, which
 * deleteBackups and listSoftware then use as a path.
 */
package com.tencent.belnonor.sdk.apps.localprocessor;

import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.qqpim.sdk.apps.soft.ApkInfo;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupSummary;
import com.tencent.belnonor.sdk.apps.localutil.LocalSyncFileUtil;
import app.backup2.LocalSyncBaseOperator;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.DeviceProps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地备份辅助类
 */
public class BackupTaskUtil {

	/**
	 * BackupSummary fields are reused for counts: failed holds call logs, total holds contacts and
	 * added holds SMS. Only when detailInfo is true are items filled with ApplicationManager's app
	 * list.
	 */
	public static final BackupSummary buildBackupSummary(boolean detailInfo) {
		IStatisticsUtil statisticsUtil = StatisticsFactory.getStatisticsUtil();
		int localCalllogNum = statisticsUtil.getLocalCalllogNum(ContextHolder.context);
		int localSmsNum  = statisticsUtil.getLocalSmsNum(ContextHolder.context);
		int localContactNum  = statisticsUtil.getLocalContactNum(ContextHolder.context);
		BackupSummary backupSummary = new BackupSummary();
		backupSummary.setFailed(localCalllogNum);
		backupSummary.setTotal(localContactNum);
		backupSummary.setAdded(localSmsNum);
		if(detailInfo){
			backupSummary.setItems(new ApplicationManager(ContextHolder.context).getApps(false, false, true, true));
		}
		return backupSummary;
	}
	
	public static final boolean isPlatformReady() {
		return FileUtils.isExternalStorageMounted();
	}
	
	/**
	 * 获取当前的存储信息
	 * @return 存储信息, 外部存储不可用时为null
	 */
	public static final DeviceProps.MemoryUsage createPlatformSnapshot() {
		// Stays null when external storage is not mounted, so callers must check before reading
		// usage.
		DeviceProps.MemoryUsage snapshot = null;
		if (isPlatformReady()) {
			snapshot = new DeviceProps.MemoryUsage();
			DeviceProps.fillExternalUsage(snapshot);
		}
		return snapshot;
	}
	
	/**
	 * 获取备份记录
	 * @return 按倒序排列的备份记录, 没有记录时为null
	 */
	public static final List<BackupItem> listBackups() {
		// Records are parsed from property files found recursively under the default backup root;
		// a missing or empty result becomes null rather than an empty list.
		List<BackupItem> backupItems = LocalSyncFileUtil.listBackupRecords(LocalSyncBaseOperator.backupDir + "/");
		if (backupItems == null || backupItems.size() == 0) {
			return null;
		}
		// Sorted by the reverse of BackupItem's natural ordering, in place on the returned list.
		Collections.sort(backupItems, Collections.reverseOrder());
		return backupItems;
	}
	
	/**
	 * 删除备份记录
	 * @param backupItems 备份记录
	 * @param index 要删除的记录下标, 小于0时删除全部
	 */
	public static final void deleteBackups(List<BackupItem> backupItems, int index) {
		// A negative index deletes every record, and an index past the end does nothing. Example:
		// with 3 items, index 3 returns at once, index -1 deletes all three directories, and index
		// 1 deletes only the second.
		if (backupItems == null || backupItems.size() == 0 || index >= backupItems.size()) {
			return;
		}
		if (index < 0) {
			for (int i = 0; i < backupItems.size(); i++) {
				String filepath = backupItems.get(i).getNumber();
				LocalSyncFileUtil.deleteRecursively(filepath);
			}
			return;
		}
		LocalSyncFileUtil.deleteRecursively(backupItems.get(index).getNumber());
	}

	/**
	 * 获取某次备份的应用程序列表
	 * @param backupItem 备份记录
	 * @return 应用程序列表
	 */
	public static List<ApkInfo> listSoftware(BackupItem backupItem) {
		ApplicationManager applicationManager = new ApplicationManager(ContextHolder.context);
		List<ApkInfo> apkInfoList =  new ArrayList<ApkInfo>();
		// Searches <backup dir>/software/ recursively for files ending in "apk"; files whose
		// ApkInfo is null are skipped, so the result is never null and is empty when nothing
		// parses.
		List<File> fileList = LocalSyncFileUtil.listFilesWithExtension(backupItem.getNumber() + "/software/", "apk", true);
		if(fileList!=null && fileList.size() > 0){
			int fileCount = fileList.size(); 
			for(int i=0;i<fileCount;i++){
				ApkInfo apkInfo = applicationManager.getApkInfo(fileList.get(i).getAbsolutePath());
				if(apkInfo!=null){
					apkInfoList.add(apkInfo);
				}
			}
		}
		return apkInfoList;
	}
		
}
