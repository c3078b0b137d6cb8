/*
 * Caches one soft update push in preferences and decides, on a periodic check, whether it still
 * applies to the installed app and how to present it. saveToCache flattens the object into an
 * "@@"-joined string, encrypts it and hex-encodes it under one key. loadFromCache reverses this
 * and returns the entry only if it is newer than the running app, compared by version name or else
 * by build number. checkAppUpdateCache drives the rest: a null load cancels the check alarm;
 * otherwise askType picks a forced update dialog, or a notification limited by a counter and a
 * one-week gap, with optional silent download.
 */
package com.tencent.belnonor.common.galrodor.business.softupdate;

import DorveRio.TimeCtrl;
import DorveRio.TipsInfo;

import BELNONOR.Patch;
import BELNONOR.ProductVer;
import BELNONOR.SilentDownload;

import app.ui.util.UpdateHelper;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.alarm2.AlarmController;
import app.alarm2.NotificationScheduler;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;

import galrodor.engine.GalroDorReport;

import com.qq.taf.jce.HexUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.SoftwareUpdateArgs;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import softupdate.check.SoftUpdateInstallCheck;

import app.AppContext;

public class SoftUpdateHelper {

	/**
	 * 保存到缓存
	 * 
	 * @param sui
	 */
	public static synchronized void saveToCache(final SoftUpdateGalroDor sui) {
		// A null argument stores nothing and leaves any older entry in place.
		if (sui == null) {
			return;
		}
		// Null nested objects are replaced on the caller's own instance so the builder below can
		// read their fields, and those defaults then end up in the cache.
		if (sui.newVersion == null) {
			sui.newVersion = new ProductVer();
		}
		if (sui.patch == null) {
			sui.patch = new Patch();
		}
		if (sui.silentDownloadInfo == null) {
			sui.silentDownloadInfo = new SilentDownload();
		}
		if (sui.tipsInfo == null) {
			sui.tipsInfo = new TipsInfo();
		}
		if (sui.timeCtrl == null) {
			sui.timeCtrl = new TimeCtrl();
		}
	
		// Writes 28 fields in a fixed order that loadFromCache reads back index by index, so both
		// lists must change together.
		StringBuilder sb = new StringBuilder();
		sb.append(sui.softUpdateId).append("@@")
		.append(sui.updateType).append("@@")
		.append(sui.newVersion.pversion).append("@@")
		.append(sui.newVersion.cversion).append("@@")
		.append(sui.newVersion.hotfix).append("@@")
		.append(sui.newBuildNo).append("@@")
		.append(sui.uiStyle).append("@@")
		.append(sui.title).append("@@")
		.append(sui.summary).append("@@")
		
		.append(sui.patch.url).append("@@")
		.append(sui.patch.md5).append("@@")
		.append(sui.patch.size).append("@@")
		.append(sui.extraInfo).append("@@")
		.append(sui.silentDownloadEnabled).append("@@")
		
		.append(sui.silentDownloadInfo.url).append("@@")
		.append(sui.silentDownloadInfo.md5).append("@@")
		.append(sui.silentDownloadInfo.size).append("@@")
		.append(sui.silentDownloadInfo.netType).append("@@")
		.append(sui.silentDownloadInfo.packageName).append("@@")
		
		.append(sui.tipsInfo.title).append("@@")
		.append(sui.tipsInfo.content).append("@@")
		.append(sui.tipsInfo.style).append("@@")
		.append(sui.tipsInfo.showCount).append("@@")
		.append(sui.tipsInfo.showInterval).append("@@")
		.append(sui.tipsInfo.flag).append("@@")
		
		.append(sui.timeCtrl.interval).append("@@")
		.append(sui.askType).append("@@")
		.append(sui.timeStamp);
		try {
			// If encryption or hex encoding yields nothing, the method returns without writing, so
			// the previous cached value stays.
			byte[] byteData = EncryptTool.encryptStringWithDefaultKey(sb.toString());
			if(byteData == null){
				return;
			}
			final String str = HexUtil.bytes2HexStr(byteData);
			if (TextUtils.isEmpty(str)) {
				return;
			}
			SharedPrefsSettings.getInstance().putString("C_C_S_U_CA", str);

		} catch (final Exception ec) {
			ec.printStackTrace();
		}
	}
	
	

