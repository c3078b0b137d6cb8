/*
 * Queues install report tasks with the background service. beginInstall records a newly started
 * install with all its download details, and installSuccess asks for a check of a record
 * identified only by file name. Both wrap an entity in a task object with the operation ADD or
 * CHECK and hand it to the client obtained from the "WsBackground" service. Every error, including
 * a missing service or a failed cast, is logged under TAG and never thrown to the caller.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.controllers;

import com.tencent.transfer.background.softwaredownload.SoftInstallClient;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.FROM_WHICH;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.VIEW_STYLE;
import com.tencent.transfer.background.softwaredownload.download.object.SoftInstallReportOperateTaskObject;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.SoftInstallInfoEntity;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundService;

/**
 * 该类用于统计升级 安装下载的软件 检测是否成功的回调
 *
 */
public class SoftInstallReportController {

    private static final String TAG = "SoftInstallReportHelper";

    /**
     * 添加开始安装的上报任务
     */
    public static void beginInstall(String name, String pakName, int version, String versionName, FROM_WHICH from, int type,
                                    int position, int recommal, VIEW_STYLE vs, DownloadItem.SourceFrom s, String downUrl, String retryUrl, String logoUrl, String fileName, String filePath) {
        try {
            // vs.toInt() is called here, so a null style throws; the report is then dropped after
            // logging.
            SoftInstallInfoEntity entity = new SoftInstallInfoEntity(name, pakName, version, versionName, from, type,
                    position, recommal, vs.toInt(), s, downUrl, retryUrl, logoUrl, fileName, filePath);
            SoftInstallReportOperateTaskObject to = new SoftInstallReportOperateTaskObject(SoftInstallReportOperateTaskObject.OPERATE.ADD, entity);
            // The client is fetched again on every call rather than cached. The casts require the
            // service under this name to be a BackgroundService and client 8208 to be a
            // SoftInstallClient; otherwise the call ends in the catch below.
            SoftInstallClient service = (SoftInstallClient) ((BackgroundService) WsServiceContext
                    .getService("WsBackground")).getClient(8208);
            service.addSoftInstallUploadTask(to);
        } catch (Exception e) {
            LogUtil.e(TAG, "beginInstall() " + e.toString());
        } catch (Throwable t) {
            LogUtil.e(TAG, "beginInstall() " + t.toString());
        }
    }

    public static void installSuccess(String fileName) {
        try {
            // The entity holds only the file name, so no other install details are sent with the
            // CHECK operation.
            SoftInstallInfoEntity entity = new SoftInstallInfoEntity(fileName);
            SoftInstallReportOperateTaskObject to = new SoftInstallReportOperateTaskObject(SoftInstallReportOperateTaskObject.OPERATE.CHECK, entity);
            SoftInstallClient service = (SoftInstallClient) ((BackgroundService) WsServiceContext
                    .getService("WsBackground")).getClient(8208);
            service.addSoftInstallUploadTask(to);
        } catch (Exception e) {
            LogUtil.e(TAG, "installSuccess() " + e.toString());
        } catch (Throwable t) {
            LogUtil.e(TAG, "installSuccess() " + t.toString());
        }

    }

}
