/*
 * Defines the integer ids of background tasks, and each id's RegisterTask annotation names the
 * task class that goes with it. The class has no methods and no instance state, and every member
 * is a public static final int for other code to read. Task classes come from
 * com.tencent.belnonor.apps.startreceiver.tasks, from its logintasks subpackage, and from
 * com.tencent.qqpim.apps.startreceiver and its tasks package, so check the import before opening a
 * class by guesswork. Ordinary ids run from 2 to 113, and a separate block runs from 9964 to 9970.
 */
package com.tencent.belnonor.apps.startreceiver;

import com.tencent.belnonor.apps.startreceiver.tasks.AddFeatureTask;
import com.tencent.belnonor.apps.startreceiver.tasks.AppUpdateCacheTask;
import com.tencent.belnonor.apps.startreceiver.tasks.AutoBackupTask;
import com.tencent.belnonor.apps.startreceiver.tasks.BackupSoftTask;
import com.tencent.belnonor.apps.startreceiver.tasks.BgChargingTask;
import com.tencent.belnonor.apps.startreceiver.tasks.BirthdayTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckAliasChangeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckContactChangeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckContactPermissionTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckCurrentAppTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckDoctorShortcutTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckDownloadCenterTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckGameReservateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckLocalContactChangeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckLocalContactNumTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckMultiphoneTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckPresentTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckShortcutCreateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckSoftCannotRecoverTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckSoftEntryStateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CheckSoftUpdateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.CloseUninstallProtectionTask;
import com.tencent.belnonor.apps.startreceiver.tasks.DaemonResurrectTask;
import com.tencent.belnonor.apps.startreceiver.tasks.DataUploadTask;
import com.tencent.belnonor.apps.startreceiver.tasks.DialogAdTask;
import com.tencent.belnonor.apps.startreceiver.tasks.DoBelnoNorSourceTask;
import com.tencent.belnonor.apps.startreceiver.tasks.DownloadImageTask;
import com.tencent.belnonor.apps.startreceiver.tasks.PelbeRenDetectTask;
import com.tencent.belnonor.apps.startreceiver.tasks.FileLoginTypeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GamePackageFristInitNotifyTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GamePackageNotifyTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetAccessibilityClickAdapterTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetAccountFaceTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetActTokenTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetAppListTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetPelbeRenGameCmsRcm;
import com.tencent.belnonor.apps.startreceiver.tasks.GetGameCallbackTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetGuidTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetLoginInfoTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetNetworkTypeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetNoticAppTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetPredownloadTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetPushTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetQQLoginInformationTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetQQLoginKeyTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetVipInfoTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetWXLoginKeyTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetWXLoginStateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.GetWxAppTokenTask;
import com.tencent.belnonor.apps.startreceiver.tasks.NordeBexConfigTask;
import com.tencent.belnonor.apps.startreceiver.tasks.NordeBexReportTask;
import com.tencent.belnonor.apps.startreceiver.tasks.HealthBeaconCheckTask;
import com.tencent.belnonor.apps.startreceiver.tasks.HealthNotificationCheckTask;
import com.tencent.belnonor.apps.startreceiver.tasks.JudgeRepeatContactTask;
import com.tencent.belnonor.apps.startreceiver.tasks.LoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.LoginWXMPServiceChangeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.LogoutAndLoginUpload;
import com.tencent.belnonor.apps.startreceiver.tasks.LogoutQQTask;
import com.tencent.belnonor.apps.startreceiver.tasks.MonitorContactChangeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.NotificationClassficationTask;
import com.tencent.belnonor.apps.startreceiver.tasks.NotifyNetworkChangeTask;
import com.tencent.belnonor.apps.startreceiver.tasks.NotifyPackageInstallUnInstallTask;
import com.tencent.belnonor.apps.startreceiver.tasks.OpenVipPageFinishTask;
import com.tencent.belnonor.apps.startreceiver.tasks.OpenVipResultTask;
import com.tencent.belnonor.apps.startreceiver.tasks.OpenVipTask;
import com.tencent.belnonor.apps.startreceiver.tasks.OpenWebViewTask;
import com.tencent.belnonor.apps.startreceiver.tasks.PhoneLoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.PushTimingTask;
import com.tencent.belnonor.apps.startreceiver.tasks.QQLoginTask;
import com.tencent.qqpim.apps.startreceiver.tasks.ReceiverRegisterTask;
import com.tencent.qqpim.apps.startreceiver.tasks.RefreshLocalImageThumbnailTask;
import com.tencent.qqpim.apps.startreceiver.tasks.RemindSoftInstallTask;
import com.tencent.qqpim.apps.startreceiver.tasks.ReportUserDataTask;
import com.tencent.qqpim.apps.startreceiver.tasks.ResetAlarmTask;
import com.tencent.qqpim.apps.startreceiver.tasks.SearchNumsTask;
import com.tencent.qqpim.apps.startreceiver.tasks.SetUploadSoftUseAlarmTask;
import com.tencent.qqpim.apps.startreceiver.tasks.Shark997SourceTask;
import com.tencent.qqpim.apps.startreceiver.tasks.SmsCleanupTask;
import com.tencent.qqpim.apps.startreceiver.tasks.SoftLockTask;
import com.tencent.qqpim.apps.startreceiver.tasks.UninstallDaemonTask;
import com.tencent.qqpim.apps.startreceiver.tasks.UpdateBusinessStreamTask;
import com.tencent.qqpim.apps.startreceiver.tasks.UploadSoftUseTask;
import com.tencent.qqpim.apps.startreceiver.tasks.UserPresentTask;
import com.tencent.belnonor.apps.startreceiver.tasks.WXLoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.WebViewCheckAppStateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.WebViewContinueDownloadTask;
import com.tencent.qqpim.apps.startreceiver.tasks.WebViewDownloadTask;
import com.tencent.qqpim.apps.startreceiver.tasks.WebViewInstallAppTask;
import com.tencent.qqpim.apps.startreceiver.tasks.WebViewPauseDownloadTask;
import com.tencent.qqpim.apps.startreceiver.tasks.WifiProfileTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.BgCheckInvalidateContactTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.BgLoadCloudSoftTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.BgNotificationPelbeRenLoginStateTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.BgPhoneProfileTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.BgRefreshContactChangeDetailTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.BgReportProfileTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.GetCloudFileListOuterTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.GetRecommendTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.NewBackupSoftTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.RecordLoginTimeMillisTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.RefreshAutoBackupLoginInfoTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.ResumeFileTransferTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.UploadLocalRecycleBinTask;
import com.tencent.belnonor.apps.startreceiver.tasks.logintasks.UserTypeCheckAfterLoginTask;
import com.tencent.qqpim.apps.startreceiver.DebugTaskS;

