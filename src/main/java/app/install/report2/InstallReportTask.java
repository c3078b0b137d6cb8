/*
 * Runs one of three jobs against the table of pending software installs, chosen by the action set
 * on the task: store a new install record, rewrite the installer of a stored record, or check
 * whether a package is now installed. The check path reads the package manager, finds the matching
 * stored record, and then fans out into statistics reports keyed by the record's download scene,
 * flags and the device manufacturer. After reporting, the check deletes the record and its file,
 * adds the app to the usage list, and schedules a delayed launch of the package. Callers must set
 * both the action and the entity before execute runs; with either unset, execute does nothing or
 * skips the record work.
 */
package app.install.report2;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import app.AppContext;
import applaunch.AppLauncher;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem.DisplayStyle;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftInstallInfoEntity;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftInstallReportInfoDao;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import app.device.DeviceInfoFacade;
import executor.BackgroundExecutor;
import app.installer.ThirdInstallerManager;
import app.notice.AppNoticeCache;
import app.notice.AppNoticeInfo;
import app.pelnevio.PelneVioUtil;
import app.tinker.manager.VersionHelper;
import app.report2.SoftUseUploadController;
import app.report2.ObteRelUsageReporter;

import java.io.File;
import java.util.List;

/**
 * One task instance carries one action and one entity, held in plain fields without
 * synchronization, so each instance serves a single request.
 */
public class InstallReportTask extends ServiceTask {

    /**
     * Selects which branch execute takes. Each constant maps to exactly one private method, and no
     * constant falls to the default case.
     */
    public enum ActionType {
        ADD, CHECK, UPDATE_INSTALLER
    }

    /**
     * Read only through getAction. If this stays null, execute returns without logging past its
     * first line.
     */
    private ActionType action;
    /**
     * The record the action works on. For CHECK it only supplies the package name (appName) to
     * look up; the stored row that is reported is fetched again from the database.
     */
    private SoftInstallInfoEntity installEntity;

    public void setInstallEntity(SoftInstallInfoEntity entity) {
        this.installEntity = entity;
    }

    private SoftInstallInfoEntity getInstallEntity() {
        return installEntity;
    }


    @Override
    public void execute() {
        FileLog.logInfo(this.toString(),
                "install_log SoftInstallReportServiceTask.run()");
        // A task whose action was never set is a silent no-op rather than an error.
        ActionType actionType = getAction();
        if (actionType == null) {
            return;
        }
        switch (actionType) {
            case ADD:
                addEntity();
                break;
            case CHECK:
                checkInstall();
                break;
            case UPDATE_INSTALLER:
                updateInstaller();
                break;
            default:
                break;
        }
    }

    /**
     * Builds ContentValues with only the "installer" column, so other columns of the matched rows
     * keep their values. The row key passed as the file path is entity.versionName. A null entity
     * skips the update.
     */
    private void updateInstaller() {
        SoftInstallReportInfoDao dao = new SoftInstallReportInfoDao(
                AppContext.context);
        SoftInstallInfoEntity entity = getInstallEntity();
        if (entity != null) {
            ContentValues value = new ContentValues();
            value.put("installer", entity.installSource);
            dao.updateByFilePath(value, entity.versionName);
        }
    }

    /**
     * Hands the whole entity to the DAO's addLog2. A null entity is ignored, so nothing is written
     * and no error is raised.
     */
    private void addEntity() {
        FileLog.logInfo(this.toString(), "exeAdd()");
        SoftInstallReportInfoDao dao = new SoftInstallReportInfoDao(
                AppContext.context);
        SoftInstallInfoEntity entity = getInstallEntity();
        if (entity != null) {
            dao.addLog2(entity);
        }
    }

