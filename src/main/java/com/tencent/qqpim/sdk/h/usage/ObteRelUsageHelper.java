/*
 * Turns report callbacks into events for the background service. onReport packs one report into a
 * ReportInfo inside an ADD event, and onBegin sends an UPLOAD event with no payload. Both hand
 * their event to BackgroundServiceClient and catch every Throwable and log it, so no failure
 * reaches the caller.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.qqpim.sdk.h.callback.ReportCallback;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.service.background.model.ProcessEvent;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 应用盒子使用信息上报实现
 */
public class ObteRelUsageHelper implements ReportCallback {

    @Override
    public void onReport(int type, int sourceType,
            String appName, String packageName,
            String versionName, int versionCode,
            String md5, boolean recommend, boolean fail,
            int fileSize, String url) {
        try {
            // Arguments pass straight through in parameter order; no field is checked or defaulted
            // here.
            ReportInfo reportInfoEntity = new ReportInfo(type, sourceType, appName,
                    packageName, versionName, versionCode, md5, recommend, fail, fileSize, url);
            ProcessEvent suiet = new ProcessEvent(ProcessEvent.ProcessEventType.ADD,
                    reportInfoEntity);
            BackgroundServiceClient.getInstance().addObteRelUsageUploadTask2(
                suiet);

        } catch (ClassCastException e) {
            Logger.e("ObteRelUsageHelper", "addItem() e = "
                    + e.toString());
        } catch (Throwable e2) {
            Logger.e(
                    "ObteRelUsageHelper", "addItem() e = "
                            + e2.toString());
        }
    }

    @Override
    public void onBegin() {
        try {
            // An UPLOAD event carries no report, so its payload is null.
            ProcessEvent suiet = new ProcessEvent(ProcessEvent.ProcessEventType.UPLOAD, null);
            BackgroundServiceClient.getInstance().addObteRelUsageUploadTask2(
                suiet);
        } catch (Throwable e) {
            Logger.e("ObteRelUsageHelper", "uploadImmediately() " + e.toString());
        }
    }

}
