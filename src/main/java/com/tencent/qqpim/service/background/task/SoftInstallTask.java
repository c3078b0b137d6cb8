/*
 * Background task that tracks installs of downloaded apps. ADD stores a SoftInstallEntity in the
 * install report table, CHECK matches a package against stored records and turns a match into
 * statistics, and UPLOAD hands pending usage data to ObteRelUsageUploader. The caller sets an
 * action, and for ADD and CHECK an entity, before run2 runs; with no action nothing happens. On a
 * CHECK match, reportFromSource picks named events by source type and counters by recommend and
 * install type. The record and its downloaded file are then removed, reportInstallSuccess sends an
 * install event, and pending reports are flushed.
 */
package com.tencent.qqpim.service.background.task;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.qqpim.apps.softbox.download.item.SoftItem;
import com.tencent.qqpim.apps.softbox.object.ReportKeyBuilder;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.stat.ReportDelegate;
import com.tencent.qqpim.sdk.h.usage.ObteRelUsageUploader;
import com.tencent.qqpim.sdk.h.usage.SoftInstallEntity;
import com.tencent.qqpim.sdk.h.usage.SoftInstallReportInfoDao;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.List;

public class SoftInstallTask extends BackgroundTask {
	public enum InstallAction
	{
		ADD, CHECK, UPLOAD;
		
		/**
		 * Copy constants
		 */
		public static InstallAction[] copyValues()
		{
			return values().clone();
		}
	}
	
	/**
	 * For ADD the whole entity is stored. CHECK reads only its packageName and reports the record
	 * found in the table instead.
	 */
	private SoftInstallEntity task;
	private InstallAction action;
	
	public void setTask(SoftInstallEntity task)
	{
		this.task = task;
	}
	
	private SoftInstallEntity getTask()
	{
		return this.task;
	}
	
	@Override
	public void run2() {
		InstallAction action = getAction();
		if (action != null)
		{
			switch (action)
			{
				case ADD:
					addMireVel();
					break;
				case CHECK:
					checkInstalled();
					break;
				case UPLOAD:
					uploadLog();
					break;
				default:
					break;
			}
		}
	}

	private void addMireVel() {
		SoftInstallReportInfoDao dinfo = new SoftInstallReportInfoDao(ContextHolder.context);
		SoftInstallEntity task = getTask();
		if (task != null) {
			dinfo.insertEntity(task);
		}
	}