    /**
     * Decides which stored record matches the package that may just have been installed. The
     * package-manager result selects the lookup: no PackageInfo means lookup by package name only;
     * with PackageInfo it first tries an exact name, versionName and versionCode match, then falls
     * back to name only. Only the first row of a match is reported, but the delete removes every
     * row for that key.
     */
    private void checkInstall() {
        FileLog.logInfo(this.toString(),
                "install_log check()");
        SoftInstallReportInfoDao dao = new SoftInstallReportInfoDao(
                AppContext.context);
        SoftInstallInfoEntity entity = getInstallEntity();
        if (entity != null) {
            PackageInfo info = null;
            // getPackageInfo throws when the package is not installed. The catch leaves info null,
            // which routes to the name-only lookup below.
            try {
                info = AppContext.context
                        .getPackageManager().getPackageInfo(
                                entity.appName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<SoftInstallInfoEntity> list = null;
            // The package is absent here, so version fields cannot be compared. Any stored row for
            // the package name counts as a match.
            if (info == null) {
                list = dao.getEntityByPackageName(entity.appName);
                if (list != null && list.size() > 0) {
                    SoftInstallInfoEntity installEntity = list.get(0);
                    // The same order is kept in all three match branches. The row is reported, the
                    // installer manager is told the source and the versionName value, the rows are
                    // deleted, and the file named by versionName is removed. Then the usage list
                    // is updated, the shared state is cleared, and a launch is queued. The entity
                    // object is already in memory, so deleting its row does not affect the calls
                    // after it.
                    reportInstall(list.get(0));
                    ThirdInstallerManager.getInstance().onPackageInstalled(list.get(0).installSource, list.get(0).versionName);
                    dao.deleteByPackageName(entity.appName);
                    this.deleteFile(installEntity.versionName);
                    // info is null on this path, so reportAddUsage leaves the app label empty.
                    reportAddUsage(installEntity, info);
                    ObteRelUsageReporter.clearObteRel();
                    scheduleRefresh(entity.appName);
                }
            } else {
                // Exact match on the installed versionName and versionCode. A stored row for an
                // older version of the same package falls through to the else branch.
                list = dao.getEntityByPackageNameAndVersion(entity.appName,
                        info.versionName, info.versionCode);
                if (list != null && list.size() > 0) {
                    reportInstall(list.get(0));
                    ThirdInstallerManager.getInstance().onPackageInstalled(list.get(0).installSource, list.get(0).versionName);
                    dao.deleteByPackageNameAndVersion(entity.appName,
                            info.versionName, info.versionCode);
                    this.deleteFile(list.get(0).versionName);
                    reportAddUsage(list.get(0), info);
                    ObteRelUsageReporter.clearObteRel();
                    scheduleRefresh(entity.appName);
                } else {
                    // Installed version differs from every stored row, for example stored
                    // versionCode 5 against installed 6. Any row for the package name is still
                    // treated as this install.
                    list = dao.getEntityByPackageName(entity.appName);
                    if (list != null && list.size() > 0) {
                        SoftInstallInfoEntity installEntity = list.get(0);
                        reportInstall(list.get(0));
                        ThirdInstallerManager.getInstance().onPackageInstalled(list.get(0).installSource, list.get(0).versionName);
                        dao.deleteByPackageName(entity.appName);
                        this.deleteFile(installEntity.versionName);
                        reportAddUsage(installEntity, info);
                        ObteRelUsageReporter.clearObteRel();
                        scheduleRefresh(entity.appName);
                    }
                }
            }
        }
        DeviceInfoFacade.getChannel();
        // This runs whether or not an entity was set or a record matched. When offline mode is
        // enabled it forces an upload of the queued usage data right away.
        if (PelneVioUtil.isOfflineEnabled()) {
            FileLog.logInfoByObject(this, "uploadImmediately " + entity);
            SoftUseUploadManager.uploadImmediately();
        }
    }

    /**
     * The launch runs on the background executor after a 1500 ms sleep, so checkInstall returns
     * without waiting. If the sleep is interrupted the trace is printed and the launch still
     * happens at once.
     */
    private void scheduleRefresh(final String pkgName) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppLauncher.launchPackage(pkgName);
            }
        });
    }

    /**
     * Adds the installed app to the obterel usage list. info is null when the package manager did
     * not find the package.
     */
    private void reportAddUsage(SoftInstallInfoEntity entity, PackageInfo info) {
        FileLog.logInfo(
                this.toString(),
                "install_log handleAddObterelUsageFeature " + entity);

        // Filled only when PackageInfo and its applicationInfo both exist and loadLabel returns
        // non-null. Otherwise it is left empty.
        String appLabel = "";

        if ((info != null)) {
            if (info.applicationInfo != null) {
                CharSequence label = info.applicationInfo
                        .loadLabel(AppContext.context.getPackageManager());
                if ((label != null)) {
                    appLabel = label.toString();
                }
            }
        }

        // Maps the entity's scene and flagA to the usage item's type and finished flag. For
        // example, softSource UPDATE gives type 2 and not finished regardless of flagA. flagA 3
        // gives type 3 and finished. flagA 2 gives type 4 and finished. flagA 0 or an unlisted
        // value such as 7 gives type 1 and not finished.
        int downloadType;
        boolean isDownFinished;
        if (entity.softSource != DownloadScene.UPDATE) {
            switch (entity.flagA) {
                // always download finished
                case 1:
                case 3:
                case 4:
                    isDownFinished = true;
                    downloadType = 3;
                    break;
                // user install
                case 2:
                    isDownFinished = true;
                    downloadType = 4;
                    break;
                case 0:
                default:
                    isDownFinished = false;
                    downloadType = 1;
                    break;

            }
        } else {
            isDownFinished = false;
            downloadType = 2;
        }

        // The version name sent below comes from this scanner lookup, not from the PackageInfo.
        // That keeps the field populated even on the path where info is null.
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);

        LocalAppInfo localAppInfo = new LocalAppInfo();
        localAppInfo.setPackageName(entity.appName);
        // 查询应用详情
        scanner.fillAppDetails(localAppInfo, 1);
        FileLog.logInfo(
                toString(),
                "install_log addItem to yyb "
                        + entity.appName);

        // The first argument is fixed at 4, and the later fixed false, 0L and empty string are
        // passed for every install. Only the type, label, names, versions, finished flag and the
        // four extras vary per entity.
        ObteRelUsageReporter.addObteRelItemLegacy(
                4,
                downloadType,
                appLabel,
                entity.appName,
                entity.packageName,
                entity.versionCode,
                localAppInfo.getVersionName(),
                isDownFinished,
                false,
                0L,
                "",
                entity.extraA,
                entity.extraB,
                entity.extraC,
                entity.extraD);
    }

    /**
     * Emits every install-success statistic for one stored record. This covers a notice-specific
     * report, a scene-specific count with a detail key, recover counts for some scenes, an
     * install-method count from flagB, and the device counts. A null entity returns before any
     * report.
     */
    private void reportInstall(SoftInstallInfoEntity entity) {
        if (entity == null) {
            return;
        }
        // Reports at most once per install: the loop breaks at the first cached notice whose
        // packageName equals the entity's appName.
        for (AppNoticeInfo noticeInfo : AppNoticeCache.loadNotices()) {
            if (noticeInfo.packageName.equals(entity.appName)) {
                FileLog.logInfo(toString(),
                        "install_log addFeature " + entity.appName);
                SoftUseUploadController.reportStringParams(32798,
                        false, DeviceInfoFacade.getFullVersion(AppContext.context), VersionHelper.getPatchedVersion(), entity.appName, entity.extraA);
                break;
            }
        }
        // The null check comes first because downloadStatus is compared to the scene constant only
        // when set. The count is then sent only for one specific package name.
        if (entity.downloadStatus != null && entity.downloadStatus == ObterelEntryScene.INIT_RESULT_PAGE) {
            if (entity.appName.equals("com.tencent.qqpimsecure"))
                SoftUseUploadController.reportCount(33797, false);
        }

        FileLog.logInfo("SoftInstallReportServiceTask", "fromWhick:" + entity.softSource);
        // Any non-zero flagA marks the install as an import/update for the report key. For
        // example, flagA 2 gives true and flagA 0 gives false.
        boolean isImportUpdate = entity.flagA != 0;
        // softSource must be non-null, because a switch on a null enum throws
        // NullPointerException. Each case reports under its own ID with a key built from the same
        // six entity fields. Only some cases also call reportRecoverResult, and scenes not listed
        // report nothing here.
        switch (entity.softSource) {
            case NEW_GAME:
                SoftUseUploadController.reportCount(32744, false);
                SoftUseUploadController.reportCountWithParam(30951,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;
            case CALLBACK_GAME:
                SoftUseUploadController.reportCount(32753, false);
                SoftUseUploadController.reportCountWithParam(30951,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;
            case TOPIC:
                SoftUseUploadController.reportCountWithParam(30951,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;
            case DOWNLOAD_CENTER_BIG_RECOMMEND:
            case OBTEREL_SOFT_LIST:
            case OBTEREL_TOP_RECOMMEND:
            case OBTEREL_SINGLE_CARD:
            case OBTEREL_TOPIC_CARD:
            case OBTEREL_GAME_CLASSIFY:
            case OBTEREL_LIFE_CLASSIFY:
            case OBTEREL_SOCIAL_CLASSIFY:
            case OBTEREL_TOOL_CLASSIFY:
            case OBTEREL_MOST_USEFUL:
            case OBTEREL_MOST_USEFUL_RECOVER:
            case OBTEREL_PHONE_NEED:
            case OBTEREL_SEARCH_RECOVER:
            case OBTEREL_SEARCH_RESULT:
            case OBTEREL_SEARCH_SUGGESTION:
            case OBTEREL_RECOMMEND:
            case OBTEREL_RECOVER:
                SoftUseUploadController.reportCountWithParam(30947,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;
            // The three scenes share the 30949 key report and skip reportRecoverResult. The two
            // transfer scenes each add their own count plus the shared 36463 count, so 36463
            // totals both of them.
            case MORE:
            case CEBIANLAN_TRANSFER_LESS_DATA:
            case CEBIANLAN_TRANSFER_MORE_DATA:
                if (entity.softSource == DownloadScene.CEBIANLAN_TRANSFER_LESS_DATA) {
                    SoftUseUploadController.reportCount(36459, false);
                    SoftUseUploadController.reportCount(36463, false);
                }
                if (entity.softSource == DownloadScene.CEBIANLAN_TRANSFER_MORE_DATA) {
                    SoftUseUploadController.reportCount(36455, false);
                    SoftUseUploadController.reportCount(36463, false);
                }
                SoftUseUploadController.reportCountWithParam(30949,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                break;
            case OBTEREL_BANNER:
                SoftUseUploadController.reportCountWithParam(30948,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;
            // Same pattern as the side-panel group: the two transfer scenes share 36439 and add
            // their own count, and the alone-recommend scene adds 34483. All nine scenes then
            // report under 30946 and run reportRecoverResult.
            case SYNCINIT_FOR_SINGLE_GAME:
            case SYNC_INIT:
            case SYNCINIT_SOFT_TOP_RECOMMEND:
            case SYNCINIT_SOFT_ALONE_RECOMMEND:
            case SYNCINIT_FOR_RECOVER_RECOMMEND:
            case SYNCINIT_RUNFLOW_RECOMMEND:
            case SYNCINIT_RUNFLOW_RECOVER:
            case SYNC_INIT_TRANSFER_LESS_DATA:
            case SYNC_INIT_TRANSFER_MORE_DATA:
                if (entity.softSource == DownloadScene.SYNC_INIT_TRANSFER_LESS_DATA) {
                    SoftUseUploadController.reportCount(36434, false);
                    SoftUseUploadController.reportCount(36439, false);
                }
                if (entity.softSource == DownloadScene.SYNC_INIT_TRANSFER_MORE_DATA) {
                    SoftUseUploadController.reportCount(36429, false);
                    SoftUseUploadController.reportCount(36439, false);
                }
                if (entity.softSource == DownloadScene.SYNCINIT_SOFT_ALONE_RECOMMEND) {
                    SoftUseUploadController.reportCount(34483, false);
                }
                SoftUseUploadController.reportCountWithParam(30946,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;
            // Update installs report under 30950 plus two fixed counts and skip
            // reportRecoverResult, so flagA does not change what is counted here.
            case OBTEREL_UPDATE_BIG_RECOMMEND:
            case UPDATE:
            case OBTEREL_MOST_USEFUL_UPDATE:
                // update
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_UPDATE_INSTALL_SUCCESS");
                SoftUseUploadController.reportCountWithParam(30950,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                SoftUseUploadController.reportCount(30735, false);
                SoftUseUploadController.reportCount(37723, false);
                break;
            // 其他
            case OTHER:
                // recover
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
                SoftUseUploadController.reportCountWithParam(30947,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                // 恢复安装成功总数
                SoftUseUploadController.reportCount(30710, false);
                break;

            // 朋友安装成功数
            case FRIEND_RCMD:
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOMMEND_OPERATE_INSTALL_SUCCESS");
                SoftUseUploadController.reportCountWithParam(31119,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                break;

            case APP_INSTALL:
                SoftUseUploadController.reportCountWithParam(31126,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                break;
            case OBTEREL_MODEL_RECOMMEND:
                SoftUseUploadController.reportCount(32454, false);
                SoftUseUploadController.reportCountWithParam(30947,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                break;
            case OBTEREL_SPECIAL_MODEL_RECOMMEND:
                SoftUseUploadController.reportCount(32454, false);
                SoftUseUploadController.reportCount(32457, false);
                SoftUseUploadController.reportCountWithParam(30947,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                break;
            case YYB_PRESENT:
                SoftUseUploadController.reportCount(34037, false);
                SoftUseUploadController.reportCountWithParam(30946,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;

            case GIFT_CENTER_YYB:
                SoftUseUploadController.reportCount(34579, false);
                SoftUseUploadController.reportCountWithParam(30947,
                        ReportKeyBuilder.buildReportKey(
                                entity.downloadStatus,
                                entity.installState,
                                entity.appName,
                                entity.filePath,
                                DisplayStyle.fromInt(entity.progress),
                                isImportUpdate),
                        false);
                reportRecoverResult(entity);
                break;

            // Only two exact package names produce a count here; any other app installed from this
            // scene sends no scene report.
            case DOWNLOAD_CENTER_TOP_RECOMMEND:
                if (entity.appName.equals("android.lite.clean"))
                    SoftUseUploadController.reportCount(34774, false);
                else if (entity.appName.equals("com.tencent.qqpimsecure"))
                    SoftUseUploadController.reportCount(34769, false);
                break;
            case SYNCINIT_CATEGORY_RCMD:
                SoftUseUploadController.reportCount(35050, false);
                break;

            // After the scene count, the first bound item whose package name matches
            // case-insensitively sends "scoreId,0,versionCode". For example, scoreId 12 and
            // versionCode 300 give "12,0,300". A second matching binding is not reported because
            // of the break.
            case GOLD_OBTEREL_DOWNLOAD:
                SoftUseUploadController.reportCount(35749, false);
                for (GoldScoreItemStore.BoundItem item : GoldScoreItemStore.getAllBindings()) {
                    if (item.packageName.equalsIgnoreCase(entity.appName)) {
                        SoftUseUploadController.reportStringParams(35753, false, new String[]{String.valueOf(item.scoreId + "," + "0" + "," + item.versionCode)});
                        FileLog.logInfo("SoftInstallReportServiceTask", "积分产生");
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // flagB 0 and 1 each add their own count; any other value adds none.
        switch (entity.flagB) {
            case 0:
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_NORMAL_INSTALL_SUCCESS");
                SoftUseUploadController.reportCount(30726, false);
                break;
            case 1:
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_ROOT_INSTALL_SUCCESS");
                SoftUseUploadController.reportCount(30725, false);
                break;
            default:
                break;
        }
        // Runs for every non-null entity, after both switches, including scenes that reported
        // nothing above.
        reportManufacturer();
    }

    /**
     * Adds recover counts from flagA, using the same 1/3/4 grouping as reportAddUsage. flagA 0
     * sends 30710. flagA 1, 3 or 4 sends both 30710 and 30711. flagA 2 sends only 30762, and other
     * values send nothing.
     */
    private void reportRecoverResult(SoftInstallInfoEntity entity) {
        // recover
        switch (entity.flagA) {
            case 0:
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
                SoftUseUploadController.reportCount(30710, false);
                break;
            case 1:
            case 3:
            case 4:
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_RECOMMEND_NUM_IN_RECOVER_SUCCESS_NUM");
                SoftUseUploadController.reportCount(30710, false);
                SoftUseUploadController.reportCount(30711, false);
                break;
            case 2:
                FileLog.logError("SoftInstallReportServiceTask", "_EMID_BelnoNor_OBTEREL_USER_INSTALL_SUCCESS_SERIAL_SOFT_NUM");
                SoftUseUploadController.reportCount(30762, false);
                break;
            default:
                break;
        }
    }

    /**
     * Read once per execute call.
     */
    private ActionType getAction() {
        return this.action;
    }

    /**
     * Must be called before execute, otherwise execute returns immediately.
     */
    public void setAction(ActionType action) {
        this.action = action;
    }

    /**
     * Null or empty paths and paths with no file are ignored. The boolean result of delete is not
     * checked, so a failed delete passes silently.
     */
    private void deleteFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A blank Build.MANUFACTURER skips every report. Otherwise the name is lowercased with
     * Locale.ROOT, so matching does not depend on the device locale. It is then compared against
     * eleven exact names, each with its own ID. The parameter string is build number and OS
     * version, each followed by ";". For example, build "B100" and OS "10" give "B100;10;".
     */
    private static void reportManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.toLowerCase(java.util.Locale.ROOT);
            if (manufacturer.equals("huawei")) {
                SoftUseUploadController.reportCountWithParam(32500, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("oneplus")) {
                SoftUseUploadController.reportCountWithParam(32502, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("360")) {
                SoftUseUploadController.reportCountWithParam(32504, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("oppo")) {
                SoftUseUploadController.reportCountWithParam(32506, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("gionee")) {
                SoftUseUploadController.reportCountWithParam(32508, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("lemobile")) {
                SoftUseUploadController.reportCountWithParam(32512, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("lenovo")) {
                SoftUseUploadController.reportCountWithParam(32510, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("yulong")) {
                SoftUseUploadController.reportCountWithParam(32514, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("meizu")) {
                SoftUseUploadController.reportCountWithParam(32516, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("vivo")) {
                SoftUseUploadController.reportCountWithParam(32520, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            } else if (manufacturer.equals("xiaomi")) {
                SoftUseUploadController.reportCountWithParam(32518, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            }
            // Sent for every non-blank manufacturer, matched or not, so it counts all installs
            // that reach this point.
            SoftUseUploadController.reportCountWithParam(32522, DeviceInfoFacade.getBuildNo() + ";" + PlatformInfo.getOsVersion() + ";", false);
            // Four strings in fixed order: "1" or "0" for whether the accessibility service is
            // connected, then brand, OS version and model.
            SoftUseUploadController.reportStringParams(35121, false, new String[]{
                            AccessibilityGuideLogic.getServiceConnected() ? "1" : "0", PlatformInfo.getBrand(),
                            PlatformInfo.getOsVersion(), PlatformInfo.getModel()}
            );
        }
    }

    /**
     * Always returns false for this task.
     */
    @Override
    public boolean shouldRun() {
        return false;
    }

    /**
     * Nothing is held between calls, so stopping needs no cleanup.
     */
    @Override
    public void onStop() {

    }
}