	/**
	 * An empty string counts as no cache, because loadFromCache returns null when
	 * TextUtils.isEmpty is true.
	 */
	public static synchronized void clearCache() {
		SharedPrefsSettings.getInstance().putString("C_C_S_U_CA", "");
	}

	
	/**
	 * 从缓存中取
	 * 
	 * @return
	 */
	@Nullable
	private static synchronized SoftUpdateGalroDor loadFromCache() {
		// Undoes saveToCache step by step: hex to bytes, decrypt, then split on "@@"; any empty
		// step returns null.
		String r = SharedPrefsSettings.getInstance().getString("C_C_S_U_CA", null);
		if (TextUtils.isEmpty(r)) {
			return null;
		}
		try {
			// 处理空指针问题
			byte[] byteData = HexUtil.hexStr2Bytes(r);
			if(byteData == null){
				return null;
			}
			// 判断返回值是否正确
			String str = EncryptTool.decryptBytesToStringWithDefaultKey(byteData);
			if (TextUtils.isEmpty(str)) {
				return null;
			}

			// A list with fewer than 28 parts, or a number field that does not parse, throws
			// inside the try and ends in the null at the bottom.
			String[] parseList = str.split("@@");
			if (parseList.length <= 0) {
				return null;
			}

			SoftUpdateGalroDor sui = new SoftUpdateGalroDor();
			int size = 0;
			
			sui.softUpdateId = parseList[size++];
			sui.updateType = Integer.valueOf(parseList[size++]);
			sui.newVersion = new ProductVer();
			sui.newVersion.pversion = Integer.valueOf(parseList[size++]);
			sui.newVersion.cversion = Integer.valueOf(parseList[size++]);
			sui.newVersion.hotfix = Integer.valueOf(parseList[size++]);
			FileLog.logInfo(TAG, "suc.newVersion.pversion = " + sui.newVersion.pversion);
			FileLog.logInfo(TAG, "newVersion.cversion = " + sui.newVersion.cversion);
			FileLog.logInfo(TAG, "suc.newVersion.hotfix = " + sui.newVersion.hotfix);
			
			sui.newBuildNo = Integer.valueOf(parseList[size++]);
			sui.uiStyle = Integer.valueOf(parseList[size++]);
			sui.title = parseList[size++];
			sui.summary = parseList[size++];
			
			sui.patch = new Patch();
			sui.patch.url = parseList[size++];
			sui.patch.md5 = parseList[size++];
			sui.patch.size = Integer.valueOf(parseList[size++]);
			sui.extraInfo = parseList[size++];
			sui.silentDownloadEnabled = Boolean.valueOf(parseList[size++]);
			
			sui.silentDownloadInfo = new SilentDownload();
			sui.silentDownloadInfo.url = parseList[size++];
			sui.silentDownloadInfo.md5 = parseList[size++];
			sui.silentDownloadInfo.size = Integer.valueOf(parseList[size++]);
			sui.silentDownloadInfo.netType = Integer.valueOf(parseList[size++]);
			sui.silentDownloadInfo.packageName = parseList[size++];
		
			sui.tipsInfo = new TipsInfo();
			sui.tipsInfo.title = parseList[size++];
			sui.tipsInfo.content = parseList[size++];
			sui.tipsInfo.style = Integer.valueOf(parseList[size++]);
			sui.tipsInfo.showCount = Integer.valueOf(parseList[size++]);
			sui.tipsInfo.showInterval = Integer.valueOf(parseList[size++]);
			sui.tipsInfo.flag = Integer.valueOf(parseList[size++]);
			
			sui.timeCtrl = new TimeCtrl();
			sui.timeCtrl.interval = Integer.valueOf(parseList[size++]);
			sui.askType = Integer.valueOf(parseList[size++]);
			sui.timeStamp = Long.valueOf(parseList[size++]);
			
			// 根据 Version 从缓存读取 
			final String strVersionName = DeviceInfoFacade.getVersionName(AppContext.context);
			if(strVersionName == null){
				// 根据buildNum读取
				return checkByBuildNo(sui);
			}
			FileLog.logInfo(TAG, "versionName = " + strVersionName);
			// A version name that does not yield three numbers also falls back to the build number
			// check.
			ProductVer pv = parseVersion(strVersionName);
    		if(pv == null){
    			// 根据buildNum读取
    			return checkByBuildNo(sui);
    		}
			// 根据version读取
    		return selectByVersion(sui, pv);
				
		} catch (final Exception ec) {
			ec.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据version选择
	 * @param sui
	 * @param pv
	 * @return
	 */
	@Nullable
	private static SoftUpdateGalroDor selectByVersion(final SoftUpdateGalroDor sui, final ProductVer pv){
		FileLog.logInfo(TAG, "getSoftUpdateByVersion()");
		
		// Compares pversion, then cversion, then hotfix, and returns sui only when the cached
		// version is strictly newer. For example, cached 5.2.0 against installed 5.1.9 is returned
		// at the second level, while an equal version returns null.
		if (sui.newVersion.pversion > pv.pversion) {
			FileLog.logInfo(TAG, "suc 1");
			return sui;
		} else if (sui.newVersion.pversion < pv.pversion) {
			FileLog.logInfo(TAG, "null 1");
			return null;
		} else {
			if (sui.newVersion.cversion > pv.cversion) {
				FileLog.logInfo(TAG, "suc 2");
				return sui;
			} else if (sui.newVersion.cversion < pv.cversion) {
				FileLog.logInfo(TAG, "null 2");
				return null;
			} else {
				if (sui.newVersion.hotfix > pv.hotfix) {
					FileLog.logInfo(TAG, "suc 3");
					return sui;
				
				} else if (sui.newVersion.hotfix < pv.hotfix) {
					FileLog.logInfo(TAG, "null 3");
					return null;
				} else {
					FileLog.logInfo(TAG, "null 4");
					return null;
				}
			}
		}
	}
	
	/**
	 * 根据流水号选择 
	 * @param sui
	 * @return
	 */
	@Nullable
	private static SoftUpdateGalroDor checkByBuildNo(final SoftUpdateGalroDor sui) {
		int curBuildNum = DeviceInfoFacade.getBuildNo();
		FileLog.logInfo(TAG, "curBuildNum = " + curBuildNum);
		FileLog.logInfo(TAG, "suc.newBuildNo = " + sui.newBuildNo);
		// The cached build number must be strictly greater; an equal build counts as no update.
		if (curBuildNum < sui.newBuildNo) {
			FileLog.logInfo(TAG, "soft update true");
			return sui;
		}
		FileLog.logInfo(TAG, "soft update false");
		return null;
	}

	@Nullable
	private static ProductVer parseVersion(final String version) {
		try {
			final ProductVer pv = new ProductVer();
			String[] strVersion = version.split("\\.");
			pv.pversion = Integer.valueOf(strVersion[0]);
			pv.cversion = Integer.valueOf(strVersion[1]);
			pv.hotfix = Integer.valueOf(strVersion[2]);
			FileLog.logInfo(TAG, "pversion:cversion:hotfix = " + pv.pversion + ":" + pv.cversion + ":" + pv.hotfix);
			return pv;
		} catch (final Exception ec) {
			ec.printStackTrace();
		}
		return null;
	}

	
	

	/**
	 * 按上次通知时间重设检查应用升级缓存的闹钟，周期一周
	 */
	public static void scheduleWeeklyAlarm() {
		// Uses 0 when no notification time was ever saved, and passes the period as ONE_WEEK,
		// which is 604800.
		final long lastNotifyTime = getLastNotifyTime();
		AlarmController.getInstance().resetCheckAppUpdateCacheAlarm(lastNotifyTime, ONE_WEEK);
	}

	
	private static final String TAG = "GalroDorListenSoftUpdateHelper";
	/**
	 * 7 * 24 * 60 * 60 = 604800, a week in seconds; notifyUpdate multiplies it by 1000 to compare
	 * it with milliseconds.
	 */
	private static final long ONE_WEEK = 7 * 24 * 60 * 60l;
	
	private static long getLastNotifyTime() {
		return SharedPrefsSettings.getInstance().getLong(KEY_LAST_NOTIFY_SHOW_TIME, 0L);
	}
	
	/**
	 * 每隔一周
	 */
	public static void checkAppUpdateCache() {
		FileLog.logInfo(TAG, "checkAppUpdateCacheWith7Days()");
		// Runs with no activity, so the forced update dialog in handleAskType is never shown from
		// this path.
		checkCachedUpdate(null);
	}
	
	private static void checkCachedUpdate(Activity act) {
		// A null result covers no cache, an unreadable cache and a version that is not newer; each
		// of these cancels the repeating check.
		final SoftUpdateGalroDor appSui = loadFromCache();
		// 如果没有需要升级的应用
		if (appSui == null) {
			FileLog.logInfo(TAG, "no need app update & quit alarm");
			// 删除app升级模块的闹钟 (即不需要再升级)
			AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.CHECK_APP_UPDATE_CACHE");
		} else {
			FileLog.logInfo(TAG, "need app update");
			handleAskType(act, appSui);
		}
	}
	
	private static void handleAskType(Activity activity, SoftUpdateGalroDor galroDorSoftUpdate) {
		// Any askType other than 1 or 2 only logs and leaves the alarm in place.
		switch (galroDorSoftUpdate.askType) {
		// 只有确定按钮
		case 1:
			SoftUpdateInstallCheck.recordCurrentVersionAsync();
			
			FileLog.logInfo(TAG, "GalroDorSoftUpdateListener EAskType._EAT_Only_OK");

			// The report and the dialog both need an activity; without one, only the current
			// version is recorded.
			if (activity != null) {
				FileLog.logInfo(TAG, "activity != null");
				// 统计上报
				GalroDorReport.reportCmdExecResult(200, 1);
				// 强制升级
				forceUpdate2(activity, galroDorSoftUpdate);
			}
			break;

		// 确定和取消按钮
		case 2:
			FileLog.logInfo(TAG, "GalroDorSoftUpdateListener EAskType._EAT_OK_Cancel");
			SoftUpdateInstallCheck.recordCurrentVersionAsync();

			// The counter is raised before it is read, so from a zero start the first two checks
			// (1 and 2) notify and the third cancels the alarm; clearAppUpdateTimes resets it to
			// 0.
			increaseAppUpdateTimes();
			int checkTimes = getAppUpdateTimes();
			FileLog.logInfo(TAG, "_EAT_OK_Cancel checkTimes = " + checkTimes);
			if (checkTimes <= 2) {
				// 统计上报
				GalroDorReport.reportCmdExecResult(200, 1);
				notifyUpdate(galroDorSoftUpdate);
			} else {
				FileLog.logInfo(TAG, "clear alarm app udpate cache");
				// 终止警报
				AlarmController.getInstance().cancelAlarm("com.tencent.belnonor.action.CHECK_APP_UPDATE_CACHE");
			}
			break;
		default:
			noUpdate2();
			break;
		}
	}
	
	// 最近一次来自于软件升级云命令通知的时间
	private static final String KEY_LAST_NOTIFY_SHOW_TIME = "L_N_S_T";
	// 用户收到软件升级云命令通知的次数
	private static final String KEY_APP_UPDATE_CACHE_TIMES = "A_U_C_T";
	
	/**
	 * 软件升级通知的次数加一
	 */
	private static synchronized void increaseAppUpdateTimes() {
		FileLog.logInfo(TAG, "setTwiceAppUpdate()");
        // Read and write happen under the class lock, so two callers going through these methods
        // cannot write the same count.
        int times = SharedPrefsSettings.getInstance().getInt(KEY_APP_UPDATE_CACHE_TIMES, 0);
        FileLog.logInfo(TAG, "lastTimes = " + times);
        SharedPrefsSettings.getInstance().putInt(KEY_APP_UPDATE_CACHE_TIMES, times + 1);
	}
	
	/**
	 * 清除次数
	 */
	public synchronized static void clearAppUpdateTimes() {
		FileLog.logInfo(TAG, "clearAppUpdateCacheTimes()");
		SharedPrefsSettings.getInstance().putInt(KEY_APP_UPDATE_CACHE_TIMES, 0);
	}
	
	/**
	 * 软件升级通知的次数
	 * @return
	 */
	private static synchronized int getAppUpdateTimes() {
        return SharedPrefsSettings.getInstance().getInt(KEY_APP_UPDATE_CACHE_TIMES, 0);
    }

	private static void forceUpdate2(Activity activity, final  SoftUpdateGalroDor galroDorSoftUpdate) {
		FileLog.logInfo(TAG, "forceUpdate()");
		final UpdateHelper sf = new UpdateHelper();
		sf.saveVersion(galroDorSoftUpdate);
		sf.showUpdate(activity, galroDorSoftUpdate);
	}
	
	/**
	 * 询问升级
	 */
	private static synchronized void notifyUpdate(final SoftUpdateGalroDor galroDorSoftUpdate) {
		boolean forceUpdate = false;
		FileLog.logInfo(TAG, "canUpdate()");
		// 对客户端展示通知并点击引导升级
		final long lastNotifyTime = getLastNotifyTime();
		final long now = System.currentTimeMillis();
		// 并且时间距离上次询问超过一周
		if (now - lastNotifyTime >= ONE_WEEK * 1000) {
			FileLog.logInfo(TAG, "updateNotifacation() >= 7 day");
			NotificationScheduler.showUpdateNotification2(galroDorSoftUpdate);
			// Storing the time also moves the base that scheduleWeeklyAlarm uses for the next
			// alarm.
			SharedPrefsSettings.getInstance().putLong(KEY_LAST_NOTIFY_SHOW_TIME, System.currentTimeMillis());
			// forceUpdate is true only when a notification went out on this call, and it is passed
			// on to the silent download.
			forceUpdate = true;
		} else {
			FileLog.logInfo(TAG, "updateNotifacation() < 7 day");
		}

		// Silent download is checked apart from the notification gap, so it can start even in a
		// week with no notification; it is skipped when ConfigFacade.isGooglePlay() is true.
		if (!ConfigFacade.isGooglePlay() && galroDorSoftUpdate.silentDownloadEnabled && galroDorSoftUpdate.silentDownloadInfo != null) {
			FileLog.logInfo(TAG, "sui.isSilentDownload true");
			SoftwareUpdateArgs softwareUpdateArgs = new SoftwareUpdateArgs();
			softwareUpdateArgs.fileSize = galroDorSoftUpdate.uiStyle;
			softwareUpdateArgs.downloadUrl = "" + galroDorSoftUpdate.newVersion.pversion + "." + galroDorSoftUpdate.newVersion.cversion + "." + galroDorSoftUpdate.newVersion.hotfix;
			softwareUpdateArgs.filePath = galroDorSoftUpdate.newVersion.pversion + "" + galroDorSoftUpdate.newVersion.cversion + galroDorSoftUpdate.newVersion.hotfix;
			softwareUpdateArgs.versionName = Integer.toString(galroDorSoftUpdate.newBuildNo);
			softwareUpdateArgs.packageName = galroDorSoftUpdate.silentDownloadInfo.packageName;
			softwareUpdateArgs.forceUpdate = forceUpdate;
			softwareUpdateArgs.timestamp = galroDorSoftUpdate.timeStamp;
			// 交给后台服务静默下载
			BackgroundServiceClient.getInstance().softwareUpdateWhenHasWifi(softwareUpdateArgs);
		}

		// 上报云命令执行结果
		FileLog.logInfo(TAG, "report update success !");
		// Reported as 200 with 1 whether or not a notification or download was started.
		GalroDorReport.reportCmdExecResult(200, 1);
		
	}
	
	private static void noUpdate2() {
		FileLog.logInfo(TAG, "noUpdate()");
	}

}