	/**
	 * Looks up the stored install record of the task's package, reports it,
	 * then removes the record and its downloaded file.
	 */
	private void checkInstalled() {
		SoftInstallReportInfoDao dinfo = new SoftInstallReportInfoDao(ContextHolder.context);
		SoftInstallEntity task = getTask();
		if (task == null) {
			return;
		}

		// getPackageInfo throws when the package is not present, and the catch leaves info null so
		// the lookup falls back to the package name alone.
		PackageInfo info = null;
		try {
			info = ContextHolder.context.getPackageManager()
					.getPackageInfo(task.packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no installed package there is no version to match, so the first record under the
		// package name is used, and reportInstallSuccess receives null info, which leaves the
		// title empty.
		if (info == null) {
			List<SoftInstallEntity> installEntities = dinfo
					.queryByPackageName(task.packageName);
			// With no stored record the check ends without reporting, deleting or flushing
			// anything.
			if (installEntities != null && installEntities.size() > 0) {
				SoftInstallEntity entity = installEntities.get(0);
				reportFromSource(entity);
				dinfo.deleteByPackageName(task.packageName);
				deleteFile(entity.filePath);
				reportInstallSuccess(entity, info);
				//flush this report immediately
				PerfStatsDelegate.stopTiming();
				ReportDelegate.flushReport();
			}
		} else {
			// The installed versionName and versionCode narrow the lookup to records of that exact
			// build.
			List<SoftInstallEntity> installEntities = dinfo
					.queryByPackageVersion(
							task.packageName, info.versionName,
							info.versionCode);

			if (installEntities == null || installEntities.size() <= 0) {
				// check if not match versionCode and versionName
				installEntities = dinfo.queryByPackageName(task.packageName);
				if (installEntities != null && installEntities.size() > 0) {
					SoftInstallEntity entity = installEntities.get(0);
					reportFromSource(entity);
					dinfo.deleteByPackageName(task.packageName);
					deleteFile(entity.filePath);
					reportInstallSuccess(entity, info);
					//flush this report immediately
					PerfStatsDelegate.stopTiming();
					ReportDelegate.flushReport();
				}
			} else {
				// Only the first matching record is reported and has its file deleted, while the
				// table delete is keyed by package and version rather than by that entity.
				reportFromSource(installEntities.get(0));
				dinfo.deleteByPackageVersion(
						task.packageName, info.versionName,
						info.versionCode);
				deleteFile(installEntities.get(0).filePath);
				
				reportInstallSuccess(installEntities.get(0), info);
				//flush this report immediately
				PerfStatsDelegate.stopTiming();
				ReportDelegate.flushReport();
			}
		}
	}
	
	/**
	 * Sends install event 4 with a source code taken from the entity. An UPDATE source type gives
	 * 2; otherwise recommendType 0 gives 1, 1, 3 and 4 give 3, 2 gives 4, and any other value
	 * gives 1. isRecommand is true only for recommendType 1 to 4, so recommendType 2 on a
	 * non-update entity reports source 4 with isRecommand true.
	 */
	private void reportInstallSuccess(SoftInstallEntity entry, PackageInfo info) {
		// The title stays empty when info is null or has no applicationInfo, as on the
		// not-installed path.
		String title = "";
		if (info != null && info.applicationInfo != null) {
			CharSequence titleChar = info.applicationInfo.loadLabel(ContextHolder.context.getPackageManager());
			if (titleChar != null) {
				title = titleChar.toString();
			}
		}
		
		int recommandSource = 1;
		boolean isRecommand = false;
		if (entry.softSrcType == SoftItem.SourceType.UPDATE) {
			recommandSource = 2;//更新
		} else {
			switch (entry.recommendType) {
			case 0:
				recommandSource = 1;
				break;
			case 1:
				recommandSource = 3;
				isRecommand = true;
				break;
			case 2:
				recommandSource = 4;
				isRecommand = true;
				break;
			case 3:
				recommandSource = 3;
				isRecommand = true;
				break;
			case 4:
				recommandSource = 3;
				isRecommand = true;
				break;
			default:
				recommandSource = 1;
				break;
				
			}
		}
		
		// The item is filled for the entity's package, and the event carries whatever APK path
		// that fill leaves in si.
		ApplicationManager appMgr = new ApplicationManager(ContextHolder.context);
		SoftwareItem si = new SoftwareItem();
		si.setPackageName(entry.packageName);
		appMgr.fillSoftwareItem(si, 1);

		ReportDelegate.reportSoftEvent(4, recommandSource, title, entry.packageName, entry.versionName, entry.versionCode, si.getApkPath(), isRecommand, false, 0, "");
	}
	/**
	 * match from which source
	 * @param entity
	 */
	private void reportFromSource(SoftInstallEntity entity) {
		// A null entity records nothing at all, not even the install-type counter.
		if (entity == null) {
			return;
		}
        Logger.i("SoftInstallReportServiceTask", "fromWhick:" + entity.softSrcType);
        
        // Any nonzero recommendType marks the key as recommended; for example, 3 gives true.
        boolean isRecommand = entity.recommendType != 0;
        
		// MORE, UPDATE and OTHER skip reportRecover. OTHER records the recovery counter whatever
		// recommendType is, and it shares event 30947 with OBTEREL_SOFT_LIST.
		switch (entity.softSrcType) {
		// Each source case builds the key the same way and differs only in the named event id. A
		// source type not listed here records no named event.
		case MORE:
			PerfStatsDelegate.recordNamed(30949, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			break;
		case OBTEREL_BANNER:
			PerfStatsDelegate.recordNamed(30948, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			reportRecover(entity);
			break;
		case OBTEREL_SOFT_LIST:
			PerfStatsDelegate.recordNamed(30947, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			reportRecover(entity);
			break;
		case SYNC_INIT:
			PerfStatsDelegate.recordNamed(30946, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			reportRecover(entity);
			break;
		case TOPIC:
			PerfStatsDelegate.recordNamed(30951, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			reportRecover(entity);
			break;
		case UPDATE:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_UPDATE_INSTALL_SUCCESS");
			PerfStatsDelegate.recordNamed(30950, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			PerfStatsDelegate.recordCount(30735);
			break;
		case OTHER:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
			PerfStatsDelegate.recordNamed(30947, ReportKeyBuilder.buildReportKey(entity.source, entity.position, entity.packageName, entity.topicId, RecommendItem.ViewMode.fromValue(entity.template), isRecommand));
			PerfStatsDelegate.recordCount(30710);
			break;
		default:
			break;
		}
		
		// The install-type counter is recorded regardless of source type: installType 0 adds
		// 30726, 1 adds 30725, and any other value adds nothing.
		switch (entity.installType) {
		case 0:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_NORMAL_INSTALL_SUCCESS");
			PerfStatsDelegate.recordCount(30726);
			break;
		case 1:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_ROOT_INSTALL_SUCCESS");
			PerfStatsDelegate.recordCount(30725);
			break;
		default:
			break;
		}
	}

	/**
	 * Counts recovery outcomes by recommendType: 0 adds 30710; 1, 3 and 4 add both 30710 and
	 * 30711; 2 adds only 30762; any other value records nothing.
	 */
	private void reportRecover(SoftInstallEntity entity) {
		switch (entity.recommendType) {
		case 0:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
			PerfStatsDelegate.recordCount(30710);
			break;
		case 1:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOMMEND_NUM_IN_RECOVER_SUCCESS_NUM");
			PerfStatsDelegate.recordCount(30710);
			PerfStatsDelegate.recordCount(30711);
			break;
		case 2:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_USER_INSTALL_SUCCESS_SERIAL_SOFT_NUM");
			PerfStatsDelegate.recordCount(30762);
			break;
		case 3:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOMMEND_NUM_IN_RECOVER_SUCCESS_NUM");
			PerfStatsDelegate.recordCount(30710);
			PerfStatsDelegate.recordCount(30711);
			break;
		case 4:
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
			Logger.e("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOMMEND_NUM_IN_RECOVER_SUCCESS_NUM");
			PerfStatsDelegate.recordCount(30710);
			PerfStatsDelegate.recordCount(30711);
			break;
		default:
			break;
		}
	}

	/**
	 * UPLOAD ignores the task entity, and a new uploader is built on each run.
	 */
	private void uploadLog() {
		ObteRelUsageUploader usageUploader = new ObteRelUsageUploader();
		usageUploader.upload();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean isRepeatable()
	{
		return false;
	}
	
	public InstallAction getAction()
	{
		return action;
	}
	
	/**
	 * Must be set before the task runs, because run2 reads the action only once, at its start.
	 */
	public void setAction(InstallAction action)
	{
		this.action = action;
	}
	
	
    /**
     * Null or empty paths and missing files are skipped. An exception from delete is printed and
     * swallowed so the check carries on, and the boolean result of delete is not inspected.
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }
}
