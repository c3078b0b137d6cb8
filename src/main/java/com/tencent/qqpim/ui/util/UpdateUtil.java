/*
 * Shows optional and forced update dialogs, starts the update download or opens the store link,
 * records which version the user should be told about, and reports the user's choice. The show
 * methods store the activity and update data in fields, then post a message so the handler builds
 * the dialog on its own thread. The forced dialog cannot be dismissed, and both of its buttons
 * finish the activity; the static updateDialog keeps the forced dialog that was shown on MainUI3.
 */
package com.tencent.qqpim.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpim.R;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.promotion.model.PromotionData;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.qqpim.logic.tracker.ChangeTracker;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.ui.MainUI3;
import com.tencent.qqpim.ui.SettingAboutActivity;
import com.tencent.qqpim.ui.components.UpdateNotification;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.jalterio.JalteRioAuthActivity;
import com.tencent.wscl.wslib.platform.Logger;
import app.ui.util.MiuiJumpUtil;

public class UpdateUtil {

	private PromotionData updateInfo;
	private Activity activity;
	
	/**
	 * new Handler() binds to the looper of the thread that creates this object. Message 1 builds
	 * the optional dialog and 2 the forced one, reading the activity and data fields at handling
	 * time, so a second show call before handling replaces them.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				showOptionalUpdateDialog();
				break;
			case 2:
				showForceUpdateDialog();
				break;
				
			default:
				break;
			}
		}
	};
	
	public void showForceUpdate(Activity act, PromotionData data) {
		this.activity = act;
		this.updateInfo = data;
		handler.sendEmptyMessage(2);
	}
	
	private void showForceUpdateDialog() {
		
		if (updateInfo != null) {

			DialogManager.DialogBuilder customBuilder = new DialogManager.DialogBuilder(
					activity,activity.getClass());
			customBuilder
					.setTitleRes(R.string.str_update_new_feature)
					.setMessage(updateInfo.summary)
					.setPositiveButtonRes(
							R.string.str_update_download,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Reports result 1 for download, while the exit button reports
									// 10.
									reportUpdateResult(1);
									// JalteRioAuthActivity just closes. Other activities return
									// to the jump activity carrying an exit extra.
									if(activity instanceof JalteRioAuthActivity) {
										startUpdateDownload(updateInfo, true);
										activity.finish();
									} else {
										// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
										// existing home instance in the task; the home activity
										// gets the exit extra and the download address taken from
										// updateInfo.title.
										Intent i = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startUpdateDownload(updateInfo, true);
										i.putExtra("exit_app_force_update_ok", true);
										i.putExtra("force_update_url", updateInfo.title);
										// From SettingAboutActivity, the dialog stored earlier by
										// MainUI3 is dismissed; from MainUI3, the reference is
										// just dropped, since that activity finishes below.
										if (activity instanceof SettingAboutActivity && updateDialog != null) {
											Logger.i("UpdateUtil", "MainUI3 dialog dismiss");
											updateDialog.dismiss();
											updateDialog = null;
										} else if (activity instanceof MainUI3) {
											updateDialog = null;
										}
										activity.startActivity(i);
										activity.finish();
									}
									
								}
							})
					.setNegativeButtonRes(
							R.string.str_update_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									reportUpdateResult(10);
									if(activity instanceof JalteRioAuthActivity) {
										activity.finish();
									} else {
										Intent i = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.putExtra("exit_app_force_update_cancel", true);
										if (activity instanceof SettingAboutActivity && updateDialog != null) {
											Logger.i("UpdateUtil", "MainUI3 dialog dismiss");
											updateDialog.dismiss();
											updateDialog = null;
										} else if (activity instanceof MainUI3) {
											updateDialog = null;
										}
										activity.startActivity(i);
										activity.finish();
									}
								}
							});
			
			Dialog dialog = customBuilder.create(2);
			if(activity instanceof MainUI3){//只记录MainUI3的dialog
				updateDialog = dialog;
			}
			if (dialog != null && !activity.isFinishing()) {
				// Not cancelable, so the back key cannot close it; the user must pick download or
				// exit.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	
	
	public void showOptionalUpdate(Activity act, PromotionData data) {
		this.activity = act;
		this.updateInfo = data;
		handler.sendEmptyMessage(1);
	}
	
	private void showOptionalUpdateDialog() {
		
		if (updateInfo != null) {
			
			// Stores the time this optional prompt was shown, before the dialog is built.
			PreferenceStore.getInstance().putLong("L_N_S_T", System.currentTimeMillis());	
			
			DialogManager.DialogBuilder customBuilder = new DialogManager.DialogBuilder(
					activity, activity.getClass());
			customBuilder
					.setTitleRes(R.string.str_update_new_feature)
					.setMessage(updateInfo.summary)
					.setPositiveButtonRes(
							R.string.str_update_download,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only SettingAboutActivity opens the download link directly;
									// other screens go through UpdateNotification.
									if(activity instanceof SettingAboutActivity) {
										startUpdateDownload(updateInfo, true);
									} else {
										startUpdateDownload(updateInfo, false);
									}
								
								}
							})
					.setNegativeButtonRes(
							R.string.str_update_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									reportUpdateResult(10);
								}
							});

			Dialog dialog = customBuilder.create(2);
			
			if (dialog != null && !activity.isFinishing()) {
				dialog.show();
			}
		}

	}

	
	public void startUpdateDownload(PromotionData data, boolean showNotification){
		boolean installed;
		
		Logger.i("UpdateUtil", "UpdateNotification.DOWNLOADING = " + UpdateNotification.downloading.get());
		String identify = ContextHolder.context.getPackageName();
		
		// Joins the version parts as digits: target 7.2.13 gives 7213, so identify becomes the
		// package name plus .7213 for the installed check.
		int versionCode = Integer.parseInt("" + data.target.major + data.target.minor + data.target.patch);
		identify += "." + versionCode;
		installed = SoftwareUtil.isInstalled(data.rank, identify);
		
		// If the update is not installed and showNotification is true, the update address opens as
		// a view intent, returning silently on an empty title. Otherwise, and whenever it is
		// installed, the work goes to UpdateNotification unless a download is already running.
		if(!installed){
			if(showNotification){
				if (data.title == null || data.title.length() == 0) {
					return;
				}
				Uri uri = Uri.parse(data.title);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK lets the activity start from a context that may not be an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ContextHolder.context.startActivity(i);
				reportUpdateResult(1);
			}else{
				if (!UpdateNotification.downloading.get()) {
					new UpdateNotification().showUpdateNotification(data, showNotification, installed);
				}
			}
		}else{
			if(!UpdateNotification.downloading.get()){
				new UpdateNotification().showUpdateNotification(data, showNotification, installed);
			}
		}
	}
	
	/**
	 * 记录需要通知用户升级的版本号
	 */
	public void recordUpdateVersion(PromotionData data) {
		// Builds the dotted version, for example 7.2.13. When it differs from the stored one, the
		// three ChangeTracker prompts and the extra flag are set and the version is stored, so a
		// repeat call with the same version does nothing.
		String newVersioin = "" + data.target.major + "." + data.target.minor + "." + data.target.patch;
		PreferenceStore settingsStore = PreferenceStore.getInstance();
		
		String version = settingsStore.getString("A_K_N_U_V", "");
		if(!newVersioin.equals(version)) {
			ChangeTracker.getInstance().setNewVersionPromptPending(true);
			ChangeTracker.getInstance().setNewVersionBadgePending(true);
			ChangeTracker.getInstance().setNewVersionNoticePending(true);
			settingsStore.putBoolean("D_N_S_R_D_O_M_M", true);
			settingsStore.putString("A_K_N_U_V", newVersioin);
		}
	}
	
	/**
	 * 上报升级下载结果
	 */
	private void reportUpdateResult(int updateResult) {
		String currentVersion = ConfigRegistry.getGlobalConfig().getTempVersion().version;
		
		// Only this config version reports. cloud_quavavex_1_0 just logs, and any other value does
		// nothing.
		if (currentVersion.equalsIgnoreCase("cloud_quavavex_3_0")) {
			Logger.i("UpdateUtil", "reportResult() CLOUD_CMD_3_0");
			// Passes 1 when the user chose download, and 10 when the user chose exit or cancel.
			GalroDorReportUtil.reportFromCache(200, 
					updateResult);
		}else if (currentVersion.equalsIgnoreCase("cloud_quavavex_1_0")) {
			Logger.i("UpdateUtil", "reportResult() CLOUD_CMD_1_0");
		}
	}
	
	/**
	 * Static, so it outlives the UpdateUtil instance and lets a later instance on
	 * SettingAboutActivity dismiss the forced dialog that was shown on MainUI3.
	 */
	public static Dialog updateDialog = null;
}
