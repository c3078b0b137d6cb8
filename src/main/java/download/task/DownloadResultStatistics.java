/*
 * Turns download-manager callbacks into statistics reports sent through SoftUseUploadController,
 * keeping no state of its own. onItemStatusChanged handles an item whose log line labels it a
 * download success. A reportable item (needReport set, downloadType not 1) gets a per-scene
 * counter and a main ID picked by DownloadScene, then update/new, mobile-data, vendor and
 * size-bucket reports. A pre-download item (type 1) gets its own counters instead, and the type-3
 * and downloadMode checks then apply to every item. onItemFailed follows the same gate for
 * failures, and the count callbacks each forward one number under a fixed ID.
 */
package download.task;

import android.os.Build;
import android.text.TextUtils;

import account.AccountApiProvider;
import app.download.callback.DownloadStatusCallback;
import app.download.helper.BigFileChecker;
import app.pelnevio.PelneVioUtil;
import app.device.DeviceInfoFacade;
import app.report2.SoftUseUploadController;
import app.switchconfig.SwitchConfig;
import app.AppContext;
import app.tinker.manager.VersionHelper;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

/**
 * 下载完成后的统计上报
 *
 */

public class DownloadResultStatistics implements DownloadStatusCallback {
    /**
     * Tag for the main-ID and pre-download log lines; the first success log line uses the fixed
     * tag "NormalBusiness" instead.
     */
    private static final String TAG = "j";

    /**
     * On a reset only the immediate SoftUseUploadManager upload happens; no counter is sent.
     */
    @Override
    public void onReset() {
        SoftUseUploadManager.uploadImmediately();
    }

