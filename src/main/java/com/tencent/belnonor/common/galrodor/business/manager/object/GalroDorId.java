/*
 * Declares the numeric ids of cloud commands as int constants and, through a GalroDorBinding
 * annotation on a field, pairs an id with one observer class and a cmdType string. The class holds
 * no state or logic of its own. Whatever reads the annotations does any dispatch, so the pairing
 * exists only in these field annotations. All but two constants carry a binding, no two constants
 * share a value, and no observer class is named twice. The constants appear in no numeric order,
 * and every cmdType is "both_type" except for the single "vivo_type" entry.
 */
package com.tencent.belnonor.common.galrodor.business.manager.object;

import galrodor.annotation.GalroDorBinding;
import com.tencent.belnonor.apps.importandexport.ContactCouponCloudObsv;
import com.tencent.belnonor.apps.tinker.galrodor.GalroDorTinkerDisableObsv;
import com.tencent.belnonor.apps.tinker.galrodor.GalroDorTinkerEnableObsv;
import com.tencent.belnonor.apps.uninstall.FileVipCloudObsv;
import com.tencent.belnonor.apps.uninstall.UninstallHomeDialogNeedShowObsv;
import com.tencent.belnonor.apps.uninstall.UninstallIntervalObsv;
import com.tencent.belnonor.apps.uninstall.UninstallJumpToSecureObsv;
import com.tencent.belnonor.apps.uninstall.WechatExpiredFileObsv;
import com.tencent.belnonor.common.galrodor.business.ObteRelRecommend.ObteRelRecommendForEndObvs;
import com.tencent.belnonor.common.galrodor.business.SyncinitSoftRecommend.SyncinitSoftRecommendPageObsv;
import com.tencent.belnonor.common.galrodor.business.adaptation.GalroDorAdaptationObsv;
import com.tencent.belnonor.common.galrodor.business.advancedsync.AdvancedSyncCloudObsv;
import com.tencent.belnonor.common.galrodor.business.announcement.GalroDorAnnouncementTips;
import com.tencent.belnonor.common.galrodor.business.anrmonitor.GalroDorAnrMonitorObsv;
import com.tencent.belnonor.common.galrodor.business.autoback.GalroDorAutoBackupObsv;
import com.tencent.belnonor.common.galrodor.business.autobackupnotification.GalroDorAutoBackupNotificationObsv;
import com.tencent.belnonor.common.galrodor.business.autobackuptype.GalroDorAutoBackupTypeObsv;
import com.tencent.belnonor.common.galrodor.business.basedatareportcontrl.BaseDataCmdObsv;
import com.tencent.belnonor.common.galrodor.business.cancel.GalroDorCancelObsv;
import com.tencent.belnonor.common.galrodor.business.daemon.GalroDorDaemonObsv;
import com.tencent.belnonor.common.galrodor.business.datamanagesoftreddot.DataManageSoftRedDotObsv;
import com.tencent.belnonor.common.galrodor.business.dataupload.GalroDorDataUploadObserver;
import com.tencent.belnonor.common.galrodor.business.dialogad.GalroDorDialogADObsv;
import com.tencent.belnonor.common.galrodor.business.doctordetecttype.DoctorDetectTypeObsv;
import com.tencent.belnonor.common.galrodor.business.featuretips.GalroDorFeatureTipsObsv;
import com.tencent.belnonor.common.galrodor.business.filebackup.FileBackupFileSizeLimitObsv;
import com.tencent.belnonor.common.galrodor.business.filebackup.FileBackupToolConfigObsv;
import com.tencent.belnonor.common.galrodor.business.filetoolbanner.GalroDorToolBannerObsv;
import com.tencent.belnonor.common.galrodor.business.friendmap.GalroDorFriendMapObsv;
import com.tencent.belnonor.common.galrodor.business.gamedataexposed.GalroDorGameDataExposedObsv;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GalroDorGeneralNotificationObsv;
import com.tencent.belnonor.common.galrodor.business.harassmentinterception.HarassmentInterceptionSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.health.HealthEntryObsv;
import com.tencent.belnonor.common.galrodor.business.imageads.GalroDorImageAdsObsv;
import com.tencent.belnonor.common.galrodor.business.installmagic.GalroDorInstallMagicSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.installsysnotification.GalroDorInstallSystemNotificationObsv;
import com.tencent.belnonor.common.galrodor.business.lab.GalroDorLabSwitcherObsv;
import com.tencent.belnonor.common.galrodor.business.lotteryactivity.GalroDorLotteryActivityObsv;
import com.tencent.belnonor.common.galrodor.business.mainbg.GalroDorMainBgObsv;
import com.tencent.belnonor.common.galrodor.business.miuisyncinitsoftrcmd.GalroDorMiuiSyncinitSoftRcmdObsv;
import com.tencent.belnonor.common.galrodor.business.monitornetwork.GalroDorMonitorNetworkObsv;
import com.tencent.belnonor.common.galrodor.business.newscontentguide.NewsContentGuideObsv;
import com.tencent.belnonor.common.galrodor.business.officecontact.GalroDorOfficeContactEntranceSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.pelnevio.GalroDorPelneVioObsv;
import com.tencent.belnonor.common.galrodor.business.offlineallianceprogress.GalroDorPelneVioProgressObsv;
import com.tencent.belnonor.common.galrodor.business.pdfshareactivity.PdfShareActivityCloudObsv;
import com.tencent.belnonor.common.galrodor.business.permissiongoonsync.GalroDorPermissionGoOnSyncObsv;
import com.tencent.belnonor.common.galrodor.business.profiling.GalroDorProfilingSwitcherObsv;
import com.tencent.belnonor.common.galrodor.business.pushconfigfile.GalroDorPushConfigFileObsv;
import com.tencent.belnonor.common.galrodor.business.questionnaire.GalroDorQuestionnaireObsv;
import com.tencent.belnonor.common.galrodor.business.scandataupload.GalroDorScanDataUploadObsv;
import com.tencent.belnonor.common.galrodor.business.serverswitch.GalroDorServerSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.softrcmd.GalroDorSoftRcmdObsv;
import com.tencent.belnonor.common.galrodor.business.splashscreen.GalroDorSplashScreenObsv;
import com.tencent.belnonor.common.galrodor.business.syncinit_new_rcmd_ratio.SyncinitNewRcmdPageRatioObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitdownloadprocesspage.SyncinitDownloadProcessPageObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitfilebackup.SyncinitFileBackupObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitgame.GalroDorSyncinitGameObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitgame.GalroDorSyncinitGameSingleCardObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitreflow.SyncinitReflowRcmdParamObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitswitch.SyncinitReflowSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.syncinittransfer.SyncinitTransferPercentObsv;
import com.tencent.belnonor.common.galrodor.business.syncresultgame.GalroDorSyncResultGameObsv;
import com.tencent.belnonor.common.galrodor.business.syncresultgdt.GalroDorSyncResultGdtObsv;
import com.tencent.belnonor.common.galrodor.business.synctypechooseswitch.GalroDorSyncTypeSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.systemdownload.GalroDorUseSystemDownloadObsv;
import com.tencent.belnonor.common.galrodor.business.tencentfile.GalroDorTencentFileObsv;
import com.tencent.belnonor.common.galrodor.business.vipbtnlabel.VIPDialogBtnLabelCloudObsv;
import com.tencent.belnonor.common.galrodor.business.vipjump.VIPJumpCloudObsv;
import com.tencent.belnonor.common.galrodor.business.vivoinstaller.GalroDorVivoInstallerObsv;
import com.tencent.belnonor.common.galrodor.business.wifirecommend.GalroDorWifiRecommendObsv;
import com.tencent.belnonor.common.galrodor.business.wxactivity.GalroDorWxShareActivityObsv;
import com.tencent.belnonor.common.galrodor.business.wxwebview.GalroDorWxWebViewObsv;
import com.tencent.belnonor.common.privacy.GalroDorPrivacyControlObsv;
import com.tencent.belnonor.common.wakeupctrl.WakeupFrequencyControlObsv;
import com.tencent.qqpim.galrodor.loginfo.LogInfoCmd;

