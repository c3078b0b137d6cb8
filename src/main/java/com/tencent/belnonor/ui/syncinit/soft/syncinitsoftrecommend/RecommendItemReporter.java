/*
 * Sends usage reports for recommended apps the user chose to download. reportItem starts
 * ReportIntentService once per package name for this instance, then on every call adds a usage
 * record and bumps several counters. launchReportService starts the service every time it is
 * called and records the package, so a later reportItem for that package skips the service start.
 */
package com.tencent.belnonor.ui.syncinit.soft.syncinitsoftrecommend;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;

import java.util.HashSet;

import app.util4.ServiceStarter;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

public class RecommendItemReporter {

    private Activity activity;
    /**
     * Package names already sent to the service by this instance. It only grows, so reportItem
     * starts the service at most once per package.
     */
    private HashSet<String> reportedPackages = new HashSet<>();

    private ObterelEntryScene sourceType;

    public RecommendItemReporter(Activity activity, ObterelEntryScene sceneFrom) {
        this.activity = activity;
        this.sourceType = sceneFrom;
    }

    /**
     * The package is recorded before the service starts, so it counts as reported even if
     * startServiceSafely does not start it. item.downloadSource must be set, because its int value
     * is read here; the controller sets it when it builds each item.
     */
    public void launchReportService(RecoverSoftItem item, int itemIndex) {
        reportedPackages.add(item.packageName);
        Intent intent = new Intent(activity, ReportIntentService.class);
        intent.putExtra("position", itemIndex);
        intent.putExtra("sourcefrom", sourceType.toInt());
        intent.putExtra("softboxitem", item);
        intent.putExtra("fromwhich", item.downloadSource.toInt());
        ServiceStarter.startServiceSafely(activity, intent);
    }

    /**
     * itemIndex is the row's position in the whole list, and it also goes into the report key.
     */
    public void reportItem(RecoverSoftItem item, int itemIndex){
        if (!reportedPackages.contains(item.packageName)) {
            launchReportService(item, itemIndex);
        }

        // This usage record and the counters below are added on every call, even when the service
        // start was skipped.
        ObteRelUsageReporter.addObteRelItemLegacy(1, 7, item.name, item.packageName, item.versionName, item.versionCode, item.channel, item.hasUpdate, false, item.sizeBytes, item.signature,
                item.extraOne, item.extraTwo, item.extraThree, item.extraFour);

        // 数据埋点上报
        SoftUseUploadController.reportCountWithParam(30876, ReportKeyBuilder.buildReportKey(sourceType, itemIndex, item.packageName, item.name, RcmReportItem.DisplayStyle.LIST, item.hasUpdate), false);
        SoftUseUploadController.reportCount(34482, false);// 推荐下载次数
        SoftUseUploadController.reportCount(30910, false);
        SoftUseUploadController.reportCount(30942, false);
        SoftUseUploadController.reportCount(30720, false);
    }
}
