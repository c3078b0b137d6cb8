/*
 * Provides a DoctorParam configuration and fetches the images its operating items point to.
 * getConfigData starts from built-in defaults (wording lists keyed by task id, summary texts, zero
 * delay and times) and overlays whatever the backup-restore parser produced. execute resets two
 * stored states in PelbeRenPrefs, then downloads each operating item's image URLs into the config
 * storage directory, naming files from the item's task and inner positions. getGameLogoFilePath
 * looks up those same names and shares a class-wide lock with the file replacement, so a lookup
 * never lands between deleting an old image and copying in the new one.
 */
package app.config.strategy;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenPrefs;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import app.AppContext;
import app.config.ConfigFileStorage;
import app.configfile.parse.ConfigParserManager;
import app.doctor.DoctorParam;
import app.doctor.PelbeRenJumpParam;
import app.util4.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PelbeRenConfigStrategy implements ConfigFileStrategy {

	/**
	 * Package-private, so instances are created only from within app.config.strategy.
	 */
	PelbeRenConfigStrategy() {
		FileLog.logInfo("PelbeRenParamConfigFileStragety", "PelbeRenParamConfigFileStragety()");
	}

	@Override
	public void execute() {
		FileLog.logInfo("PelbeRenParamConfigFileStragety",
				"PelbeRenParamConfigFileStragety.execConfigFileStrategy do nothing...");
		// Both stored states are cleared first, regardless of what the downloads below do.
		PelbeRenPrefs.clearStartedState();
		PelbeRenPrefs.clearLaunchedState();
		handleDownloadUrls();
	}

	/**
	 * Walks the parsed operating items in order, skipping null items, items without content and
	 * null URLs. Each item can yield up to two downloads, one for detailItem.description and one
	 * for pairItem.first, both into ConfigFileStorage.getStorageDir().
	 */
	private void handleDownloadUrls() {
		Log.i("TTTTT", "handleDownloadUrl");
		// Reads the raw parsed config, not getConfigData's merged copy, so without a parsed config
		// nothing is downloaded.
		DoctorParam param = ConfigParserManager.getBackupRestoreConfig();
		if (param != null && param.operatingItems != null && !param.operatingItems.isEmpty()) {
			for (PelbeRenJumpParam jumpParam : param.operatingItems) {
				if (jumpParam != null) {
					if (jumpParam.content != null) {
						if (jumpParam.content.detailItem != null && jumpParam.content.detailItem.description != null) {
							FileLog.logInfo("PelbeRenParamConfigFileStragety",
									"jumpParam.baseParam.gameParam.logoUrl = " + jumpParam.content.detailItem.description);
							// The suffix is the text after the last dot. With no dot, lastIndexOf
							// gives -1 and the whole URL becomes the suffix. Example:
							// ".../logo.png" gives "png".
							int index = jumpParam.content.detailItem.description.lastIndexOf(".");
							String fileSuffix = jumpParam.content.detailItem.description.substring(index + 1);
							FileLog.logInfo("PelbeRenParamConfigFileStragety", "fileSuffix = " + fileSuffix);
							// Example: taskPosition 2, innerPosition 3 and suffix png give the
							// temp name 40437_2_3.png_temp and the final name 40437_2_3.png;
							// getGameLogoFilePath must build the final name the same way.
							String tempFilePath = String.valueOf(40437) + "_" + jumpParam.taskPosition + "_"
									+ jumpParam.innerPosition + "." + fileSuffix + "_temp";
							FileLog.logInfo("PelbeRenParamConfigFileStragety", "tempFilePath = " + tempFilePath);
							String filePath = String.valueOf(40437) + "_" + jumpParam.taskPosition + "_"
									+ jumpParam.innerPosition + "." + fileSuffix;
							FileLog.logInfo("PelbeRenParamConfigFileStragety", "filePath = " + filePath);
							HttpDownloader downloader = new HttpDownloader(AppContext.context);
							downloader.setSaveDir(ConfigFileStorage.getStorageDir());
							// Saving under a temp name keeps a partial download from overwriting
							// the last good file at the final name.
							downloader.setFileName(tempFilePath);

							AtomicLong downloadedLen = new AtomicLong();
							// Only a reported success moves the temp file into place; on failure
							// the previous final file, if any, stays untouched.
							boolean isDowloadSuccess = downloader.download(jumpParam.content.detailItem.description, false,
									downloadedLen);
							FileLog.logInfo("PelbeRenParamConfigFileStragety",
									"isDowloadSuccess = " + isDowloadSuccess);
							if (isDowloadSuccess) {
								replaceFile(ConfigFileStorage.getStorageDir() + tempFilePath,
										ConfigFileStorage.getStorageDir() + filePath);
							}
						}
						// Second image of the same item, handled exactly like the first but
						// sourced from pairItem.first.
						if (jumpParam.content.pairItem != null && jumpParam.content.pairItem.first != null) {
							FileLog.logInfo("PelbeRenParamConfigFileStragety",
									"jumpParam.baseParam.pediaParam.picUrl = "
											+ jumpParam.content.pairItem.first);
							int index = jumpParam.content.pairItem.first.lastIndexOf(".");
							String fileSuffix = jumpParam.content.pairItem.first.substring(index + 1);
							FileLog.logInfo("PelbeRenParamConfigFileStragety", "fileSuffix = " + fileSuffix);
							String tempFilePath = String.valueOf(40437) + "_" + jumpParam.taskPosition + "_"
									+ jumpParam.innerPosition + "." + fileSuffix + "_temp";
							FileLog.logInfo("PelbeRenParamConfigFileStragety", "tempFilePath = " + tempFilePath);
							String filePath = String.valueOf(40437) + "_" + jumpParam.taskPosition + "_"
									+ jumpParam.innerPosition + "." + fileSuffix;
							FileLog.logInfo("PelbeRenParamConfigFileStragety", "filePath = " + filePath);
							HttpDownloader downloader = new HttpDownloader(AppContext.context);
							downloader.setSaveDir(ConfigFileStorage.getStorageDir());
							downloader.setFileName(tempFilePath);

							AtomicLong downloadedLen = new AtomicLong();
							boolean isDowloadSuccess = downloader.download(jumpParam.content.pairItem.first,
									false, downloadedLen);
							FileLog.logInfo("PelbeRenParamConfigFileStragety",
									"isDowloadSuccess = " + isDowloadSuccess);
							if (isDowloadSuccess) {
								replaceFile(ConfigFileStorage.getStorageDir() + tempFilePath,
										ConfigFileStorage.getStorageDir() + filePath);
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Deletes the final file, copies the temp file over it, then deletes the temp file, all under
	 * the class lock that getGameLogoFilePath also takes.
	 */
	private void replaceFile(String tempFilePath, String filePath) {
		synchronized (PelbeRenConfigStrategy.class) {
			FileUtils.deleteFile(filePath);
			FileUtils.copyFile(tempFilePath, filePath);
			FileUtils.deleteFile(tempFilePath);
		}
	}

	/**
	 * Returns the path of a downloaded image for the given positions and suffix (given without the
	 * dot), or null if no regular file exists there. Holding the class lock means the check cannot
	 * run while replaceFile has deleted the file but not yet copied the new one in.
	 */
	public static String getGameLogoFilePath(int taskPosition, int innerPosition, String fileSuffix) {
		synchronized (PelbeRenConfigStrategy.class) {
			String path = ConfigFileStorage.getStorageDir() + "40437_" + taskPosition
					+ "_" + innerPosition + "." + fileSuffix;
			FileLog.logInfo("PelbeRenParamConfigFileStragety", "getGameLogoFilePath path = " + path);
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				return path;
			} else {
				return null;
			}
		}
	}

	@Override
	public Object getConfigData() {
		FileLog.logInfo("PelbeRenParamConfigFileStragety", "PelbeRenParamConfigFileStragety.getConfigFileData()");
		// Defaults are built fresh on every call, so overlaying parsed values never alters a
		// shared instance.
		DoctorParam defaultConfigData = createDefaultConfigData();
		DoctorParam param = ConfigParserManager.getBackupRestoreConfig();
		if (param == null) {
			return defaultConfigData;
		}
		// The overlay is field by field; see copyConfigData for which parsed values may replace a
		// default.
		copyConfigData(param, defaultConfigData);
		return defaultConfigData;
	}

	/**
	 * startTime, endTime and operatingItems always take the parsed values, even zero or null. The
	 * two wordings are taken only when non-empty, and detectDelayMs only when non-negative, so -1
	 * keeps the default 0.
	 */
	private void copyConfigData(DoctorParam from, DoctorParam to) {
		to.startTime = from.startTime;
		to.endTime = from.endTime;
		if (!TextUtils.isEmpty(from.noKillWording)) {
			to.noKillWording = from.noKillWording;
		}
		if (!TextUtils.isEmpty(from.canKillWording)) {
			to.canKillWording = from.canKillWording;
		}
		if (from.detectDelayMs >= 0) {
			to.detectDelayMs = from.detectDelayMs;
		}
		// The list is shared by reference with the parsed config rather than copied.
		to.operatingItems = from.operatingItems;
		if (from.wordingsByTaskId != null && from.wordingsByTaskId.size() > 0) {
			for (Map.Entry<Integer, List<String>> entry : from.wordingsByTaskId.entrySet()) {
				if (entry != null) {
					// Only task ids already present in the defaults are replaced, so unknown ids
					// are dropped. Example: parsed ids 103 and 200 replace the 103 entry and
					// ignore 200. Id 111 counts as known only when the default build added it.
					if (to.wordingsByTaskId.containsKey(entry.getKey())) {
						to.wordingsByTaskId.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
	}

	/**
	 * Maps each task id to a wording list of title then button text: ids 0, 99 and 101 to 110,
	 * plus 111 when the collector finds at least one file group. The wording strings come from app
	 * resources, so building needs AppContext.context to be set.
	 */
	private DoctorParam createDefaultConfigData() {
		DoctorParam defaultConfigData = new DoctorParam();
		defaultConfigData.startTime = 0;
		defaultConfigData.endTime = 0;
		defaultConfigData.wordingsByTaskId = new HashMap<Integer, List<String>>();
		List<String> wordings = null;

		// noProblem
		String noProblemTitle = AppContext.context.getString(R.string.dsk_dct_no_problem_wording_title);
		String noProblemBtn = AppContext.context.getString(R.string.dsk_doctor_dialog_btn_wording_no_handle);
		wordings = new ArrayList<String>();
		wordings.add(noProblemTitle);
		wordings.add(noProblemBtn);
		defaultConfigData.wordingsByTaskId.put(0, wordings);

		// firstpageNoProblem
		String firstpageNoProblemTitle = AppContext.context
				.getString(R.string.dsk_dct_first_page_no_problem_wording_title);
		String firstpageNoProblemBtn = AppContext.context.getString(R.string.dsk_doctor_dialog_btn_wording_no_handle);
		wordings = new ArrayList<String>();
		wordings.add(firstpageNoProblemTitle);
		wordings.add(firstpageNoProblemBtn);
		defaultConfigData.wordingsByTaskId.put(99, wordings);

		// softLockProblem
		String softLockProblemTitle = AppContext.context
				.getString(R.string.doctor_listview_soft_lock_problem_title);
		String softLockProblemBtn = AppContext.context
				.getString(R.string.permission_guide_v2_btn_enable_now);
		wordings = new ArrayList<String>();
		wordings.add(softLockProblemTitle);
		wordings.add(softLockProblemBtn);
		defaultConfigData.wordingsByTaskId.put(101, wordings);

		// autoStartSync
		String autoStartSyncTitle = AppContext.context
				.getString(R.string.doctor_listview_auto_sync_problem_title);
		String autoStartSyncBtn = AppContext.context
				.getString(R.string.permission_guide_v2_btn_enable_now);
		wordings = new ArrayList<String>();
		wordings.add(autoStartSyncTitle);
		wordings.add(autoStartSyncBtn);
		defaultConfigData.wordingsByTaskId.put(102, wordings);

		// permission
		String permissionProblemTitle = AppContext.context
				.getString(R.string.doctor_listview_permission_problem_title);
		String permissionProblemBtn = AppContext.context
				.getString(R.string.doctor_listview_permission_problem_button);
		wordings = new ArrayList<String>();
		wordings.add(permissionProblemTitle);
		wordings.add(permissionProblemBtn);
		defaultConfigData.wordingsByTaskId.put(103, wordings);

		// safetyRisk
		String safetyRiskProblemTitle = AppContext.context
				.getString(R.string.doctor_listview_account_safety_risk);
		String safetyRiskProblemBtn = AppContext.context
				.getString(R.string.doctor_listview_account_safety_risk_button);
		wordings = new ArrayList<String>();
		wordings.add(safetyRiskProblemTitle);
		wordings.add(safetyRiskProblemBtn);
		defaultConfigData.wordingsByTaskId.put(104, wordings);

		// repeatContact
		String repeatContactProblemTitle = AppContext.context
				.getString(R.string.dsk_doctor_repeat_contact_default);
		String repeatContactProblemBtn = AppContext.context
				.getString(R.string.doctor_listview_repeat_contact_button);
		wordings = new ArrayList<String>();
		wordings.add(repeatContactProblemTitle);
		wordings.add(repeatContactProblemBtn);
		defaultConfigData.wordingsByTaskId.put(105, wordings);

		// invalidateContact
		String invalidateContactProblemTitle = AppContext.context
				.getString(R.string.dsk_doctor_invalidate_contact_default_title);
		String invalidateContactProblemBtn = AppContext.context
				.getString(R.string.doctor_listview_multi_phone_contact_button);
		wordings = new ArrayList<String>();
		wordings.add(invalidateContactProblemTitle);
		wordings.add(invalidateContactProblemBtn);
		defaultConfigData.wordingsByTaskId.put(106, wordings);

		// bradeFen
		String bradeFenProblemTitle = AppContext.context
				.getString(R.string.dsk_doctor_exception_contact_default_title);
		String bradeFenProblemBtn = AppContext.context
				.getString(R.string.doctor_listview_exception_contact_button);
		wordings = new ArrayList<String>();
		wordings.add(bradeFenProblemTitle);
		wordings.add(bradeFenProblemBtn);
		defaultConfigData.wordingsByTaskId.put(107, wordings);

		// suspectSMS
		String suspectSMSProblemTitle = AppContext.context
				.getString(R.string.doctor_listview_suspect_sms_title);
		wordings = new ArrayList<String>();
		wordings.add(suspectSMSProblemTitle);
		// Task 108 has a title only, so its list holds one element; code that reads index 1 must
		// allow for that.
		defaultConfigData.wordingsByTaskId.put(108, wordings);

		// contact change
		String contactChangeProblemTitle = AppContext.context
				.getString(R.string.dsk_doctor_contact_change_default_title);
		String contactChangeProblemBtn = AppContext.context
				.getString(R.string.str_merge_finish_gotobackup);
		wordings = new ArrayList<String>();
		wordings.add(contactChangeProblemTitle);
		wordings.add(contactChangeProblemBtn);
		defaultConfigData.wordingsByTaskId.put(109, wordings);

		// wechat
		if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectWechatProblems())) {
			FileGroup fileGroup = ProblemCollector.collectWechatProblems().get(0);
			String wechatProblemTitle = fileGroup.getSummaryForCount(AppContext.context, fileGroup.files.size());
			String wechatProblemBtn = AppContext.context.getString(R.string.str_merge_finish_arrange);
			wordings = new ArrayList<String>();
			wordings.add(wechatProblemTitle);
			wordings.add(wechatProblemBtn);
			defaultConfigData.wordingsByTaskId.put(111, wordings);
		}

		// push notification
		String pushNotificationTitle = AppContext.context.getString(R.string.dsk_doctor_listview_notification_permission);
		String pushNotificationButton = AppContext.context.getString(R.string.private_sms_start);
		wordings = new ArrayList<String>();
		wordings.add(pushNotificationTitle);
		wordings.add(pushNotificationButton);
		defaultConfigData.wordingsByTaskId.put(110, wordings);

		defaultConfigData.noKillWording = AppContext.context.getString(R.string.dsk_dct_first_page_no_problem_wording_content);
		defaultConfigData.canKillWording = AppContext.context
				.getString(R.string.dsk_dct_first_page_has_problem_wording_content);

		defaultConfigData.detectDelayMs = 0;
		// operatingItems stays null unless a parsed config supplies it, so readers must handle
		// null.
		defaultConfigData.operatingItems = null;
		return defaultConfigData;
	}
}
