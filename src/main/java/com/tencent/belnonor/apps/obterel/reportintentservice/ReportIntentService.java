/*
 * Turns one app-list click, carried by an Intent, into usage reports. The service reads a SoftItem
 * plus its position, entry scene and download scene from the extras. It then switches on the
 * download scene. Most scenes raise a scene-specific counter and then call reportSoftItem, which
 * records the item with ObteRelUsageReporter and sends a keyed count. The sync-home, update and
 * game-topic scenes build their own record and keyed report, with a different status, display
 * style or counter id. Nothing is kept between intents; each report depends only on that intent's
 * extras.
 */
package com.tencent.belnonor.apps.obterel.reportintentservice;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.ServiceStarter;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

/**
 * As an IntentService, intents are handled one at a time on a worker thread, in arrival order, so
 * onHandleIntent may block without touching the main thread.
 */
public class ReportIntentService extends IntentService {
    public ReportIntentService(String name) {
        super(name);
        FileLog.logInfo("ReportIntentService", "ReportIntentService");
    }

    /**
     * The no-argument constructor is the one the system uses to create the service; it fixes the
     * worker name and logs the same message as the other constructor.
     */
    public ReportIntentService() {
        super("ReportIntentService");
        FileLog.logInfo("ReportIntentService", "ReportIntentService");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The foreground check runs before super.onStartCommand, which queues the intent for
        // onHandleIntent.
        ServiceStarter.startForegroundIfNeeded(intent, this);
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means that if the process is killed, the service is not recreated to
        // replay an intent, so an undelivered click report is dropped.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FileLog.logInfo("ReportIntentService", "onHandleIntent");
        // A null intent has nothing to report, so it returns before any extras are read.
        if (null == intent) {
            return;
        }
        // The extras must be unmarshalled with the class loader that knows SoftItem; with the
        // default loader, reading the parcelable extra can fail.
        intent.setExtrasClassLoader(SoftItem.class.getClassLoader());
        // If the "softboxitem" extra is absent, the result is null and the whole method reports
        // nothing, not even the scene log line.
        SoftItem softItem = intent.getParcelableExtra("softboxitem");
        if (softItem != null) {
            // Missing int extras read as 0; for the two scenes, 0 is passed to fromInt like any
            // other value.
            int itemPosition = intent.getIntExtra("position", 0);
            ObterelEntryScene sourceFrom = ObterelEntryScene.fromInt(intent.getIntExtra("sourcefrom", 0));
            final DownloadScene downloadScene = DownloadScene
                    .fromInt(intent.getIntExtra("fromwhich", 0));

            FileLog.logInfo("ReportIntentService", sourceFrom + " " + downloadScene + " " + softItem.packageName);

            // Example trace: FRIEND_RCMD raises counter 31545, then reportSoftItem records the
            // item and sends counter 30881 with a GRID key built from sourceFrom.
            switch (downloadScene) {
                case FRIEND_RCMD:
                    //                    上报：可运行应用列表 从朋友推荐点击进入
                    SoftUseUploadController.reportCount(31545, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_TOP_RECOMMEND:
                    //                    上报：可运行应用列表 从页头推荐点击进入
                    SoftUseUploadController.reportCount(31345, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_SINGLE_CARD:
                    //                    上报：可运行应用列表 从独立卡片点击进入
                    SoftUseUploadController.reportCount(31349, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_TOPIC_CARD:
                    //                    上报：可运行应用列表 从专题卡片
                    SoftUseUploadController.reportCount(31352, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_GAME_CLASSIFY:
                    //                    上报：可运行应用列表 游戏分类常驻点击进入
                    SoftUseUploadController.reportCount(31535, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_LIFE_CLASSIFY:
                    //                    上报：可运行应用列表 生活分类常驻点击进入
                    SoftUseUploadController.reportCount(31529, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_SOCIAL_CLASSIFY:
                    //                    上报：可运行应用列表 社交分类常驻点击进入
                    SoftUseUploadController.reportCount(31538, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_TOOL_CLASSIFY:
                    //                    上报：可运行应用列表 工具分类常驻点击进入
                    SoftUseUploadController.reportCount(31532, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                // Both most-useful scenes share this branch and raise two counters; 31514 is also
                // raised by OBTEREL_MOST_USEFUL_UPDATE below.
                case OBTEREL_MOST_USEFUL:
                case OBTEREL_MOST_USEFUL_RECOVER:
                    SoftUseUploadController.reportCount(31581, false);
                    SoftUseUploadController.reportCount(31514, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_PHONE_NEED:
                    //                    上报：可运行应用列表 手机必备常驻点击进入
                    SoftUseUploadController.reportCount(31541, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_SEARCH_RECOVER:
                    //                    上报：可运行应用列表 搜索内恢复推荐应用进入
                    SoftUseUploadController.reportCount(31548, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                // These three scenes raise 31352, the same counter used by OBTEREL_TOPIC_CARD and
                // the default branch, so those cases cannot be told apart by this count.
                case OBTEREL_SOFT_LIST:
                case OBTEREL_SEARCH_RESULT:
                case OBTEREL_SEARCH_SUGGESTION:
                    SoftUseUploadController.reportCount(31352, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                // Uses the same counter as OBTEREL_SPECIAL_MODEL_RECOMMEND.
                case OBTEREL_MODEL_RECOMMEND:
                    SoftUseUploadController.reportCount(32450, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_SPECIAL_MODEL_RECOMMEND:
                    //                    上报：可运行应用列表 机型应用推荐点击进入
                    SoftUseUploadController.reportCount(32450, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                // Only the keyed item report is sent here; there is no scene counter.
                case GIFT_CENTER_YYB:
                    //                    上报：可运行应用列表 礼品中心点击进入
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                case OBTEREL_RECOMMEND:
                case OBTEREL_RECOVER:
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                // Eight scenes share this branch. Only SYNC_INIT, SYNCINIT_SOFT_TOP_RECOMMEND,
                // SYNCINIT_FOR_RECOVER_RECOMMEND and YYB_PRESENT get a scene counter from the
                // checks below. The other four go straight to the shared record.
                case SYNC_INIT:
                case YYB_PRESENT:
                case SYNCINIT_SOFT_TOP_RECOMMEND:
                case SYNCINIT_SOFT_ALONE_RECOMMEND:
                case SYNCINIT_FOR_SINGLE_GAME:
                case SYNCINIT_FOR_RECOVER_RECOMMEND:
                case SYNCINIT_RUNFLOW_RECOMMEND:
                case SYNCINIT_RUNFLOW_RECOVER:
                    if (downloadScene == DownloadScene.SYNC_INIT) {
                        //                        上报：可运行应用列表 同步首页点击进入
                        SoftUseUploadController.reportCount(35068, false);
                    }
                    if (downloadScene == DownloadScene.SYNCINIT_SOFT_TOP_RECOMMEND) {
                        //                        上报：可运行应用列表 同步首页点击进入
                        SoftUseUploadController.reportCount(31387, false);
                    }
                    if (downloadScene == DownloadScene.SYNCINIT_FOR_RECOVER_RECOMMEND) {
                        // 上报：可运行应用列表 同步首页恢复入口推荐点击进入
                        SoftUseUploadController.reportCount(35064, false);
                    }
                    if (downloadScene == DownloadScene.YYB_PRESENT) {
                        SoftUseUploadController.reportCount(34034, false);
                    }
                    // Unlike reportSoftItem, this record uses the fixed status 7 and the fixed
                    // entry scene MAINUI, whatever sourceFrom holds, and it reports under 30875
                    // instead of 30881. An enabled item is labelled by name; otherwise tagOne
                    // takes the name slot and the key's name field is empty.
                    if (softItem.enabled) {
                        ObteRelUsageReporter.addObteRelItem(2, 7,
                                softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType, softItem.description,
                                softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                                softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, itemPosition);
                        SoftUseUploadController.reportCountWithParam(
                                30875,
                                ReportKeyBuilder.buildReportKey(ObterelEntryScene.MAINUI, //
                                        itemPosition, //
                                        softItem.name, //
                                        "", //
                                        RcmReportItem.DisplayStyle.GRID, //
                                        softItem.hasUpdate), //
                                false);
                    } else {
                        // In this disabled case, tagOne fills the record's name argument, and the
                        // key below carries an empty name with tagOne in the tag field.
                        ObteRelUsageReporter.addObteRelItem(2, 7,
                                softItem.packageName, softItem.tagOne, softItem.iconUrl, softItem.installType, softItem.description,
                                softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                                softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, itemPosition);
                        SoftUseUploadController.reportCountWithParam(
                                30875,
                                ReportKeyBuilder.buildReportKey(ObterelEntryScene.MAINUI, //
                                        itemPosition, //
                                        "", //
                                        softItem.tagOne, //
                                        RcmReportItem.DisplayStyle.GRID, //
                                        softItem.hasUpdate), //
                                false);
                    }
                    break;
                // The update scenes use status 2 and the LIST display style, with counter 30935.
                // This one also raises 31514, shared with the most-useful scenes, plus its own
                // 31584.
                case OBTEREL_MOST_USEFUL_UPDATE:
                    SoftUseUploadController.reportCount(31514, false);
                    SoftUseUploadController.reportCount(31584, false);
                    // The item name is used even if the item is not enabled; the enabled/tagOne
                    // choice made elsewhere does not apply in this branch.
                    ObteRelUsageReporter.addObteRelItem(2, 2,
                            softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType, softItem.description,
                            softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                            softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, itemPosition);
                    SoftUseUploadController.reportCountWithParam(
                            30935,
                            ReportKeyBuilder.buildReportKey(sourceFrom, //
                                    itemPosition, //
                                    softItem.name, //
                                    "", //
                                    RcmReportItem.DisplayStyle.LIST, //
                                    softItem.hasUpdate), //
                            false);
                    break;
                // Same record and keyed report as OBTEREL_MOST_USEFUL_UPDATE, but it raises only
                // 31560 beforehand.
                case UPDATE:
                    SoftUseUploadController.reportCount(31560, false);
                    ObteRelUsageReporter.addObteRelItem(2, 2,
                            softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType, softItem.description,
                            softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                            softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, itemPosition);
                    SoftUseUploadController.reportCountWithParam(
                            30935,
                            ReportKeyBuilder.buildReportKey(sourceFrom, //
                                    itemPosition, //
                                    softItem.name, //
                                    "", //
                                    RcmReportItem.DisplayStyle.LIST, //
                                    softItem.hasUpdate), //
                            false);
                    break;
                // This key carries both the name and tagOne. reportSoftItem then sends a second
                // keyed report under 30881, so a game-topic click yields two keyed counts.
                case GAME_TOPIC:
                    SoftUseUploadController.reportCountWithParam(
                            30929,
                            ReportKeyBuilder.buildReportKey(sourceFrom, //
                                    itemPosition, //
                                    softItem.name, //
                                    softItem.tagOne, //
                                    RcmReportItem.DisplayStyle.GRID, //
                                    softItem.hasUpdate), //
                            false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
                // Any scene not listed above falls here and is counted under 31352 before the
                // shared item report.
                default:
                    //                  上报：可运行应用列表 专题卡片
                    SoftUseUploadController.reportCount(31352, false);
                    reportSoftItem(softItem, downloadScene, sourceFrom, itemPosition);
                    break;
            }
        }
    }

    /**
     * Records the clicked item under the caller's entry scene and sends counter 30881 with a GRID
     * key. Status is 1 only when the item is enabled and has no update; otherwise it is 3. For
     * example, enabled with hasUpdate false gives 1, enabled with hasUpdate true gives 3, and not
     * enabled gives 3 whatever hasUpdate is.
     */
    private void reportSoftItem(SoftItem softItem, DownloadScene downloadScene, ObterelEntryScene sourceFrom, int itemPosition) {
        int obteRelItemStatus;
        if (!softItem.hasUpdate && softItem.enabled) {
            obteRelItemStatus = 1;
        } else {
            obteRelItemStatus = 3;
        }
        // The enabled flag also chooses the label: an enabled item reports its name with an empty
        // tag, while any other item reports tagOne in the name slot of the record and in the tag
        // slot of the key, leaving the key's name empty.
        if (softItem.enabled) {
            ObteRelUsageReporter.addObteRelItem(2, obteRelItemStatus,
                    softItem.packageName, softItem.name, softItem.iconUrl, softItem.installType, softItem.description,
                    softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                    softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, itemPosition);
            SoftUseUploadController.reportCountWithParam(
                    30881,
                    ReportKeyBuilder.buildReportKey(sourceFrom, //
                            itemPosition, //
                            softItem.name, //
                            "", //
                            RcmReportItem.DisplayStyle.GRID, //
                            softItem.hasUpdate), //
                    false);
        } else {
            ObteRelUsageReporter.addObteRelItem(2, obteRelItemStatus,
                    softItem.packageName, softItem.tagOne, softItem.iconUrl, softItem.installType, softItem.description,
                    softItem.hasUpdate, false, softItem.sizeBytes, softItem.versionName, softItem.developer,
                    softItem.category, softItem.language, softItem.screenshotUrl, softItem.permissions, itemPosition);
            SoftUseUploadController.reportCountWithParam(
                    30881,
                    ReportKeyBuilder.buildReportKey(sourceFrom, //
                            itemPosition, //
                            "", //
                            softItem.tagOne, //
                            RcmReportItem.DisplayStyle.GRID, //
                            softItem.hasUpdate), //
                    false);
        }
    }
}
