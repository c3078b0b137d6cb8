/*
 * Usage reporting runs through two kinds of task. reportUsage wraps one usage record in an ADD
 * task, and reportUpload sends an UPLOAD task that carries no record. Both use the application
 * context held by MonitorManager and start the service through ServiceStarter.startServiceSafely.
 */
package app.report.impl;

import android.content.Intent;

import app.report.api.ObteRelReporter;
import app.monitor2.MonitorManager;
import app.util4.ServiceStarter;
import com.tencent.belnonor.business.service.BSDKObterelReportIntentService;
import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;
import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoOperateTaskObject;

/**
 * Does no reporting work itself. Each call packs a task object into an intent and starts
 * BSDKObterelReportIntentService to handle it.
 */
public class ObteRelReportSender implements ObteRelReporter {
    /**
     * The twenty arguments go into a BSDKObteRelUsageInfoEntity in declaration order. Any
     * Throwable, including one from starting the service, is caught and printed, so callers never
     * learn that a report was lost.
     */
    @Override
    public void reportUsage(int usageType, int subType, String name, String packageName,
                            String versionName, int versionCode, String filePath,
                            boolean isAppOpen, boolean isFinishSuc,
                            long timeSpan, String referName,
                            String referValue, String algId, String moduleId,
                            String positionId, String hostMoudule,
                            int referClickPos, int resultAppCount, int appPos,
                            int matchType) {
        try {
            BSDKObteRelUsageInfoEntity info =
                    new BSDKObteRelUsageInfoEntity(usageType, subType, name, packageName,
                    versionName, versionCode, filePath, isAppOpen, isFinishSuc,
                    timeSpan, referName, referValue, algId, moduleId,
                    positionId, hostMoudule, referClickPos, resultAppCount, appPos,
                    matchType);

            BSDKObteRelUsageInfoOperateTaskObject tobject = new BSDKObteRelUsageInfoOperateTaskObject(BSDKObteRelUsageInfoOperateTaskObject.OperateType.ADD, info);

            Intent intent = new Intent();
            // MonitorManager.appContext has to be set before any report is sent.
            intent.setClass(MonitorManager.appContext, BSDKObterelReportIntentService.class);
            // Both methods use the extra key "softboxobject", so changing it in one method alone
            // would make the two disagree.
            intent.putExtra("softboxobject", tobject);
            ServiceStarter.startServiceSafely(MonitorManager.appContext, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportUpload() {
        try {
            // The UPLOAD task is built with a null entity; it carries only the operation.
            BSDKObteRelUsageInfoOperateTaskObject tobject = new BSDKObteRelUsageInfoOperateTaskObject(BSDKObteRelUsageInfoOperateTaskObject.OperateType.UPLOAD, null);

            Intent intent = new Intent();
            intent.setClass(MonitorManager.appContext, BSDKObterelReportIntentService.class);
            intent.putExtra("softboxobject", tobject);
            ServiceStarter.startServiceSafely(MonitorManager.appContext, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