import app.taskregistry.RegisterTask;

/**
 * Every member is a compile-time constant, so Java copies the value into each class that reads it.
 * After changing a number, recompile every user of that constant, or callers built earlier keep
 * the old value. No two constants here share a value, and a new entry must keep it that way.
 */
public class BgTaskIdDefindList {

	/**
	 * UNKNOWN is the only constant without a RegisterTask annotation, so 0 has no task class, and
	 * no annotated constant uses 0.
	 */
	public static final int UNKNOWN = 0;

	/**
	 * The ids are not contiguous: 1, 6, 18, 33, 34, 42, 50, 80, 90 to 94, 98 and 99 are absent
	 * from this class. Declaration order is not numeric order either, since 106 is declared after
	 * 113. Check a new id against every value in the class, not just against the last one written.
	 */
	@RegisterTask(taskClass=CheckContactChangeTask.class)
	public static final int CHECK_CONTACT_CHANGE = 2;
	/**
	 * From here the constants are written in pairs: one annotation line, then the int it applies
	 * to. Moving an annotation away from its field would pair the task class with a different id.
	 */
	@RegisterTask(taskClass=CheckCurrentAppTask.class)
	public static final int CHECK_CURRENT_APP = 3;
	@RegisterTask(taskClass=CheckDoctorShortcutTask.class)
	public static final int CHECK_DOCTOR_SHORTCUT = 4;
	@RegisterTask(taskClass=CheckSoftUpdateTask.class)
	public static final int CHECK_SOFT_UPDATE = 5;
	/**
	 * Ids 5 and 7 sit next to each other here, so the value between them is not taken by any
	 * constant in this class.
	 */
	@RegisterTask(taskClass=GetPredownloadTask.class)
	public static final int GET_PRE_DOWNLOAD = 7;
	@RegisterTask(taskClass=GetPushTask.class)
	public static final int GET_PUSH = 8;
	@RegisterTask(taskClass=JudgeRepeatContactTask.class)
	public static final int JUDGE_REPEAT_CONTACT = 9;
	@RegisterTask(taskClass=NotifyNetworkChangeTask.class)
	public static final int NETWORK_CHANGE = 10;
	@RegisterTask(taskClass=NotifyPackageInstallUnInstallTask.class)
	public static final int PACKAGE_INSTALL_UNINSTALL = 11;
	@RegisterTask(taskClass=PushTimingTask.class)
	public static final int PUSH_TIMING = 12;
	/**
	 * ResetAlarmTask, SmsCleanupTask and UploadSoftUseTask, like UninstallDaemonTask at 17, are
	 * imported from com.tencent.qqpim.apps.startreceiver.tasks and not from the belnonor tasks
	 * package.
	 */
	@RegisterTask(taskClass=ResetAlarmTask.class)
	public static final int RESET_ALARM = 13;
	@RegisterTask(taskClass=SmsCleanupTask.class)
	public static final int SMS_CLEAN_UP = 14;
	@RegisterTask(taskClass=UploadSoftUseTask.class)
	public static final int UPLOAD_SOFTUSE = 15;
    @RegisterTask(taskClass=AppUpdateCacheTask.class)
    public static final int APP_UPDATE_CACHE = 16;
    @RegisterTask(taskClass=UninstallDaemonTask.class)
    public static final int UNINSTALL_DAEMON = 17;
    /**
     * The constant says LOGIN_STATE, but the class is GetQQLoginInformationTask, so search for the
     * class name when tracing id 19.
     */
    @RegisterTask(taskClass=GetQQLoginInformationTask.class)
    public static final int GET_QQ_LOGIN_STATE = 19;
    /**
     * The QQ account ids are consecutive at 20, 21 and 22, while the WeChat ids are spread out at
     * 48, 51, 53 and 105.
     */
    @RegisterTask(taskClass=QQLoginTask.class)
	public static final int LOGIN_QQ = 20;
	@RegisterTask(taskClass=LogoutQQTask.class)
	public static final int LOGOUT_QQ = 21;
	@RegisterTask(taskClass=GetQQLoginKeyTask.class)
    public static final int GET_QQ_LOGIN_KEY = 22;
	@RegisterTask(taskClass=GetGuidTask.class)
    public static final int GET_GUID = 23;
	@RegisterTask(taskClass=CheckMultiphoneTask.class)
    public static final int CHECK_MULTIPHONE_CONTACT = 24;
	/**
	 * REPORT_WIFI_PROFILE is paired with WifiProfileTask, which comes from the qqpim tasks
	 * package.
	 */
	@RegisterTask(taskClass=WifiProfileTask.class)
    public static final int REPORT_WIFI_PROFILE = 25;
	@RegisterTask(taskClass=DaemonResurrectTask.class)
    public static final int DAEMON_RESURRECT_CATFISH = 26;
	/**
	 * The constant ends in INSTALL, but its class is GetAccessibilityClickAdapterTask.
	 */
	@RegisterTask(taskClass=GetAccessibilityClickAdapterTask.class)
	public static final int GET_ACCESSIBILITY_INSTALL = 27;
	@RegisterTask(taskClass=AutoBackupTask.class)
	public static final int AUTO_BACKUP = 28;
	@RegisterTask(taskClass=RemindSoftInstallTask.class)
	public static final int REMIND_SOFT_INSTALL = 29;
	@RegisterTask(taskClass=CheckContactPermissionTask.class)
    public static final int CHECK_CONTACT_PERMISSION = 30;
    @RegisterTask(taskClass=MonitorContactChangeTask.class)
    public static final int MONITOR_CONTACT_CHANGE = 31;
    @RegisterTask(taskClass=DialogAdTask.class)
    public static final int DIALOG_AD = 32;
    /**
     * LOGIN at 35 has its own class, LoginTask, separate from QQLoginTask at 20, WXLoginTask at 48
     * and PhoneLoginTask at 55, so each login id starts a different task.
     */
    @RegisterTask(taskClass=LoginTask.class)
    public static final int LOGIN = 35;
	/**
	 * The id is 36. The digits 997 come from the class name Shark997SourceTask and are not the id
	 * value.
	 */
	@RegisterTask(taskClass=Shark997SourceTask.class)
	public static final int SHARK_997_SOURCE = 36;
    @RegisterTask(taskClass=UserPresentTask.class)
    public static final int USER_PRESENT = 37;
    @RegisterTask(taskClass=SoftLockTask.class)
    public static final int SOFT_LOCK = 38;
	@RegisterTask(taskClass=UpdateBusinessStreamTask.class)
    public static final int UPDATE_BUSINESS_STREAM = 39;
	/**
	 * BACKUP_SOFT at 40 uses BackupSoftTask from the tasks package, while REQUEST_BACKUP_SOFT at
	 * 82 uses NewBackupSoftTask from logintasks. The two ids lead to different classes.
	 */
	@RegisterTask(taskClass=BackupSoftTask.class)
    public static final int BACKUP_SOFT = 40;
	/**
	 * The constant DSK_DCT_DTCT_TSK is paired with PelbeRenDetectTask. Ids 67 and 70 also pair
	 * DSK_DOCTOR names with PelbeRen classes.
	 */
	@RegisterTask(taskClass=PelbeRenDetectTask.class)
    public static final int DSK_DCT_DTCT_TSK = 41;
	@RegisterTask(taskClass=CheckShortcutCreateTask.class)
    public static final int CHECK_SHORTCUT_CREATE_RESULT = 43;
	@RegisterTask(taskClass=GetNoticAppTask.class)
    public static final int GET_NOTIC_APP = 44;
	@RegisterTask(taskClass=CheckDownloadCenterTask.class)
    public static final int CHECK_DOWNLOAD_CENTER_TASK = 45;
	@RegisterTask(taskClass = BgChargingTask.class)
    public static final int CHARGING_TASK = 46;
	@RegisterTask(taskClass = BirthdayTask.class)
    public static final int BIRTHDAY = 47;
	/**
	 * LOGIN_WX at 48 and GET_WX_LOGIN_STATE at 51 have 49 between them, which CHECK_GAME_RESERVATE
	 * uses.
	 */
	@RegisterTask(taskClass=WXLoginTask.class)
    public static final int LOGIN_WX = 48;
	@RegisterTask(taskClass=CheckGameReservateTask.class)
	public static final int CHECK_GAME_RESERVATE = 49;
	@RegisterTask(taskClass=GetWXLoginStateTask.class)
    public static final int GET_WX_LOGIN_STATE = 51;
	@RegisterTask(taskClass=GetAccountFaceTask.class)
    public static final int GET_ACCOUNT_FACE = 52;
	@RegisterTask(taskClass=GetWXLoginKeyTask.class)
    public static final int GET_WX_LOGIN_KEY = 53;
	@RegisterTask(taskClass=DataUploadTask.class)
    public static final int DATA_UPLOAD = 54;
	@RegisterTask(taskClass=PhoneLoginTask.class)
    public static final int LOGIN_PHONE = 55;
	@RegisterTask(taskClass=RefreshLocalImageThumbnailTask.class)
    public static final int REFRESH_LOCAL_IMAGE_THUMBNAIL = 56;
	@RegisterTask(taskClass=GetActTokenTask.class)
    public static final int GET_ACT_TOKEN = 57;
	@RegisterTask(taskClass=GetLoginInfoTask.class)
    public static final int GET_LOGIN_INFO = 58;
	/**
	 * WEBVIEW_DOWNLOAD stays among the ordinary ids at 59, while the other WebView download ids
	 * sit in the 9966 to 9969 block. Its class comes from the qqpim tasks package.
	 */
	@RegisterTask(taskClass=WebViewDownloadTask.class)
    public static final int WEBVIEW_DOWNLOAD = 59;
	@RegisterTask(taskClass=AddFeatureTask.class)
    public static final int ADD_FEATURE = 60;
	@RegisterTask(taskClass=GetNetworkTypeTask.class)
    public static final int GET_NETWORK_TYPE = 61;
	@RegisterTask(taskClass=GetGameCallbackTask.class)
	public static final int GET_GAME_CALLBACK = 62;
	/**
	 * GET_LOCAL_CONTACT_NUM is paired with CheckLocalContactNumTask, and id 64 below is paired
	 * with CheckLocalContactChangeTask. Both are separate from CHECK_CONTACT_CHANGE at 2 and
	 * REFRESH_CONTACT_CHANGE_DETAIL at 72.
	 */
	@RegisterTask(taskClass=CheckLocalContactNumTask.class)
	public static final int GET_LOCAL_CONTACT_NUM = 63;
	@RegisterTask(taskClass=CheckLocalContactChangeTask.class)
	public static final int GET_LOCAL_CONTACT_CHANGE_DETAIL = 64;
	@RegisterTask(taskClass=GetAppListTask.class)
    public static final int GET_APP_LIST = 65;
	@RegisterTask(taskClass=DownloadImageTask.class)
    public static final int DOWNLOAD_IMAGE = 66;
	@RegisterTask(taskClass=GetPelbeRenGameCmsRcm.class)
    public static final int GET_DSK_DOCTOR_CMS_RCM = 67;
	/**
	 * Ids 68 to 73 form an unbroken run whose classes all come from the logintasks subpackage and
	 * all start with Bg.
	 */
	@RegisterTask(taskClass=BgCheckInvalidateContactTask.class)
	public static final int CHECK_INVALIDATE_CONTACT = 68;
	@RegisterTask(taskClass=BgLoadCloudSoftTask.class)
	public static final int LOAD_CLOUD_SOFT = 69;
	@RegisterTask(taskClass=BgNotificationPelbeRenLoginStateTask.class)
	public static final int NOTIFICATION_DSK_DOCTOR_LOGIN_STATE = 70;
	@RegisterTask(taskClass=BgPhoneProfileTask.class)
	public static final int PHONE_PROFILE = 71;
	@RegisterTask(taskClass=BgRefreshContactChangeDetailTask.class)
	public static final int REFRESH_CONTACT_CHANGE_DETAIL = 72;
	@RegisterTask(taskClass=BgReportProfileTask.class)
	public static final int REPORT_PROFILE = 73;
	@RegisterTask(taskClass=CloseUninstallProtectionTask.class)
	public static final int CLOSE_UNINSTALL_PROTECTION = 74;
	/**
	 * NORDEBEX_REPORT at 75 and NORDEBEX_CONFIG at 76 each have their own class,
	 * NordeBexReportTask and NordeBexConfigTask.
	 */
	@RegisterTask(taskClass=NordeBexReportTask.class)
	public static final int NORDEBEX_REPORT = 75;
	@RegisterTask(taskClass=NordeBexConfigTask.class)
	public static final int NORDEBEX_CONFIG = 76;
	@RegisterTask(taskClass=GamePackageNotifyTask.class)
	public static final int GAME_PACKAGE_NOTIFY = 77;
	@RegisterTask(taskClass=DoBelnoNorSourceTask.class)
	public static final int DO_BELNONOR_SOURCE = 78;
	@RegisterTask(taskClass=CheckPresentTask.class)
	public static final int CHECK_PRESENT = 79;
	/**
	 * The class is GamePackageFristInitNotifyTask as written, while the constant says INIT_SYNC.
	 * It is paired with 81, and GAME_PACKAGE_NOTIFY at 77 uses a different class.
	 */
	@RegisterTask(taskClass=GamePackageFristInitNotifyTask.class)
	public static final int GAME_PACKAGE_INIT_SYNC_NOTIFY = 81;
	@RegisterTask(taskClass=NewBackupSoftTask.class)
	public static final int REQUEST_BACKUP_SOFT = 82;
	@RegisterTask(taskClass=CheckSoftEntryStateTask.class)
	public static final int CHECK_SOFT_ENTRY = 83;
	/**
	 * REQUEST_RECOMMEND_SOFT is paired with GetRecommendTask from logintasks, as are the ids at 82
	 * and 85 to 87 around it.
	 */
	@RegisterTask(taskClass=GetRecommendTask.class)
	public static final int REQUEST_RECOMMEND_SOFT = 84;
	@RegisterTask(taskClass=UploadLocalRecycleBinTask.class)
	public static final int UPLOAD_LOCAL_RECYCLEBIN = 85;
	@RegisterTask(taskClass=RefreshAutoBackupLoginInfoTask.class)
	public static final int REFRESH_AUTO_BACKUP_LOGIN_INFO = 86;
	@RegisterTask(taskClass=UserTypeCheckAfterLoginTask.class)
	public static final int USER_TYPE_CHECK_AFTER_LOGIN = 87;
	/**
	 * RECEIVER_REGISTER uses ReceiverRegisterTask from the qqpim tasks package.
	 */
	@RegisterTask(taskClass=ReceiverRegisterTask.class)
	public static final int RECEIVER_REGISTER = 88;
	@RegisterTask(taskClass=NotificationClassficationTask.class)
	public static final int NOTIFICATION_CLASSIFICATION = 89;
	/**
	 * The run jumps from 89 to 95 here. HEALTH_COIN_NOTIFICATION is paired with
	 * HealthNotificationCheckTask, and 96 with HealthBeaconCheckTask.
	 */
	@RegisterTask(taskClass= HealthNotificationCheckTask.class)
    public static final int HEALTH_COIN_NOTIFICATION = 95;
	@RegisterTask(taskClass= HealthBeaconCheckTask.class)
	public static final int HEALTH_BEACON_REPORT = 96;
	/**
	 * RESUME_FILE_TRANSFER uses ResumeFileTransferTask from logintasks.
	 */
	@RegisterTask(taskClass=ResumeFileTransferTask.class)
	public static final int RESUME_FILE_TRANSFER = 97;
	/**
	 * The class is LogoutAndLoginUpload, with no Task suffix, so search for that exact name.
	 */
	@RegisterTask(taskClass=LogoutAndLoginUpload.class)
	public static final int LOGOUT_AND_LOGIN_UPLOAD = 100;
	@RegisterTask(taskClass=FileLoginTypeTask.class)
	public static final int FILE_LOGIN_TYPE = 101;
	/**
	 * REPORT_USER_FILE_DATA is paired with ReportUserDataTask from the qqpim tasks package, and
	 * the class name has no FILE in it.
	 */
	@RegisterTask(taskClass=ReportUserDataTask.class)
	public static final int REPORT_USER_FILE_DATA = 102;
	@RegisterTask(taskClass=OpenVipResultTask.class)
	public static final int OPEN_VIP_RESULT = 103;
	@RegisterTask(taskClass=OpenWebViewTask.class)
	public static final int OPEN_WEBVIEW = 104;
	@RegisterTask(taskClass=GetWxAppTokenTask.class)
	public static final int GET_WX_APP_TOKEN = 105;
	/**
	 * 113 is the highest ordinary id. A new ordinary id must therefore be 114 or one of the unused
	 * values below it, and not 106 to 112, which the lines that follow take.
	 */
	@RegisterTask(taskClass=CheckSoftCannotRecoverTask.class)
	public static final int CHECK_SOFT_BACKUP_INFO = 113;
	/**
	 * The sequence picks up again at 106 and runs without gaps to 112 at the end of the ordinary
	 * ids.
	 */
	@RegisterTask(taskClass=GetCloudFileListOuterTask.class)
	public static final int GET_CLOUD_FILE_LIST = 106;
	/**
	 * The CMD_ prefix covers 107 to 112. Of these, 107, 108 and 109 use GetVipInfoTask,
	 * OpenVipTask and OpenVipPageFinishTask, while OPEN_VIP_RESULT at 103 has its own class.
	 */
	@RegisterTask(taskClass=GetVipInfoTask.class)
	public static final int CMD_GET_VIP_INFO = 107;
	@RegisterTask(taskClass=OpenVipTask.class)
	public static final int CMD_OPEN_VIP = 108;
	@RegisterTask(taskClass=OpenVipPageFinishTask.class)
	public static final int CMD_OPEN_VIP_PAGE_FINISH = 109;
	/**
	 * CMD_SEARCH_NUMS uses SearchNumsTask from the qqpim tasks package.
	 */
	@RegisterTask(taskClass=SearchNumsTask.class)
	public static final int CMD_SEARCH_NUMS = 110;
	@RegisterTask(taskClass=LoginWXMPServiceChangeTask.class)
	public static final int CMD_WXMP_SERVICE_CHANGE = 111;
	/**
	 * CMD_RECORD_LOGIN_TIMEMILLIS uses RecordLoginTimeMillisTask from logintasks and is the last
	 * ordinary id declared.
	 */
	@RegisterTask(taskClass=RecordLoginTimeMillisTask.class)
	public static final int CMD_RECORD_LOGIN_TIMEMILLIS = 112;
	
