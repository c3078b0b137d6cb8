/*
 * Turns install events for a software item into AppEvent tasks and hands them to
 * BackgroundServiceClient for upload. Each method catches and logs any Throwable, so a failed
 * report never reaches the caller and no task is queued.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.sdk.h.usage.SoftInstallEntity;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.service.background.model.AppEvent;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 软件安装上报助手类
 */
public class SoftInstallReportHelper {

    /**
     * 上报开始安装事件
     */
    public static void beginInstall2(String packageName, String softName, int softId,
            String url, SoftItem2.SourceType softSource, int uiPosition, int initPosition, int templateId,
            RecommendItem.ViewMode viewModel, AppRecommendActivity.Origin origin, String extraData)
    {
        // viewModel is read through getValue, so a null viewModel throws here; the event is then
        // only logged, not queued.
        try {
            SoftInstallEntity entity = new SoftInstallEntity(packageName, softName, softId, url,
                    softSource, uiPosition, initPosition, templateId,
                    viewModel.getValue(), origin, extraData);
            // ADD is used for the start of an install, while reportInstallSuccess uses CHECK with
            // an entity built from the package name alone.
            AppEvent event = new AppEvent(AppEvent.AppEventType.ADD, entity);
            BackgroundServiceClient.getInstance().addSoftInstallUploadTask2(event);

        } catch (Exception e) {
            Logger.e("SoftInstallReportHelper", "beginInstall() " + e.toString());
        } catch (Throwable t) {
            // Throwable is caught after Exception so that errors are logged too; the log text
            // names beginInstall().
            Logger.e("SoftInstallReportHelper", "beginInstall() " + t.toString());
        }
    }

    /**
     * 软件下载安装成功上报
     * @param pkgName
     */
    public static void reportInstallSuccess(String pkgName) {
        try {
            SoftInstallEntity entity = new SoftInstallEntity(pkgName);
            AppEvent event = new AppEvent(AppEvent.AppEventType.CHECK, entity);
            BackgroundServiceClient.getInstance().addSoftInstallUploadTask2(event);

        } catch (Exception e) {
            Logger.e("SoftInstallReportHelper", "installSuccess() " + e.toString());
        } catch (Throwable t) {
            Logger.e("SoftInstallReportHelper", "installSuccess() " + t.toString());
        }
    }
}