    /**
     * Reporting runs in a fixed order: an unconditional environment record, then the
     * reportable-or-pre-download branch, then the download-type and download-mode records, which
     * every item reaches whichever branch it took.
     */
    @Override
    public void onItemStatusChanged(DownloadItem downloadItem) {
        // A constant false, passed as the flag argument to every report this method sends.
        final boolean isCloseFloatPermission = false;

        // 35120 is sent for every item before any check, carrying "1" or "0" for whether the
        // accessibility service is connected, then brand, model and OS version.
        SoftUseUploadController.reportStringParams(35120, isCloseFloatPermission,
                AccessibilityGuideLogic.getServiceConnected() ? "1" : "0",
                PlatformInfo.getBrand(), PlatformInfo.getModel(), PlatformInfo.getOsVersion());

        // Items with needReport unset and downloadType other than 1 take neither branch and go
        // straight to the shared tail checks.
        if (downloadItem.needReport && downloadItem.downloadType != 1) {
            FileLog.logInfo("NormalBusiness", "下载成功上报:" + downloadItem.appName);
            // The parameter is built as "<full version>:<patched version>|<package>|<channel>", so
            // a maintainer splitting it must split on ":" first and then "|".
            SoftUseUploadController.reportCountWithParam(
                    32797,
                    DeviceInfoFacade.getFullVersion(AppContext.context) +
                            ":" + VersionHelper.getPatchedVersion()
                            + "|" + downloadItem.packageName + "|" + downloadItem.channel, isCloseFloatPermission);

            // 33796 needs all three conditions; the null check runs first so a missing recoverMode
            // never reaches the comparison.
            if (downloadItem.recoverMode != null
                    && downloadItem.recoverMode == ObterelEntryScene.INIT_RESULT_PAGE
                    && downloadItem.packageName.equals("com.tencent.qqpimsecure")) {
                SoftUseUploadController.reportCount(33796, isCloseFloatPermission);
            }

            //线下联盟
            if (PelneVioUtil.isOfflineProduct(downloadItem.channel)) {
                // Exactly one of 34062 or 34061 is sent for each reportable item, chosen by
                // PelneVioUtil.isOfflineProduct on the item's channel.
                SoftUseUploadController.reportCount(34062, isCloseFloatPermission);
            } else {
                SoftUseUploadController.reportCount(34061, isCloseFloatPermission);
            }

            // Main ID used when the scene's case does not replace it, which holds for the default
            // branch and for cases such as OBTEREL_TOP_RECOMMEND that only send a counter.
            int reportId = 30969;

            // Each case may send its own counters and may replace reportId; only the final
            // reportId is sent after the switch. For example FRIEND_RCMD sends 31547 here and then
            // 31117 as the main report.
            switch (downloadItem.scene) {
                case CALLBACK_GAME:
                    SoftUseUploadController.reportCount(32752, isCloseFloatPermission);
                    reportId = 30931;
                    break;
                case OBTEREL_BANNER:
                    reportId = 30889;
                    break;
                case OBTEREL_TOP_RECOMMEND:
                    SoftUseUploadController.reportCount(31348, isCloseFloatPermission);
                    break;
                case OBTEREL_SINGLE_CARD:
                    SoftUseUploadController.reportCount(31351, isCloseFloatPermission);
                    break;
                case OBTEREL_TOPIC_CARD:
                    SoftUseUploadController.reportCount(31354, isCloseFloatPermission);
                    break;
                case OBTEREL_GAME_CLASSIFY:
                    SoftUseUploadController.reportCount(31537, isCloseFloatPermission);
                    break;
                case OBTEREL_LIFE_CLASSIFY:
                    SoftUseUploadController.reportCount(31531, isCloseFloatPermission);
                    break;
                case OBTEREL_SOCIAL_CLASSIFY:
                    SoftUseUploadController.reportCount(31540, isCloseFloatPermission);
                    break;
                case OBTEREL_TOOL_CLASSIFY:
                    SoftUseUploadController.reportCount(31534, isCloseFloatPermission);
                    break;
                // Both scenes share the same pair of counters and keep the default main ID 30969.
                case OBTEREL_MOST_USEFUL:
                case OBTEREL_MOST_USEFUL_RECOVER:
                    SoftUseUploadController.reportCount(31519, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(31583, isCloseFloatPermission);
                    break;
                // Shares 31519 with the other most-useful scenes but sends 31586 and takes main ID
                // 30937, the same as UPDATE; the update/new check after the switch also treats
                // this scene as an update.
                case OBTEREL_MOST_USEFUL_UPDATE:
                    reportId = 30937;
                    SoftUseUploadController.reportCount(31519, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(31586, isCloseFloatPermission);
                    break;
                case OBTEREL_PHONE_NEED:
                    SoftUseUploadController.reportCount(31543, isCloseFloatPermission);
                    break;
                case OBTEREL_SEARCH_RECOVER:
                    SoftUseUploadController.reportCount(31551, isCloseFloatPermission);
                    break;
                case OBTEREL_SEARCH_RESULT:
                    SoftUseUploadController.reportCount(31558, isCloseFloatPermission);
                    break;
                // 32453 is sent here as well as for OBTEREL_MODEL_RECOMMEND, so that ID counts
                // both scenes while 32456 counts only this one.
                case OBTEREL_SPECIAL_MODEL_RECOMMEND:
                    SoftUseUploadController.reportCount(32456, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(32453, isCloseFloatPermission);
                    break;
                case OBTEREL_MODEL_RECOMMEND:
                    SoftUseUploadController.reportCount(32453, isCloseFloatPermission);
                    break;
                case OBTEREL_SEARCH_SUGGESTION:
                    SoftUseUploadController.reportCount(31555, isCloseFloatPermission);
                    break;
                case FRIEND_RCMD:
                    reportId = 31117;
                    SoftUseUploadController.reportCount(31547, isCloseFloatPermission);
                    break;
                case UPDATE:
                    reportId = 30937;
                    SoftUseUploadController.reportCount(31562, isCloseFloatPermission);
                    break;
                case DOWNLOAD_CENTER_RECOMMEND:
                    SoftUseUploadController.reportCount(31654, isCloseFloatPermission);
                    reportId = 30931;
                    break;
                // Only the two package names listed send a counter; any other package in this
                // scene sends nothing here and keeps main ID 30969.
                case DOWNLOAD_CENTER_TOP_RECOMMEND:
                    if (downloadItem.packageName.equals("android.lite.clean")) {
                        SoftUseUploadController.reportCount(34773, isCloseFloatPermission);
                    } else if (downloadItem.packageName.equals("com.tencent.qqpimsecure")) {
                        SoftUseUploadController.reportCount(34768, isCloseFloatPermission);
                    }
                    break;
                case OBTEREL_RECOMMEND:
                    // The channel compared against depends on
                    // PelneVioUtil.isOfflineEnabled; 34526 is sent for every item in this
                    // scene, 34529 only on a match.
                    String hotCmPackageId = PelneVioUtil.isOfflineEnabled() ? "5000121" : "5000107";
                    if (downloadItem.channel.equals(hotCmPackageId)) {
                        SoftUseUploadController.reportCount(34529, isCloseFloatPermission);
                    }
                    SoftUseUploadController.reportCount(34526, isCloseFloatPermission);
                    break;
                case OBTEREL_RECOVER:
                    SoftUseUploadController.reportCount(34521, isCloseFloatPermission);
                    break;
                case NEW_GAME:
                    SoftUseUploadController.reportCount(32743, isCloseFloatPermission);
                    reportId = 30931;
                    break;
                case DOWNLOAD_CENTER_BIG_RECOMMEND:
                    SoftUseUploadController.reportCount(31938, isCloseFloatPermission);
                    reportId = 30931;
                    break;
                case OBTEREL_UPDATE_BIG_RECOMMEND:
                    reportId = 30931;
                    SoftUseUploadController.reportCount(31941, isCloseFloatPermission);
                    break;
                case GIFT_CENTER_YYB:
                    SoftUseUploadController.reportCount(34578, isCloseFloatPermission);
                    break;
                case YYB_PRESENT:
                    SoftUseUploadController.reportCount(34036, isCloseFloatPermission);
                case SYNCINIT_FOR_SINGLE_GAME:
                    reportId = 30877;
                    break;
                case SYNCINIT_FOR_RECOVER_RECOMMEND:
                    SoftUseUploadController.reportCount(35066, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                // Each of the four second-page cases sends its own ID plus the shared 31639, and
                // all use main ID 30877.
                case SYNCINIT_SECOND_PAGE_REJECT_RECOVER:
                    SoftUseUploadController.reportCount(
                            31642, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(31639, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNCINIT_SECOND_PAGE_FINISH_RECOVER:
                    SoftUseUploadController.reportCount(
                            31645, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(31639, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNCINIT_SECOND_PAGE_REJECT_RECOMMEND:
                    SoftUseUploadController.reportCount(
                            31648, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(31639, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNCINIT_SECOND_PAGE_FINISH_RECOMMEND:
                    SoftUseUploadController.reportCount(
                            31651, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(31639, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNCINIT_SOFT_TOP_RECOMMEND:
                    SoftUseUploadController.reportCount(
                            31390, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNCINIT_SOFT_ALONE_RECOMMEND:
                    SoftUseUploadController.reportCount(34484, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                // Unlike the neighbouring SYNCINIT cases, this one leaves reportId at 30969.
                case SYNCINIT_SECOND_RCMD_PAGE:
                    SoftUseUploadController.reportCount(
                            34354, isCloseFloatPermission);
                    break;
                case SYNCINIT_CATEGORY_RCMD:
                    SoftUseUploadController.reportCount(35049, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                // Channel counters are sent only when recoverMode is NEWS; nullToEmpty turns a
                // null channel into a string that matches neither value, so it falls to 33970.
                // Main ID 31124 applies to every APP_INSTALL item, news or not.
                case APP_INSTALL:
                    if (downloadItem.recoverMode != null
                            && downloadItem.recoverMode == ObterelEntryScene.NEWS) {
                        String dataStr = StringUtil.nullToEmpty(downloadItem.channel);
                        if (dataStr.equals("5000141")) {
                            SoftUseUploadController.reportCount(34554, isCloseFloatPermission);
                        } else if (dataStr.equals("5000142")) {
                            SoftUseUploadController.reportCount(34557, isCloseFloatPermission);
                        } else {
                            SoftUseUploadController.reportCount(33970, isCloseFloatPermission);
                        }
                    }
                    reportId = 31124;
                    break;
                case MORE:
                    reportId = 30895;
                    break;
                case SYNC_INIT:
                    SoftUseUploadController.reportCount(35070, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNC_INIT_SPECIAL_REC:
                    SoftUseUploadController.reportCount(33131, isCloseFloatPermission);
                    reportId = 30931;
                    break;
                case GAME_TOPIC:
                case TOPIC:
                    reportId = 30931;
                    break;
                case SYNCINIT_RUNFLOW_RECOMMEND:
                    SoftUseUploadController.reportCount(35498, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNCINIT_RUNFLOW_RECOVER:
                    SoftUseUploadController.reportCount(35481, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                // The two transfer-data scenes each send their own ID plus the shared 36438; the
                // two CEBIANLAN cases below do the same with 36462 and use main ID 30895.
                case SYNC_INIT_TRANSFER_LESS_DATA:
                    SoftUseUploadController.reportCount(36433, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(36438, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case SYNC_INIT_TRANSFER_MORE_DATA:
                    SoftUseUploadController.reportCount(36428, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(36438, isCloseFloatPermission);
                    reportId = 30877;
                    break;
                case CEBIANLAN_TRANSFER_MORE_DATA:
                    SoftUseUploadController.reportCount(36454, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(36462, isCloseFloatPermission);
                    reportId = 30895;
                    break;
                case CEBIANLAN_TRANSFER_LESS_DATA:
                    SoftUseUploadController.reportCount(36458, isCloseFloatPermission);
                    SoftUseUploadController.reportCount(36462, isCloseFloatPermission);
                    reportId = 30895;
                    break;
                // Scenes with no case send no scene counter and keep main ID 30969.
                default:
                    break;
            }

            // The main report's key comes from ReportKeyBuilder using recoverMode, position,
            // package, topic, view style, the game flag and channel; the failure path builds its
            // key without channel.
            FileLog.logInfo(TAG, "reportDownloadSuccess:" + reportId);
            SoftUseUploadController.reportCountWithParam(reportId,
                    ReportKeyBuilder.buildReportKey(downloadItem.recoverMode,
                            downloadItem.position, downloadItem.packageName, downloadItem.topicId,
                            downloadItem.viewStyle, (downloadItem.category == DownloadItem.CATEGORY_GAME), downloadItem.channel), isCloseFloatPermission);
            // A game that is an update sends only 30734; 30763 is reached only for games on the
            // non-update path, where 30721 is also sent.
            if (downloadItem.isUpdate
                    || downloadItem.scene == DownloadScene.OBTEREL_MOST_USEFUL_UPDATE) {
                SoftUseUploadController.reportCount(30734, isCloseFloatPermission);
            } else {
                SoftUseUploadController.reportCount(30721, isCloseFloatPermission);
                if ((downloadItem.category == DownloadItem.CATEGORY_GAME)) {
                    SoftUseUploadController.reportCount(30763, isCloseFloatPermission);
                }
            }
            // Mobile-data downloads (items not limited to Wi-Fi) send 31241 on both success and failure, so that ID alone does
            // not tell the outcome.
            if (!downloadItem.wifiOnly) {
                SoftUseUploadController.reportCount(31241, isCloseFloatPermission);
            }
            // Vendor and size-bucket reports are sent only for reportable successful items, never
            // for pre-downloads.
            reportDeviceVendor();
            reportDownloadSizeSuccess(downloadItem.fileSize, downloadItem.packageName);
        } else if (downloadItem.downloadType == 1) {
            FileLog.logInfo(TAG, "上报预下载");
            SoftUseUploadController.reportCount(30954, isCloseFloatPermission);
            if (downloadItem.scene == DownloadScene.CALLBACK_GAME) {
                SoftUseUploadController.reportCount(32754, isCloseFloatPermission);
            }
        }

        // Runs for every item after either branch, so a type-3 item is counted even when
        // needReport is unset.
        if (downloadItem.downloadType == 3) {
            SoftUseUploadController.reportCount(
                    31795, isCloseFloatPermission);
        }

        // An item that did not wait for Wi-Fi (downloadMode other than 3) sends 33715, plus 33873
        // with size and limit when over the big-file limit; a Wi-Fi-waiting item sends 33713.
        if (downloadItem.downloadMode != 3) {
            SoftUseUploadController.reportStringParams(33715, isCloseFloatPermission, new String[]{downloadItem.packageName});
            if (BigFileChecker.isOverBigFileLimit(downloadItem)) {
                SoftUseUploadController.reportStringParams(33873, isCloseFloatPermission, downloadItem.packageName, String.valueOf(downloadItem.fileSize),
                        String.valueOf(BigFileChecker.getBigFileLimit()));
            }
        } else {
            SoftUseUploadController.reportStringParams(33713, isCloseFloatPermission, new String[]{downloadItem.packageName});
        }
    }

    /**
     * Uses the same needReport and downloadType gate as the success path; only reportable items
     * get the scene ID, key, error detail and size-bucket reports.
     */
    @Override
    public void onItemFailed(DownloadItem downloadItem, int errorCode,
                             String errorMessage, String time) {
        if (downloadItem.needReport && downloadItem.downloadType != 1) {
            // Default failure ID, kept for any scene ordinal without a case below.
            int reportId = 30884;

            // 按下载场景的序号选择上报ID
            switch (downloadItem.scene.ordinal()) {
                // Case labels are enum ordinals, not constants, so they depend on DownloadScene's
                // declaration order; adding or moving a constant ahead of these positions changes
                // which scene lands in each case.
                case 4:
                    reportId = 30896;
                    break;
                case 5:
                    reportId = 30890;
                    break;
                case 3:
                    reportId = 30932;
                    break;
                case 7:
                    reportId = 31118;
                    break;
                case 8:
                    reportId = 31125;
                    break;
                case 2:
                case 24:
                    reportId = 30938;
                    break;
                case 6:
                case 11:
                case 25:
                case 26:
                case 27:
                case 28:
                case 49:
                case 50:
                case 51:
                case 52:
                    // Ordinals 6, 11, 25 to 28 and 49 to 52 all share 30878.
                    reportId = 30878;
                    break;
                default:
                    break;
            }

            // Logs the error message rather than the chosen ID, unlike the success log.
            FileLog.logInfo(TAG, "reportDownloadFail:" + errorMessage);
            SoftUseUploadController.reportCountWithParam(reportId,
                    ReportKeyBuilder.buildReportKey(downloadItem.recoverMode,
                            downloadItem.position, downloadItem.packageName, downloadItem.topicId,
                            downloadItem.viewStyle, (downloadItem.category == DownloadItem.CATEGORY_GAME)), false);
            // 30722 is sent for every reportable failure, whatever the scene.
            SoftUseUploadController.reportCount(30722, false);

            // The parameter is "account;url;versionName;errorCode;message;scene;recoverMode", with
            // scene and recoverMode appended in their string forms.
            SoftUseUploadController.reportCountWithParam(30723,
                    AccountApiProvider.getAccount().getAccount() + ";" + downloadItem.downloadUrl + ";" + downloadItem.versionName + ";"
                            + errorCode + ";" + errorMessage + ";"
                            + downloadItem.scene + ";" + downloadItem.recoverMode, false);
            // The parameter joins build number and error code with "|", e.g. build B and code 404
            // give "B|404".
            SoftUseUploadController.reportCountWithParam(32405,
                    DeviceInfoFacade.getBuildNo() + "|" + errorCode, false);
            if (!downloadItem.wifiOnly) {
                SoftUseUploadController.reportCount(31241, false);
            }
            // Size buckets for failures use the same bounds as for success, with IDs 32551 to
            // 32563.
            reportDownloadSizeFailure(downloadItem.fileSize, downloadItem.packageName);
        } else if (downloadItem.downloadType == 1) {
            // A failed pre-download sends only 30955.
            SoftUseUploadController.reportCount(30955, false);
        }

    }

    /**
     * This and the count callbacks below each send reportIntTriple with their own ID, a constant 1
     * and the value received, and do nothing else.
     */
    @Override
    public void onStatusChanged(int failReason) {
        SoftUseUploadController.reportIntTriple(
                31188, 1,
                failReason);

    }

    @Override
    public void onPendingCountChanged(int pendingCount) {
        SoftUseUploadController.reportIntTriple(
                31240, 1,
                pendingCount);
    }

    @Override
    public void onRunningCountChanged(int runningCount) {
        SoftUseUploadController.reportIntTriple(31186,
                1, runningCount);
    }

    @Override
    public void onFinishedCountChanged(int finishedCount) {
        SoftUseUploadController.reportIntTriple(31187,
                1, finishedCount);
    }

    @Override
    public void onFailedCountChanged(int failedCount) {
        SoftUseUploadController.reportIntTriple(31189,
                1, failedCount);
    }

    /**
     * A null or empty list sends nothing at all.
     */
    @Override
    public void onListStatusChanged(List<DownloadItem> donwloadItems) {
        if (donwloadItems != null && donwloadItems.size() > 0) {
            // Counts the items with needReport set; 31239 goes out with that count only when at
            // least one item has it.
            int waitingWifiCount = 0;
            for (DownloadItem downloadItem : donwloadItems) {
                if (downloadItem.needReport) {
                    waitingWifiCount++;
                }
            }
            if (waitingWifiCount > 0) {
                SoftUseUploadController.reportIntTriple(
                        31239,
                        1, waitingWifiCount);
            }

            // Taken once before the loop, so every record from one call carries the same time
            // string.
            String currentTime = String.valueOf(System.currentTimeMillis());
            // The big-file config is read once and reused for each item's isFileAllowed check.
            SwitchConfig config = BigFileChecker.getBigFileConfig();
            for (DownloadItem downloadItem : donwloadItems) {
                // Allowed items send 33712; others send 33714, plus 33872 with size and limit when
                // over the big-file limit, matching the 33713/33715/33873 records sent per item on
                // status change.
                if (BigFileChecker.isFileAllowed(config, downloadItem)) {
                    SoftUseUploadController.reportStringParams(33712, false, downloadItem.packageName, currentTime);
                } else {
                    SoftUseUploadController.reportStringParams(33714, false, downloadItem.packageName, currentTime);
                    if (BigFileChecker.isOverBigFileLimit(downloadItem)) {
                        SoftUseUploadController.reportStringParams(33872, false, downloadItem.packageName, String.valueOf(downloadItem.fileSize),
                                String.valueOf(BigFileChecker.getBigFileLimit()));
                    }
                }
            }
        }
    }

    @Override
    public void onWaitingCountChanged(int waitingCount) {
        SoftUseUploadController.reportIntTriple(
                31256, 1,
                waitingCount);

    }

    @Override
    public void onPausedCountChanged(int pausedCount) {
        SoftUseUploadController.reportIntTriple(
                31257, 1,
                pausedCount);
    }

    /**
     * The manufacturer is lowercased and matched against fixed names, so at most one vendor ID is
     * sent; 32521 is then sent for every non-empty manufacturer, matched or not. For example
     * "Xiaomi" becomes "xiaomi" and sends 32517 then 32521; a null or empty manufacturer sends
     * nothing.
     */
    private static void reportDeviceVendor() {
        String model = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(model)) {
            model = model.toLowerCase();
            if (model.equals("huawei")) {
                SoftUseUploadController.reportCountWithParam(32499,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("oneplus")) {
                SoftUseUploadController.reportCountWithParam(32501,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("360")) {
                SoftUseUploadController.reportCountWithParam(32503,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("oppo")) {
                SoftUseUploadController.reportCountWithParam(32505,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("gionee")) {
                SoftUseUploadController.reportCountWithParam(32507,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("lemobile")) {
                SoftUseUploadController.reportCountWithParam(32511,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("lenovo")) {
                SoftUseUploadController.reportCountWithParam(32509,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("yulong")) {
                SoftUseUploadController.reportCountWithParam(32513,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("meizu")) {
                SoftUseUploadController.reportCountWithParam(32515,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("vivo")) {
                SoftUseUploadController.reportCountWithParam(32519,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            } else if (model.equals("xiaomi")) {
                SoftUseUploadController.reportCountWithParam(32517,
                        DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
            }
            SoftUseUploadController.reportCountWithParam(32521,
                    DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getModel() + ";", false);
        }
    }

    /**
     * Integer division truncates to whole megabytes before bucketing: 10 MB steps below 50, 50 MB
     * steps up to 300, 100 MB steps up to 500, then one bucket for 500 and above. For example
     * 15,728,640 bytes gives 15 and sends 32539, while 10,485,759 bytes gives 9 and sends 32538;
     * zero or negative sizes fall in the first bucket.
     */
    private void reportDownloadSizeSuccess(long bytes, String pkg) {
        long MB = bytes / 1024 / 1024;
        if (MB < 10) {
            SoftUseUploadController.reportCountWithParam(32538,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 20) {
            SoftUseUploadController.reportCountWithParam(32539,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 30) {
            SoftUseUploadController.reportCountWithParam(32540,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 40) {
            SoftUseUploadController.reportCountWithParam(32541,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 50) {
            SoftUseUploadController.reportCountWithParam(32542,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 100) {
            SoftUseUploadController.reportCountWithParam(32543,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 150) {
            SoftUseUploadController.reportCountWithParam(32544,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 200) {
            SoftUseUploadController.reportCountWithParam(32545,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 250) {
            SoftUseUploadController.reportCountWithParam(32546,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 300) {
            SoftUseUploadController.reportCountWithParam(32547,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 400) {
            SoftUseUploadController.reportCountWithParam(32548,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 500) {
            SoftUseUploadController.reportCountWithParam(32549,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else {
            SoftUseUploadController.reportCountWithParam(32550,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        }
    }

    /**
     * Same bounds and truncation as the success buckets, each ID 13 above its success counterpart
     * (32538 becomes 32551).
     */
    private void reportDownloadSizeFailure(long bytes, String pkg) {
        long MB = bytes / 1024 / 1024;
        if (MB < 10) {
            SoftUseUploadController.reportCountWithParam(32551,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 20) {
            SoftUseUploadController.reportCountWithParam(32552,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 30) {
            SoftUseUploadController.reportCountWithParam(32553,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 40) {
            SoftUseUploadController.reportCountWithParam(32554,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 50) {
            SoftUseUploadController.reportCountWithParam(32555,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 100) {
            SoftUseUploadController.reportCountWithParam(32556,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 150) {
            SoftUseUploadController.reportCountWithParam(32557,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 200) {
            SoftUseUploadController.reportCountWithParam(32558,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 250) {
            SoftUseUploadController.reportCountWithParam(32559,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 300) {
            SoftUseUploadController.reportCountWithParam(32560,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 400) {
            SoftUseUploadController.reportCountWithParam(32561,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else if (MB < 500) {
            SoftUseUploadController.reportCountWithParam(32562,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        } else {
            SoftUseUploadController.reportCountWithParam(32563,
                    DeviceInfoFacade.getBuildNo() + ";" + pkg + ";", false);
        }
    }

}
