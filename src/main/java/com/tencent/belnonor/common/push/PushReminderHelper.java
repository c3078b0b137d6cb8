/*
 * Reads and updates the persisted state that push reminders are based on. This covers per-category
 * "last push" and "last operation" moments, daily push counters, cached sizes and counts, and
 * counts of recently modified files from the file scanner. Each moment getter replaces a missing
 * value (0) with the current time and saves it, so the matching getDaysSince… method starts
 * counting from its first call. Each daily counter is one "timestamp,count" string: its increase
 * method resets the count to 1 when the day changes, and its get method reports the count only
 * while the timestamp is still today. Keys are split across PrefsCache, SharedPrefsSettings,
 * NewFileCacheStore and JsonListCache, and each key is read and written through only one of them.
 * Software-update items are chosen and ordered by favouring five fixed package names.
 */
package com.tencent.belnonor.common.push;

import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.wscl.wslib.platform.DateUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.common.module.pgsdk.PermissionGuide;

import app.util4.CollectionUtils;
import filecache.FileListCache;
import app.share.PrefsCache;
import prefs.SharedPrefsSettings;
import cache.NewFileCacheStore;
import sms.cleanup.SmsCleanupHelper;
import cache.json.JsonListCache;
import app.AppContext;

public class PushReminderHelper {
	/**
	 * Separates the timestamp from the count in every daily counter string. split() treats it as a
	 * regular expression, and a comma matches itself literally.
	 */
	private static String separator=",";
	/**
	 * Counts scanned files that are newer than lastTime, end in ".txt" and are larger than
	 * 300*1024 = 307,200 bytes. It saves the newest match's path under
	 * SCANNER_LATEST_NOVEL_FILE_PATH in PrefsCache. Unlike the other count methods, the whole body
	 * is inside a Throwable catch, so a failure returns the count reached so far, or 0 if it
	 * failed before the loop.
	 */
	public static int countNovelFilesSince(long lastTime) {
		int novelFilesCount=0;
		try{
			// Copying into a CopyOnWriteArrayList gives the loop its own snapshot, independent of
			// later changes to the list the cache returned.
			List<LocalFileInfo> fileNovels = new CopyOnWriteArrayList<LocalFileInfo>(FileListCache.reloadAllFiles());
			if(!CollectionUtils.isCollectionEmpty(fileNovels)){
				long maxModifyTime=0;
				String maxModifyTimeFilePath="";
				for(int i=0;i<fileNovels.size();i++){
					LocalFileInfo fileInfo = fileNovels.get(i);
					// Both tests are strict: a file whose time equals lastTime is skipped, and so
					// is a file of exactly 307,200 bytes. A null name throws here and ends up in
					// the catch below.
					if(fileInfo!=null&&fileInfo.time>lastTime&&fileInfo.name.endsWith(".txt")&&fileInfo.size>300*1024){
						novelFilesCount++;
						// Strict > keeps the first file met among several that share the newest
						// time.
						if(fileInfo.time>maxModifyTime){
							maxModifyTime=fileInfo.time;
							maxModifyTimeFilePath=fileInfo.path;
						}
					}
				}
				// The path is written only when a matching file supplied a non-blank path, so a
				// run with no new files leaves the previously stored path in place.
				if(!StringUtil.isBlank(maxModifyTimeFilePath)){
					PrefsCache.getInstance().putString("SCANNER_LATEST_NOVEL_FILE_PATH", maxModifyTimeFilePath);
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return novelFilesCount;
	}
	
	/**
	 * Returns the size of the list stored under KEY_SAVE_NEW_ADDITION_FILEINFO_LIST, or 0 when
	 * nothing is stored. The cast expects loadList to hand back an ArrayList and throws
	 * ClassCastException for any other list type.
	 */
	public static int getNewAdditionFileCount() {
		ArrayList<LocalFileInfo> listLocalFileInfo = (ArrayList<LocalFileInfo>) NewFileCacheStore
				.getInstance().loadList(
						"KEY_SAVE_NEW_ADDITION_FILEINFO_LIST",
						LocalFileInfo.class);
		if (null == listLocalFileInfo) {
			return 0;
		} else {
			return listLocalFileInfo.size();
		}
	}	

	/**
	 * 获取用户上传清理文件业务的距今时间
	 */
	public static int getDaysSinceFileBackupOperation() {
		long moment = getFileBackupOperationMoment();
		if (moment == 0) {
			moment = System.currentTimeMillis();
			PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT", moment);
		}
		// Rounds the elapsed time up to whole days. 25 hours is 1 full day with a 1-hour
		// remainder, giving 2; exactly 48 hours gives 2; 0 ms gives 0. Every getDaysSince… method
		// below uses this formula, except getDaysSinceLastActiveTime and getDaysSinceInstall.
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取用户上传清理文件业务时刻
	 */
	public static long getFileBackupOperationMoment() {
		// The backup-operation moment lives in PrefsCache, not SharedPrefsSettings. A missing
		// value is saved as now, so the first day count is 0, or 1 if the clock ticked between the
		// two reads.
		long moment = PrefsCache.getInstance().getLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT", 0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT", moment);
		}
		return moment;
	}

	/**
	 * 获取距上次文件上传清理推送天数
	 */
	public static int getDaysSinceFileBackupPush() {
		// The moment comes from PrefsCache and is seeded on its first read, like the operation
		// moment above.
		long moment = getFileBackupPushMoment();
		if (moment == 0) {
			moment = System.currentTimeMillis();
			PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_PUSH_MOMENT", moment);
		}
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取上次文件上传清理推送时刻
	 */
	public static long getFileBackupPushMoment() {
		long moment = PrefsCache.getInstance().getLong("LASTTIME_FILE_BACKUP_PUSH_MOMENT", 0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_PUSH_MOMENT", moment);
		}
		return moment;
	}	

	/**
	 * 保存上次文件上传清理推送时刻
	 */
	public static void setFileBackupPushMoment(long moment) {
		// Stores the value as given, and getDaysSinceFileBackupPush then counts from it. Passing 0
		// makes the next read reseed the value with the current time.
		PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_PUSH_MOMENT", moment);
	}
	
    /**
     * 获取文件夹清理-过期文件大小
     */
    public static int getCleanPushNewAddExpireFileSize() {
		// A plain read with default 0. Unlike the moment getters, nothing is written back when the
		// key is missing.
		int size = PrefsCache.getInstance().getInt("LASTTIME_CLEANPUSH_NEWADD_EXPIREFILE_SIZE", 0);
        return size;
	}
    
    /**
     * 获取文件夹清理-新增的垃圾文件大小
     */
    public static int getCleanPushNewAddRubbishFileSize() {
		// Same read-only pattern, default 0, from PrefsCache.
		int size = PrefsCache.getInstance().getInt("LASTTIME_CLEANPUSH_NEWADD_RUBBISHFILE_SIZE", 0);
        return size;
	}
    
    /**
     * 获取文件夹清理-新增的大文件大小
     */
    public static int getPushNewAddBigFileSize() {
		// Same read-only pattern, default 0, from PrefsCache.
		int size = PrefsCache.getInstance().getInt("LASTTIME_PUSH_NEWADD_BIGFILE_SIZE", 0);
        return size;
	}
    
    /**
	 * 获取上次整理检测推送天数
	 */
	public static int getDaysSinceArrangeCheckFilePush() {
		// The moment is seeded on first read, so the first call returns 0, or 1 if a millisecond
		// passed between the two clock reads.
		long moment = getArrangeCheckFilePushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
    
    /**
	 * 获取上次整理检测时刻
	 */
	public static long getArrangeCheckFilePushMoment() {
		long moment = PrefsCache.getInstance().getLong("LASTTIME_ARRANGE_CHECK_FILE_PUSH_MOMENT", 0);
		if (moment == 0) {
			//首次采用当前时刻作为起始时刻，不做提醒
			moment = System.currentTimeMillis();
			PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_PUSH_MOMENT", moment);
		}
		return moment;
	}
	
	/**
	 * 保存上次整理检测时刻
	 */
	public static void setArrangeCheckFilePushMoment(long moment) {
		// Read back by getArrangeCheckFilePushMoment. A stored 0 counts as unset and is replaced
		// by the current time on the next read.
		PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_PUSH_MOMENT", moment);
	}
	
	/**
	 * Records one push for today under KY_PH_RD_F_ON_BK. An empty value becomes "now,1". If the
	 * stored timestamp is on the same day as now, the count goes up by one; otherwise it resets to
	 * 1. The timestamp is replaced by now every time, so the same-day test compares against the
	 * latest increment. Example: a stored count of 3 from earlier today becomes 4; a stored count
	 * of 3 from yesterday becomes 1. Every increase…PushCountToday method below follows this
	 * scheme with its own key.
	 */
	public static void increaseOnBkPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_ON_BK", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_ON_BK", subtime+separator+1);
		}else{
			// A stored value with no comma or with non-numeric parts throws
			// ArrayIndexOutOfBoundsException or NumberFormatException here, and nothing catches
			// it.
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_ON_BK", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_ON_BK", subtime+separator+1);
			}
		}
	}
	
	/**
	 * Returns the stored count only while its timestamp falls on the same day as now. An empty
	 * value or a count from an earlier day gives 0, and the stored string is left unchanged.
	 */
	public static int getOnBkPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_ON_BK", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
	}
	
	/**
	 * Same daily counter scheme, stored under KY_PH_RD_F_FL.
	 */
	public static void increaseFlPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_FL", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_FL", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_FL", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_FL", subtime+separator+1);
			}
		}
	}
	
	/**
	 * Today's count for KY_PH_RD_F_FL, or 0 if the stored timestamp is from another day.
	 */
	public static int getFlPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_FL", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
	}
	
	public static void increaseBaikePushCountToday(){
		// Logs every call at info level, then updates KY_PH_RD_F_B like the other daily counters.
		Logger.i(PushReminderHelper.class.getSimpleName(), "increaseBaikePushCountToday");
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_B", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_B", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_B", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_B", subtime+separator+1);
			}
		}
	}
	
	/**
	 * Today's count for KY_PH_RD_F_B. A stale day or an empty value gives 0.
	 */
	public static int getBaikePushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_B", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
	}
	
	public static void increaseCallIdentPushCountToday(){
		// Logs every call at info level, then updates KY_PH_RD_F_CALLIDENT like the other daily
		// counters.
		Logger.i(PushReminderHelper.class.getSimpleName(), "increaseCallIdentPushCountToday");
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_CALLIDENT", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_CALLIDENT", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_CALLIDENT", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_CALLIDENT", subtime+separator+1);
			}
		}
	}
	
	/**
	 * Today's count for KY_PH_RD_F_CALLIDENT, or 0 if the stored timestamp is not from today.
	 */
	public static int getCallIdentPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_CALLIDENT", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
	}
	
	/**
	 * Counts files in the word list whose time is strictly after lastTime and saves the newest
	 * one's path under SCANNER_LATEST_WORD_FILE_PATH. There is no size or extension filter and no
	 * try/catch. A null collection from getWordFiles would make the copy constructor throw
	 * straight to the caller.
	 */
	public static int countWordFilesSince(long lastTime) {
		List<LocalFileInfo> fileWords = new CopyOnWriteArrayList<LocalFileInfo>(FileListCache.getWordFiles());
		if(!CollectionUtils.isCollectionEmpty(fileWords)){
			long maxModifyTime=0;
			String maxModifyTimeFilePath="";
			int wordFilesCount=0;
			for(int i=0;i<fileWords.size();i++){
				LocalFileInfo fileInfo = fileWords.get(i);
				if(fileInfo!=null&&fileInfo.time>lastTime){
					wordFilesCount++;
					if(fileInfo.time>maxModifyTime){
						maxModifyTime=fileInfo.time;
						maxModifyTimeFilePath=fileInfo.path;
					}
				}
			}
			if(!StringUtil.isBlank(maxModifyTimeFilePath)){
				PrefsCache.getInstance().putString("SCANNER_LATEST_WORD_FILE_PATH", maxModifyTimeFilePath);
			}
			// The count is returned even when no path was saved; an empty list returns 0 and
			// leaves the stored path alone.
			return wordFilesCount;
		}else{
			return 0;
		}
	}
	
	/**
	 * Same scheme as countWordFilesSince, applied to the PDF list, with the newest path stored
	 * under SCANNER_LATEST_PDF_FILE_PATH.
	 */
	public static int countPdfFilesSince(long lastTime) {
		List<LocalFileInfo> filePdfs = new CopyOnWriteArrayList<LocalFileInfo>(FileListCache
				.getPdfFiles());
		if (!CollectionUtils.isCollectionEmpty(filePdfs)) {
			int pdfFilesCount=0;
			long maxModifyTime=0;
			String maxModifyTimeFilePath="";
			for (int i = 0; i < filePdfs.size(); i++) {
				LocalFileInfo fileInfo = filePdfs.get(i);
				if (fileInfo != null && fileInfo.time > lastTime) {
					pdfFilesCount++;
					if(fileInfo.time>maxModifyTime){
						maxModifyTime=fileInfo.time;
						maxModifyTimeFilePath=fileInfo.path;
					}
				}
			}
			if(!StringUtil.isBlank(maxModifyTimeFilePath)){
				PrefsCache.getInstance().putString("SCANNER_LATEST_PDF_FILE_PATH", maxModifyTimeFilePath);
			}
			return pdfFilesCount;
		} else {
			return 0;
		}
	}
	
	/**
	 * Same scheme as countWordFilesSince, applied to the PPT list, with the newest path stored
	 * under SCANNER_LATEST_PPT_FILE_PATH.
	 */
	public static int countPptFilesSince(long lastTime) {
		List<LocalFileInfo> filePpts = new CopyOnWriteArrayList<LocalFileInfo>(FileListCache
				.getPptFiles());
		if (!CollectionUtils.isCollectionEmpty(filePpts)) {
			int pptFilesCount=0;
			long maxModifyTime=0;
			String maxModifyTimeFilePath="";
			for (int i = 0; i < filePpts.size(); i++) {
				LocalFileInfo fileInfo = filePpts.get(i);
				if (fileInfo != null && fileInfo.time > lastTime) {
					pptFilesCount++;
					if(fileInfo.time>maxModifyTime){
						maxModifyTime=fileInfo.time;
						maxModifyTimeFilePath=fileInfo.path;
					}
				}
			}
			if(!StringUtil.isBlank(maxModifyTimeFilePath)){
				PrefsCache.getInstance().putString("SCANNER_LATEST_PPT_FILE_PATH", maxModifyTimeFilePath);
			}
			return pptFilesCount;
		} else {
			return 0;
		}
	}
	
	/**
	 * Same scheme as countWordFilesSince, applied to the Excel list, with the newest path stored
	 * under SCANNER_LATEST_EXCEL_FILE_PATH.
	 */
	public static int countExcelFilesSince(long lastTime) {
		List<LocalFileInfo> fileExcels = new CopyOnWriteArrayList<LocalFileInfo>(FileListCache
				.getExcelFiles());
		if (!CollectionUtils.isCollectionEmpty(fileExcels)) {
			int excelFilesCount=0;
			long maxModifyTime=0;
			String maxModifyTimeFilePath="";
			for (int i = 0; i < fileExcels.size(); i++) {
				LocalFileInfo fileInfo = fileExcels.get(i);
				if (fileInfo != null && fileInfo.time > lastTime) {
					excelFilesCount++;
					if(fileInfo.time>maxModifyTime){
						maxModifyTime=fileInfo.time;
						maxModifyTimeFilePath=fileInfo.path;
					}
				}
			}
			if(!StringUtil.isBlank(maxModifyTimeFilePath)){
				PrefsCache.getInstance().putString("SCANNER_LATEST_EXCEL_FILE_PATH", maxModifyTimeFilePath);
			}
			return excelFilesCount;
		} else {
			return 0;
		}
	}
	
	/**
	 * 获取通讯录同步操作距今时间
	 */
	public static int getDaysSinceContactSync() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CONTACT_SYNC_OPERATION_MOMENT",
				0);
		// The seeding happens inline here, with no separate moment getter. A missing value is
		// saved as now, so this call returns 0, or 1 if the clock moved between the reads.
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_CONTACT_SYNC_OPERATION_MOMENT",
					moment);
		}
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取通讯录变化数量
	 */
	public static int getContactChangeNum() {
		// Returns the size of the stored change count regardless of sign, so a stored -5 and a
		// stored 5 both give 5. The default is 0.
		return Math.abs(SharedPrefsSettings.getInstance().getInt(
				"CONTACT_CHANGE_NUM", 0));
	}
	
    /**
     * Same daily counter scheme, stored under KY_PH_RD_F_C.
     */
    public static void increaseContactPushCountToday(){
    	String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_C", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_C", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_C", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_C", subtime+separator+1);
			}
		}
    }
    
    /**
     * Today's count for KY_PH_RD_F_C, or 0 when the stored day has passed.
     */
    public static int getContactPushCountToday(){
    	String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_C", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
    }

	/**
	 * 获取本地和云端通讯录总数
	 */
	public static int getAllContactSumLocalAndCloud() {
		// A plain read from SharedPrefsSettings with default 0. Nothing is seeded.
		return SharedPrefsSettings.getInstance().getInt(
				"CURRENT_ALL_CONTACT_SUM_OF_LOCAL_AND_CLOUD",
				0);
	}
    
	/**
	 * 获取联系人导入导出推送的距今时间
	 */
	public static int getDaysSinceContactExportImportPush() {
		// The moment getter seeds a missing value with now, so the first call yields 0, or 1 if a
		// millisecond passed.
		long moment = getContactExportImportPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取联系人导入导出推送的时刻
	 */
	public static long getContactExportImportPushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CONTACT_EXPORT_IMPORT_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_CONTACT_EXPORT_IMPORT_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
	
	/**
	 * Same daily counter scheme, stored under KY_PH_RD_F_CN.
	 */
	public static void increaseCnPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_CN", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_CN", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_CN", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_CN", subtime+separator+1);
			}
		}
	}
	
	/**
	 * Today's count for KY_PH_RD_F_CN, or 0 if the stored timestamp is from an earlier day.
	 */
	public static int getCnPushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_CN", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
	}
	
	/**
	 * Same daily counter scheme, stored under KY_PH_RD_F_SE.
	 */
	public static void increaseSePushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_SE", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_SE", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_SE", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_SE", subtime+separator+1);
			}
		}
	}
	
	/**
	 * Today's count for KY_PH_RD_F_SE, or 0 if the stored timestamp is from an earlier day.
	 */
	public static int getSePushCountToday(){
		String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_SE", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
	}
	
    public static int getPermissionCheckCount() {
		// When the limit check returns true, the method returns 0 without touching
		// SmsCleanupHelper. Otherwise it returns the cache count from the helper that onStart()
		// returns, using the global AppContext.context.
		if (PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
			return 0;
		} else {
			return SmsCleanupHelper.onStart().getCacheCount(AppContext.context);
		}
	}
    
	/**
	 * 获取短信清理推送的距今时间
	 */	
	public static int getDaysSinceSmsCleanPush() {
		// Rounds up to whole days from the moment, which is seeded on first read.
		long moment = getSmsCleanPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取短信清理推送的时刻
	 */
	public static long getSmsCleanPushMoment() {
		// Stored in SharedPrefsSettings. The key string must match exactly whatever writes it,
		// since a mismatch reads as 0 and gets reseeded.
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_ClEAN_SMS_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance()
					.putLong(
							"LAST_TIME_ClEAN_SMS_PUSH_MOMENT",
							moment);
		}
		return moment;
	}
	
    /**
	 * 获取可清理的垃圾大小
	 */
	public static long getCanCleanRubbishSize() {
		// A plain long read with default 0. Nothing is written back.
		long size = SharedPrefsSettings.getInstance().getLong(
				"CAN_CLEAN_RUBBISH_SIZE",
				0);
		return size;
	}
	
	/**
	 * 获取清理垃圾推送的距今时间
	 */
	public static int getDaysSinceRubbishCleanPush() {
		// Rounds up from a moment that is seeded on first read, so no reminder interval has passed
		// on the first call.
		long moment = getRubbishCleanPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取清理垃圾推送的时刻
	 */
	public static long getRubbishCleanPushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CLEAN_RUBBISH_PUSH_MOMENT",
				0);
		if (moment == 0) {
			//首次采用当前时刻作为起始时刻，不做提醒
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_CLEAN_RUBBISH_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
	
	/**
	 * 获取清理垃圾操作的距今时间
	 */
	public static int getDaysSinceRubbishCleanOperation() {
		// Counts from the last clean operation rather than the last push. Both keys are seeded
		// independently.
		long moment = getRubbishCleanOperationMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取清理垃圾操作的时刻
	 */
	public static long getRubbishCleanOperationMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CLEAN_RUBBISH_OPERATION_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_CLEAN_RUBBISH_OPERATION_MOMENT",
					moment);
		}
		return moment;
	}
	
    /**
	 * 获取可清理的微信大小
	 */
	public static long getCanWechatCleanSize() {
		// A plain long read from SharedPrefsSettings with default 0.
		long size = SharedPrefsSettings.getInstance().getLong(
				"CAN_WECHAT_CLEAN_SIZE",
				0);
		return size;
	}
	
	/**
	 * 获取清理微信垃圾推送的距今时间
	 */
	public static int getDaysSinceWechatCleanPush() {
		// Rounds up from LAST_TIME_CLEAN_WECHAT_PUSH_MOMENT, which is seeded on first read.
		long moment = getWechatCleanPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取清理微信垃圾推送的时刻
	 */
	public static long getWechatCleanPushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CLEAN_WECHAT_PUSH_MOMENT",
				0);
		if (moment == 0) {
			//首次采用当前时刻作为起始时刻，不做提醒
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_CLEAN_WECHAT_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
	
	/**
	 * 获取清理微信垃圾操作的距今时间
	 */
	public static int getDaysSinceWechatCleanOperation() {
		// Counts from LAST_TIME_CLEAN_WECHAT_OPERATION_MOMENT, rounded up to whole days.
		long moment = getWechatCleanOperationMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取清理微信垃圾操作的时刻
	 */
	public static long getWechatCleanOperationMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CLEAN_WECHAT_OPERATION_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_CLEAN_WECHAT_OPERATION_MOMENT",
					moment);
		}
		return moment;
	}
	
	public static RecoverSoftItem getSoftUpdatePushItem(){
    	RecoverSoftItem resultItem=null;
    	// Loads the cached list of updatable software and delegates the choice.
    	// pickRecommendSoftItem calls size() on the list, so a null from loadList would throw
    	// there.
    	List<RecoverSoftItem> softlist=JsonListCache.loadList("KEY_CAN_UPDATE_SOFT_DATA", RecoverSoftItem.class);
    	resultItem=pickRecommendSoftItem(softlist);
    	return resultItem;
    }
	
	/**
	 * 选出一个推荐的软件升级项
	 * 1、如果当前可升级软件中有指定的优先应用，则推荐之
	 * 2、否则推荐最新的
	 */
	public static RecoverSoftItem pickRecommendSoftItem(List<RecoverSoftItem> itemArray){
		// Empty input returns null. The list itself is not null-checked here, unlike in
		// listRecommendSoftItems.
		if(itemArray.size() == 0){
			return null;
		}else{
			//如果有指定的优先应用，则优先推荐
			final String[] iRecommendApps = {"com.tencent.mm", "com.ss.android.ugc.aweme", "com.smile.gifmaker", "com.tencent.mobileqq", "com.taobao.taobao"};
			int[] iRecommendIdx = {-1,-1,-1,-1,-1};
			// Finding the top-priority package ends the scan at once. For the other four packages,
			// a later duplicate overwrites the earlier index, so the last occurrence is kept. A
			// null packageName throws here.
			for(int i = 0; i < itemArray.size(); ++i){
				String pkgName = itemArray.get(i).packageName;
				if (pkgName.equals(iRecommendApps[0])){
					iRecommendIdx[0] = i;
					break;
				} else if (pkgName.equals(iRecommendApps[1])){
					iRecommendIdx[1] = i;
				} else if (pkgName.equals(iRecommendApps[2])){
					iRecommendIdx[2] = i;
				} else if (pkgName.equals(iRecommendApps[3])){
					iRecommendIdx[3] = i;
				} else if (pkgName.equals(iRecommendApps[4])){
					iRecommendIdx[4] = i;
				}
			}
			// Returns the first package found, in priority order. Example: with the third-priority
			// name at index 4 and the fifth at index 1, iRecommendIdx is {-1,-1,4,-1,1}, and item
			// 4 is returned with position 4.
			for (int val : iRecommendIdx) {
				if (val != -1) {
					// position records the item's position in the list it was picked from.
					itemArray.get(val).position = val;
					return itemArray.get(val);
				}
			}
			//如果没有，则选择最新的一个
			int maxIndex=0;
			// Fallback: picks the newest item by updateTime, parsed as "yyyy.MM.dd", starting with
			// index 0 as the best so far.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
			for(int i=1;i<itemArray.size();i++){
				try {
					// If item i's date does not parse, that item is skipped. If the current best's
					// date does not parse, it counts as Long.MIN_VALUE, so any item with a
					// parseable date replaces it. Example: item 0 unparseable and item 1 parseable
					// gives maxIndex 1. If no date parses, index 0 is returned. Equal dates keep
					// the earlier index because the comparison is strict.
					long itemTime1=simpleDateFormat.parse(itemArray.get(i).updateTime).getTime();
					long itemTime2;
					try {
						itemTime2=simpleDateFormat.parse(itemArray.get(maxIndex).updateTime).getTime();
					} catch (ParseException e) {
						itemTime2=Long.MIN_VALUE;
					}
					if(itemTime1>itemTime2){
						maxIndex=i;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// As on the priority path, the chosen element's position is set to its index in the
			// caller's list before the element is returned.
			itemArray.get(maxIndex).position = maxIndex;
			return itemArray.get(maxIndex);
		}
	}		
	
	/**
	 * 推荐软件更新列表。数量不超过8个（指定的优先应用全部保留），先加入指定的优先应用，再按原顺序补充其余项
	 */
	public static ArrayList<RecoverSoftItem> listRecommendSoftItems(List<RecoverSoftItem> itemArray){
		ArrayList<RecoverSoftItem> result = new ArrayList<RecoverSoftItem>();
		// Null or empty input returns an empty list, never null.
		if (null == itemArray || itemArray.size() == 0) {
			return result;
		}
		final String[] iRecommendApps = {"com.tencent.mm", "com.ss.android.ugc.aweme", "com.smile.gifmaker", "com.tencent.mobileqq", "com.taobao.taobao"};
		int[] iRecommendIdx = {-1, -1, -1, -1, -1};
		// There is no break here, so all five priority packages are located, each at its last
		// occurrence in the list.
		for(int i = 0; i < itemArray.size(); ++i){
			String pkgName = itemArray.get(i).packageName;
			if (pkgName.equals(iRecommendApps[0])){
				iRecommendIdx[0] = i;
			} else if (pkgName.equals(iRecommendApps[1])){
				iRecommendIdx[1] = i;
			} else if (pkgName.equals(iRecommendApps[2])){
				iRecommendIdx[2] = i;
			} else if (pkgName.equals(iRecommendApps[3])){
				iRecommendIdx[3] = i;
			} else if (pkgName.equals(iRecommendApps[4])){
				iRecommendIdx[4] = i;
			}
		}
		// Priority items go first, in priority order. There are at most five, so they always fit
		// within the limit of 8.
		for (int i : iRecommendIdx) {
			if (i != -1) {
				result.add(itemArray.get(i));
			}
		}
		// Fills the remaining slots in original list order until there are 8. contains() relies on
		// RecoverSoftItem's equals to keep priority picks from being added twice. Example: 12
		// items with priority packages at indices 2 and 9 give those two first, then items 0, 1,
		// 3, 4, 5, 6, for 8 in total.
		for (int i = 0; i < itemArray.size() && result.size() < 8; ++i){
			if (!result.contains(itemArray.get(i))) {
				result.add(itemArray.get(i));
			}
		}
		return result;
	}
	
	/**
	 * 获取软件升级推送的距今时间
	 */	
	public static int getDaysSinceSoftUpdatePush() {
		// Rounds up to whole days from LAST_TIME_SOFT_UPDATE_PUSH_MOMENT, which is seeded on first
		// read.
		long moment = getSoftUpdatePushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}

	/**
	 * 获取软件升级推送的时刻
	 */
	public static long getSoftUpdatePushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_SOFT_UPDATE_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_SOFT_UPDATE_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
    
    /**
     * Same daily counter scheme, stored under KY_PH_RD_F_VIP.
     */
    public static void increaseVipPushCountToday(){
    	String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_VIP", "");
		long subtime=System.currentTimeMillis();
		if(TextUtils.isEmpty(countInfo)){
			SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_VIP", subtime+separator+1);
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int count=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(subtime,firstTime)){
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_VIP", subtime+separator+(count+1));
			}else{
				SharedPrefsSettings.getInstance().putString("KY_PH_RD_F_VIP", subtime+separator+1);
			}
		}
    }
    
    /**
     * Today's count for KY_PH_RD_F_VIP, or 0 if the stored day has passed.
     */
    public static int getVipPushCountToday(){
    	String countInfo=SharedPrefsSettings.getInstance().getString("KY_PH_RD_F_VIP", "");
		int count=0;
		if(TextUtils.isEmpty(countInfo)){
			count=0;
		}else{
			String[] array=countInfo.split(separator);
			long firstTime=Long.parseLong(array[0]);
			int storedCount=Integer.parseInt(array[1]);
			if(DateUtil.isSameDay(firstTime,System.currentTimeMillis())){
				count=storedCount;
			}
		}
		return count;
    }
    
	/**
	 * 获取用户会员过期的距今天数，未保存过期时刻时返回0，小于0表示已过期
	 */
	public static int getDaysUntilVipExpire() {
		long expire_moment = SharedPrefsSettings
				.getInstance()
				.getLong(
						"CURRENT_VIP_EXPIRE_MOMENT",
						0);
		long moment = 0L;
		if (expire_moment == 0L) {
			return 0;
		} else {
			// The stored expiry is multiplied by 1000, so it is kept in seconds while
			// currentTimeMillis is in milliseconds. The day count rounds away from zero: 36 hours
			// left gives 1 with a positive remainder, so 2; 36 hours past gives -1 with a negative
			// remainder, so -2. Expiring exactly now gives 0, the same value as "nothing stored".
			moment = expire_moment * 1000L - System.currentTimeMillis();
			int day = (int) (moment / (1000 * 60 * 60 * 24));
			if (moment % (1000 * 60 * 60 * 24) > 0) {
				day++;
			} else if (moment % (1000 * 60 * 60 * 24) < 0) {
				day--;
			}
			return day;
		}
	}
    
	/**
	 * 获取会员续费提醒距今天数
	 */	
	public static int getDaysSinceVipRenewalPush() {
		// Rounds up to whole days from the renewal push moment, which is seeded on first read.
		long moment = getVipRenewalPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
    
   /**
	 * 获取会员续费提醒时刻
	 */
	public static long getVipRenewalPushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_VIP_RENEWAL_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_VIP_RENEWAL_PUSH_MOMENT",
					moment);
		}
		return moment;
	}	
    
	/**
	 * 获取距上次会员到期提醒的天数
	 */
	public static int getDaysSinceVipWillExpirePush() {
		// Rounds up from LAST_TIME_VIP_WILL_EXPIRE_PUSH_MOMENT. The first call yields 0 or 1.
		long moment = getVipWillExpirePushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
    
   /**
	 * 获取会员到期提醒时刻
	 */
	public static long getVipWillExpirePushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_VIP_WILL_EXPIRE_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_VIP_WILL_EXPIRE_PUSH_MOMENT",
					moment);
		}
		return moment;
	}	
    
	/**
	 * 获取距上次会员已过期推送的天数
	 */	
	public static int getDaysSinceVipExpirePush() {
		// Rounds up from LAST_TIME_VIP_EXPIRE_PUSH_MOMENT, which is seeded with now when missing.
		long moment = getVipExpirePushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
    
   /**
	 * 获取会员已过期推送时刻
	 */
	public static long getVipExpirePushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_VIP_EXPIRE_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_VIP_EXPIRE_PUSH_MOMENT",
					moment);
		}
		return moment;
	}	

	/**
	 * 获取距上次会员远期到期推送的天数
	 */	
	public static int getDaysSinceVipFarExpirePush() {
		// Rounds up from LAST_TIME_VIP_FAR_EXPIRE_PUSH_MOMENT, which is seeded on first read.
		long moment = getVipFarExpirePushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
   	
   /**
	 * 获取会员远期到期推送时刻
	 */
	public static long getVipFarExpirePushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_VIP_FAR_EXPIRE_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_VIP_FAR_EXPIRE_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
   		
	/**
	 * 获取会员活动推送距今天数
	 */
	public static int getDaysSinceVipActivityPush() {
		// Rounds up from LAST_TIME_VIP_ACTIVITY_PUSH_MOMENT, which is seeded on first read.
		long moment = getVipActivityPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
    
   /**
	 * 获取会员活动推送时刻
	 */
	public static long getVipActivityPushMoment() {
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_VIP_ACTIVITY_PUSH_MOMENT",
				0);
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_VIP_ACTIVITY_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
   
	/**
	 * 获取会员等级id
	 */
	public static int getVipLevelType() {
		// A plain int read with default 0. Nothing is seeded.
		int vipLevelType = SharedPrefsSettings.getInstance().getInt(
				"CURRENT_VIP_LEVEL_TYPE", 0);
		return vipLevelType;
	}
   
	/**
	 * 获取距上次活动的天数
	 */
	public static int getDaysSinceLastActiveTime() {
		long last_time = SharedPrefsSettings.getInstance().getLong("K_L_T_A", 0);
		// Uses floor plus one instead of the ceiling used elsewhere: 0 ms gives 1, 23 hours gives
		// 1, exactly 24 hours gives 2, and 25 hours gives 2. Nothing is seeded, so with no stored
		// K_L_T_A the count runs from the epoch.
		return (int) ((System.currentTimeMillis() - last_time) / (1000 * 60 * 60 * 24)) + 1;
	}
	
	
	/**
	 * 获取安装天数
	 */
	public static int getDaysSinceInstall() {
		long moment = 0;
		try {
			moment = AppContext.context.getApplicationContext().getPackageManager()
					.getPackageInfo(AppContext.context.getPackageName(), 0).firstInstallTime;
		} catch (Exception e) {
			Logger.e(PushReminderHelper.class.getSimpleName(), e.toString());
		}
		// Same floor-plus-one count, taken from firstInstallTime. If the package lookup throws,
		// the error is only logged, moment stays 0, and the count runs from the epoch.
		return (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24)) + 1;
	}
	
	public static long getCallIdentPushMoment(){
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CALL_IDENT_PUSH_MOMENT",
				0);
		// Seeds a missing call-identification push moment with now, so the first day count is 0 or
		// 1.
		if (moment == 0) {
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong("LAST_TIME_CALL_IDENT_PUSH_MOMENT", moment);
		}
		return moment;
	}
	
	// 来电识别开启推送距今时间
	public static int getDaysSinceCallIdentPush() {
		long moment = getCallIdentPushMoment();
		// Rounds up to whole days, like the other push intervals.
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
	
	// 检查电话权限是否开启
	public static boolean isPhonePermissionGranted() {
		// A result of 0 from PermissionGuide.checkPermission(5) counts as granted; any other value
		// counts as not granted.
		return PermissionGuide.checkPermission(5) == 0;
	}
	
	// 获得来电识别推送记录的来电数
	public static int getCallIdentPushCallNum() {
		// Returns the call number saved by setCallIdentPushCallNum, or 0 if none was saved.
		return SharedPrefsSettings.getInstance().getInt(
				"LAST_TIME_CALL_IDENT_PUSH_CALL_NUM", 0);
	}
	
	public static void setCallIdentPushCallNum(int callNum) {
		// Stores the value as given, with no validation.
		SharedPrefsSettings.getInstance()
				.putInt("LAST_TIME_CALL_IDENT_PUSH_CALL_NUM",
						callNum);
	}
	
	public static long getApkCleanPushMoment(){
		long moment = SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_APK_CLEAN_PUSH_MOMENT",
				0);
		if (moment == 0) {
			//首次采用当前时刻作为起始时刻，不做提醒
			moment = System.currentTimeMillis();
			SharedPrefsSettings.getInstance().putLong(
					"LAST_TIME_APK_CLEAN_PUSH_MOMENT",
					moment);
		}
		return moment;
	}
	
	// 安装包清理推送距今时间
	public static int getDaysSinceApkCleanPush() {
		// Rounds up from the APK clean push moment, which is seeded on its first read.
		long moment = getApkCleanPushMoment();
		int day = (int) ((System.currentTimeMillis() - moment) / (1000 * 60 * 60 * 24));
		if ((System.currentTimeMillis() - moment) % (1000 * 60 * 60 * 24) != 0) {
			day = day + 1;
		}
		return day;
	}
	
	// 获取安装包清理推送的可清理安装包数目
	public static int getCleanPushApkNum() {
		// A plain int read with default 0, never written here.
		return SharedPrefsSettings.getInstance().getInt(
				"LAST_TIME_CLEAN_PUSH_APK_NUM", 0);
	}
	
	// 获取安装包清理推送的可清理安装包占用空间
	public static long getCleanPushApkSize() {
		// A plain long read with default 0, never written here.
		return SharedPrefsSettings.getInstance().getLong(
				"LAST_TIME_CLEAN_PUSH_APK_SIZE", 0);
	}


}