	// debug task IDs
	@RegisterTask(taskClass=DebugTaskS.class)
	public static final int DEBUG_TASKS = 9965;
	/**
	 * DebugTaskF is in this package; DebugTaskS is the one in com.tencent.qqpim.apps.startreceiver. 9964 is declared
	 * after 9965. The debug and WebView ids form a 9964 to 9970 block kept well above the ordinary
	 * ids, which reach only 113 here, so the two ranges do not meet.
	 */
	@RegisterTask(taskClass=DebugTaskF.class)
	public static final int DEBUG_TASK = 9964;
	// WebView download task IDs
    @RegisterTask(taskClass=WebViewPauseDownloadTask.class)
    public static final int PAUSE_DOWNLOAD_FOR_WEBVIEW = 9966;
    /**
     * 9967 and 9969 use classes from the belnonor tasks package, while 9966 and 9968 use classes
     * from the qqpim tasks package.
     */
    @RegisterTask(taskClass = WebViewContinueDownloadTask.class)
    public static final int CONTINUE_DOWNLOAD_FOR_WEBVIEW = 9967;
    /**
     * INSTALL_DOWNLOAD_FOR_WEBVIEW is paired with WebViewInstallAppTask, imported from
     * com.tencent.qqpim.apps.startreceiver.tasks.
     */
    @RegisterTask(taskClass = WebViewInstallAppTask.class)
    public static final int INSTALL_DOWNLOAD_FOR_WEBVIEW = 9968;
    @RegisterTask(taskClass = WebViewCheckAppStateTask.class)
    public static final int CHECK_DOWNLOAD_STATE_FOR_WEBVIEW = 9969;
    /**
     * 9970 is the highest value in the class. Its class, CheckAliasChangeTask, is not a WebView
     * task, but it shares the high block with them.
     */
    @RegisterTask(taskClass=CheckAliasChangeTask.class)
    public static final int CHECK_APP_ALIAS_CHANGE  = 9970;



}
