/*
 * Turns the recovery items the user selected into download tasks and hands them to DownloadCenter.
 * startDownload also stores the queued count in the shared SyncinitState and reports whether every
 * data row or only some were chosen. setNetworkMode writes a network-mode code into the same
 * shared state. Each items element is assigned to a RecoverSoftItem, so AppPackageSoftItem must be
 * a subtype of it.
 */
package com.tencent.belnonor.ui.syncinit;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;

import app.download.helper.DownloadItemConverter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

public class SyncinitDownloadStarter {

    public void startDownload(boolean isWifiWaiting, boolean isSilenceDownload, ArrayList<AppPackageSoftItem> items, ObterelEntryScene entryScene) throws StorageUnavailableException, InsufficientSpaceException {
        List<DownloadItem> downloadItems = new ArrayList<>();
        // Counts every DATA row, checked or not; only visible rows become tasks. Example: 5 data
        // rows with 3 checked give 3 tasks against dataNum 5, so the partial-download count is
        // reported.
        int dataNum = 0;
        for (int i = 0; i < items.size(); i++) {
            RecoverSoftItem recoverSoftItem = items.get(i);
            if (recoverSoftItem.viewType == RecoverSoftItem.RecoverViewType.DATA) {
                dataNum++;
                if (recoverSoftItem.visible) {
                    // The index passed is i from the full list, which can include rows that are
                    // not DATA rows.
                    DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(recoverSoftItem, entryScene, isSilenceDownload, i);
                    // In Wi-Fi-wait mode each task is forced to the WIFI_WAITING status and marked
                    // wifiOnly, overriding what the converter set.
                    if (isWifiWaiting) {
                        // 移动网络wifi模式，设置状态为wifi等待下载
                        downloadItem.position = 3;
                        downloadItem.status = DownloadStatus.WIFI_WAITING;
                        downloadItem.wifiOnly = true;
                    }
                    downloadItems.add(downloadItem);
                }
            }
        }
        try {
            // If this throws, the state update and the report below are skipped.
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
            // Records how many tasks were queued, not how many rows exist.
            SyncinitState.getInstance().downloadProgress = downloadItems.size();
            // Equal counts mean every data row was selected (full download); otherwise the
            // partial-download count is reported.
            if (dataNum == downloadItems.size()) {
                // 全量下载
                SoftUseUploadController.reportCount(34490, false);
            } else {
                // 半量下载
                SoftUseUploadController.reportCount(34491, false);
            }
        } catch (StorageUnavailableException e) {
            // Rethrown as new instances of the same types, so callers catch the same exception
            // classes.
            throw new StorageUnavailableException();
        } catch (InsufficientSpaceException e) {
            throw new InsufficientSpaceException();
        }
    }

    public void setNetworkMode(boolean isWifiWaiting) {
        // Wi-Fi wins regardless of isWifiWaiting: on Wi-Fi with isWifiWaiting true the stored code
        // is still 1; codes 2 and 3 apply only off Wi-Fi.
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            // 1：WIFI环境
            SyncinitState.getInstance().failedItems = 1;
        } else if (isWifiWaiting) {
            // 2：移动网络-等待Wifi模式
            SyncinitState.getInstance().failedItems = 2;
        } else {
            // 3：移动网络-继续下载模式
            SyncinitState.getInstance().failedItems = 3;
        }
    }
}