/**
 * The class is final and has only static final int fields with constant initialisers, so they are
 * compile-time constants: Java copies the number into each class that reads them when that class
 * is compiled. After changing a value, recompile every user of the constant, or code built earlier
 * keeps the old number.
 */
public final class GalroDorId {

    /**
     * The binding sits on the field, so the number is what links the observer to its command.
     * Changing the value moves GalroDorServerSwitchObsv to a different command; it does not rename
     * anything.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorServerSwitchObsv.class)
    public static final int CLOUD_CMD_CONNECT_DEBUG_SERVER = 1436;

    /**
     * Because the list is unsorted, a new id has to be checked against every value in the class,
     * not only its neighbours. For example, 2192, 2194 and 2196 sit far apart in the list. Reusing
     * a value would annotate two fields with the same number and two different observers.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = FileBackupToolConfigObsv.class)
    public static final int CLOUD_CMD_FILE_BACKUP_TOOL_CONFIG = 2196;

    /**
     * cmdType is a plain string literal, not a constant or enum, so a misspelt value still
     * compiles; copy it exactly from a neighbouring entry.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorAdaptationObsv.class)
    public static final int CLOUD_CMD_ADAPTATION = 1432;

    /**
     * 控制ANR 监控
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorAnrMonitorObsv.class)
    public static final int CLOUD_CMD_ANR_MONITOR = 1448;
    /**
     * The constant name and the observer name differ here. Only the annotation decides that
     * GalroDorLabSwitcherObsv is the observer paired with 1470.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorLabSwitcherObsv.class)
    public static final int CLOUD_CMD_LAB_SCAN = 1470;
    /**
     * 没有绑定观察者的命令号
     */
    public static final int CLOUD_CMD_SOFT_UPDATE = 200;
    /**
     * Like 200 above, 345 carries no GalroDorBinding, so no observer or cmdType is paired with it
     * here; the field is only a named number.
     */
    public static final int CLOUD_CMD_PUSH = 345;
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSplashScreenObsv.class)
    public static final int CLOUD_CMD_SPLASH_SCREEN = 339;
    /**
     * 微信分享活动
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorWxShareActivityObsv.class)
    public static final int CLOUD_CMD_WX_SHARE_ACTIVITY = 347;
    /**
     * 公告提示
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorAnnouncementTips.class)
    public static final int CLOUD_CMD_ANNOUNCEMENT_TIPS = 543;
    /**
     * 535 and 543 are close in value but are separate commands with separate observers.
     * GalroDorAnnouncementTips, bound to 543, is one of the observers whose name has no Obsv
     * suffix.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorGeneralNotificationObsv.class)
    public static final int CLOUD_CMD_GENERAL_NOTIFICATION = 535;
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorFriendMapObsv.class)
    public static final int CLOUD_CMD_FRIEND_MAP = 1435;
    /**
     * DIALOG_AD drops the CLOUD_CMD_ prefix that most ids use; the prefix plays no part in the
     * binding, so callers must refer to the constant by this exact name.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorDialogADObsv.class)
    public static final int DIALOG_AD = 797;
    /**
     * 仅对 vivo 生效
     */
    @GalroDorBinding(cmdType = "vivo_type", observerClass = GalroDorVivoInstallerObsv.class)
    public static final int CLOUD_CMD_VIVO_INSTALLER = 2118;
    /**
     * GalroDorDataUploadObserver ends in Observer rather than Obsv; observerClass takes whatever
     * class literal is written, so no suffix is required.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorDataUploadObserver.class)
    public static final int CLOUD_CMD_DATA_UPLOAD = 2017;
    /**
     * GalroDorPelneVioProgressObsv comes from the offlineallianceprogress package, while the
     * similarly named GalroDorPelneVioObsv comes from pelnevio and is bound to 2035; the two are
     * separate commands with separate ids.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorPelneVioProgressObsv.class)
    public static final int CLOUD_CMD_OFFLINE_ALLIANCE_PROGRESS = 997;
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorWxWebViewObsv.class)
    public static final int CLOUD_CMD_WX_WEBVIEW = 518;
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorImageAdsObsv.class)
    public static final int CLOUD_CMD_IMAGE_ADS = 301;
    /**
     * LogInfoCmd is the only observer imported from outside com.tencent.belnonor, and its name
     * ends in Cmd, yet it is bound through the same annotation and cmdType as the rest.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = LogInfoCmd.class)
    public static final int CLOUD_CMD_LOG_INFO = 304;
    /**
     * Renaming this constant changes only its Java references. The pairing with GalroDorDaemonObsv
     * follows the value 1480 and the annotation.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorDaemonObsv.class)
    public static final int CLOUD_CMD_DEAMON_RESURRECT = 1480;
    /**
     * NETWORK_MONITOR_FLOW, like DIALOG_AD, has no CLOUD_CMD_ prefix; 1512 is bound to
     * GalroDorMonitorNetworkObsv.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorMonitorNetworkObsv.class)
    public static final int NETWORK_MONITOR_FLOW = 1512;


    /**
     * MIUI appears only in the constant and observer names. The binding uses both_type, so no
     * device restriction is declared here in the way 2118 declares vivo_type.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorMiuiSyncinitSoftRcmdObsv.class)
    public static final int CLOUD_CMD_MIUI_SYNCINIT_SOFT_RCMD = 2020;
    /**
     * 控制自动备份
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorAutoBackupObsv.class)
    public static final int CLOUD_CMD_AUTO_BACKUP = 1494;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorPermissionGoOnSyncObsv.class)
    public static final int CLOUD_CMD_PERMISSION_GO_ON_SYNC = 1474;

    /**
     * Despite the _ENABLED in its name, the field holds only the id 1537 and no on or off value.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSoftRcmdObsv.class)
    public static final int CLOUD_CMD_SOFT_RCMD_ENABLED = 1537;

    /**
     * GalroDorSyncinitGameObsv (6116) and GalroDorSyncinitGameSingleCardObsv (540) come from the
     * same syncinitgame package but are bound to unrelated ids, so each needs its own entry.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSyncinitGameObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_GAME = 6116;
    /**
     * 541 goes to GalroDorSyncResultGameObsv from the syncresultgame package, not to the
     * syncinitgame observer bound to 540, even though the numbers are adjacent.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSyncResultGameObsv.class)
    public static final int CLOUD_CMD_SYNC_RESULT_GAME = 541;
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSyncinitGameSingleCardObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_GAME_SINGLE_CARD = 540;
    /**
     * This field has the same simple name as its observer class. The class literal in the
     * annotation still names the type. Inside GalroDorId, however, a bare SyncinitReflowSwitchObsv
     * in an expression means this int field, because a variable obscures a type with the same
     * name; write the fully qualified name to reach the class.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitReflowSwitchObsv.class)
    public static final int SyncinitReflowSwitchObsv = 6246;
    /**
     * 6242 and 6246 are both reflow ids, but their observers come from two packages,
     * syncinitreflow and syncinitswitch.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitReflowRcmdParamObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_REFLOW_RCMD_PARAM = 6242;
    /**
     * 6144 here and 6145 further down are consecutive ids bound to different observers,
     * SyncinitSoftRecommendPageObsv and ObteRelRecommendForEndObvs.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitSoftRecommendPageObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_RECOMMEND_PAGE = 6144;
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSyncResultGdtObsv.class)
    public static final int CLOUD_CMD_SYNCRESULT_GDT = 2141;
    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitNewRcmdPageRatioObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_SOFT_NEW_RCMD_PAGE_RATIO = 6209;
    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitDownloadProcessPageObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_DOWNLOAD_PAGE = 2108;
    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitTransferPercentObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_TRANSFER = 2202;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorInstallMagicSwitchObsv.class)
    public static final int CLOUD_CMD_BUSINESS_INSTALL_SWITCH = 2085;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorSyncTypeSwitchObsv.class)
    public static final int CLOUD_CMD_SYNC_TYPE_CHOOSE_SWITCH = 6127;

    /**
     * BaseDataCmdObsv, from the basedatareportcontrl package, is bound to 1589; it is one of
     * several observers without the GalroDor prefix.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = BaseDataCmdObsv.class)
    public static final int CLOUD_CMD_BASE_DATA_REPORT = 1589;

    /**
     * 自动备份通知
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorAutoBackupNotificationObsv.class)
    public static final int AUTO_BACKUP_NOTIFICATION = 874;

    /**
     * 自动备份类型
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorAutoBackupTypeObsv.class)
    public static final int AUTO_BACKUP_DIALOG_AD_TYPE = 806;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorCancelObsv.class)
    public static final int CLOUD_CMD_CANCEL = 1701;

    /**
     * Five observers come from com.tencent.belnonor.apps.uninstall: this one for 2192 and the ones
     * for 6267, 2174, 2178 and 2173. Moving that package means updating each of those imports
     * here.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = WechatExpiredFileObsv.class)
    public static final int CLOUD_CMD_WECHAT_ECPIRED_FILE = 2192;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorProfilingSwitcherObsv.class)
    public static final int CLOUD_CMD_PROFILING_TOP_SWITCHER = 1459;

    @GalroDorBinding(cmdType = "both_type", observerClass = AdvancedSyncCloudObsv.class)
    public static final int CLOUD_CMD_ADVANCED_SYNC = 2234;

    /**
     * ContactCouponCloudObsv is imported from apps.importandexport, so the importandexport package
     * must keep that class for this file to compile.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = ContactCouponCloudObsv.class)
    public static final int CLOUD_CMD_CONTACT_COUPON = 6328;

    @GalroDorBinding(cmdType = "both_type", observerClass = DoctorDetectTypeObsv.class)
    public static final int CLOUD_CMD_DATA_DOCTOR_DETECT = 6179;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorGameDataExposedObsv.class)
    public static final int CLOUD_CMD_DATA_MANAGER_FRAGMENT_GAME_DATA = 6062;

    @GalroDorBinding(cmdType = "both_type", observerClass = DataManageSoftRedDotObsv.class)
    public static final int CLOUD_CMD_DATA_MANAGE_REDDOT = 6177;

    /**
     * 6388 is the highest id below the three ids in the 8000s.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorOfficeContactEntranceSwitchObsv.class)
    public static final int CLOUD_CMD_FEATURE_ENTRANCE_FOR_OFFICE_CONTACT_SWITCH = 6388;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorFeatureTipsObsv.class)
    public static final int CLOUD_CMD_FEATURE_TIPS = 6126;

    @GalroDorBinding(cmdType = "both_type", observerClass = FileBackupFileSizeLimitObsv.class)
    public static final int CLOUD_CMD_FILEBACKUP_FILESIZE_LIMIT = 2194;

    @GalroDorBinding(cmdType = "both_type", observerClass = FileVipCloudObsv.class)
    public static final int CLOUD_CMD_FILE_VIP_URL = 6267;

    @GalroDorBinding(cmdType = "both_type", observerClass = HarassmentInterceptionSwitchObsv.class)
    public static final int CLOUD_CMD_HARASSMENT_INTERCEPTION_SWITCH = 6255;

    @GalroDorBinding(cmdType = "both_type", observerClass = HealthEntryObsv.class)
    public static final int CLOUD_CMD_HEALTH_ENTRY_SWITCH = 2171;

    @GalroDorBinding(cmdType = "both_type", observerClass = UninstallHomeDialogNeedShowObsv.class)
    public static final int CLOUD_CMD_HOME_DIALOG_NEED_SHOW = 2174;

    @GalroDorBinding(cmdType = "both_type", observerClass = UninstallIntervalObsv.class)
    public static final int CLOUD_CMD_INTERVAL_NEED_SHOW = 2178;

    /**
     * 8020, 8031 and 8033 are the only ids above 6388, and they are spread among the 2000s and
     * 6000s in the list rather than kept together.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorLotteryActivityObsv.class)
    public static final int CLOUD_CMD_LOTTERY_ACTIVITY = 8020;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorMainBgObsv.class)
    public static final int CLOUD_CMD_MAIN_BG = 716;

    /**
     * 6357 is bound to NewsContentGuideObsv, another observer without the GalroDor prefix.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = NewsContentGuideObsv.class)
    public static final int CLOUD_CMD_NEWS_CONTENT_GUIDE = 6357;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorPelneVioObsv.class)
    public static final int CLOUD_CMD_OFFLINE_ALLIANCE = 2035;

    @GalroDorBinding(cmdType = "both_type", observerClass = PdfShareActivityCloudObsv.class)
    public static final int CLOUD_CMD_PDF_SHARE_ACTIVITY = 6343;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorPrivacyControlObsv.class)
    public static final int CLOUD_CMD_PRIVACY_ACCESS_CONTROL = 2227;

    /**
     * 615 is bound to GalroDorPushConfigFileObsv, whereas CLOUD_CMD_PUSH at 345 has no binding at
     * all; these are different ids.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorPushConfigFileObsv.class)
    public static final int CLOUD_CMD_PUSH_CONFIG_FILE = 615;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorQuestionnaireObsv.class)
    public static final int CLOUD_CMD_QUESTIONNAIRE = 8033;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorScanDataUploadObsv.class)
    public static final int CLOUD_CMD_SCAN_DATA_UPLOAD = 2172;

    /**
     * ObteRelRecommendForEndObvs ends in Obvs, not Obsv, so any reference must spell the class
     * exactly as it is imported.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = ObteRelRecommendForEndObvs.class)
    public static final int CLOUD_CMD_SOFT_BOX_FOR_END_RECOMMEND = 6145;

    @GalroDorBinding(cmdType = "both_type", observerClass = SyncinitFileBackupObsv.class)
    public static final int CLOUD_CMD_SYNCINIT_FILE_BACKUP = 2212;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorInstallSystemNotificationObsv.class)
    public static final int CLOUD_CMD_SYSTEM_NOTIFICATION_SWITCH = 2092;

    /**
     * 6382 and 6374 are close in value and both handle file-related observers, but they are
     * separate commands.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorTencentFileObsv.class)
    public static final int CLOUD_CMD_TENCENTFILE_EDIT = 6382;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorToolBannerObsv.class)
    public static final int CLOUD_CMD_TOOL_BANNER = 6374;

    @GalroDorBinding(cmdType = "both_type", observerClass = UninstallJumpToSecureObsv.class)
    public static final int CLOUD_CMD_UNINSTALL_JUMP_TO_SECURE = 2173;

    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorUseSystemDownloadObsv.class)
    public static final int CLOUD_CMD_USE_SYSTEM_DOWNLOAD = 2094;

    @GalroDorBinding(cmdType = "both_type", observerClass = VIPDialogBtnLabelCloudObsv.class)
    public static final int CLOUD_CMD_VIP_GUIDE_DIALOG_BTN_LABEL = 8031;

    /**
     * VIPJumpCloudObsv (2232) and VIPDialogBtnLabelCloudObsv (8031) come from the separate vipjump
     * and vipbtnlabel packages, and their ids are far apart.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = VIPJumpCloudObsv.class)
    public static final int CLOUD_CMD_VIP_JUMP = 2232;

    /**
     * Observers need not live under the galrodor.business package. This one and
     * GalroDorPrivacyControlObsv come from other packages and are bound in the same way.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = WakeupFrequencyControlObsv.class)
    public static final int CLOUD_CMD_WAKEUP_FREQ_CONTROL = 6363;

    /**
     * 6131 is bound to GalroDorWifiRecommendObsv with both_type, like its neighbours.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorWifiRecommendObsv.class)
    public static final int CLOUD_CMD_WIFI_RECOMMEND = 6131;

    /**
     * The tinker disable (6014) and enable (6009) commands are bound to two observer classes from
     * apps.tinker.galrodor, so each of the two ids reaches its own class.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorTinkerDisableObsv.class)
    public static final int CLOUD_CMD_ZHUIFENG_TINKER_DISABLE = 6014;

    /**
     * 6009 is the lowest id in the 6000s and, like every entry except 2118, it uses both_type.
     */
    @GalroDorBinding(cmdType = "both_type", observerClass = GalroDorTinkerEnableObsv.class)
    public static final int CLOUD_CMD_ZHUIFENG_TINKER_ENABLE = 6009;

}
