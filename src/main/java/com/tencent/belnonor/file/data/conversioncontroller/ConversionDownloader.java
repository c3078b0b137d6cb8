/*
 * Downloads the finished conversion result for one ConversionItem and drives the last progress
 * band and the final state. downloadFile queues the URL into the shared DownloadManager, installs
 * a listener and then starts it. The listener maps download progress onto 50–100. On finish it
 * marks the item done (step 100, state 203), posts success and count events, reports stats,
 * rescans local files and shows a tip the first time. Pause, cancel and failure set the step back
 * to 5, so a resume retries the download.
 */
package com.tencent.belnonor.file.data.conversioncontroller;

import android.util.Log;

import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;

import org.greenrobot.eventbus.EventBus;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import download.DownloadPaths;
import event.ConversionCountEvent;
import event.ConversionProgressEvent;
import event.ConversionSuccessEvent;
import event.ConversionTipsEvent;
import app.report2.SoftUseUploadController;
import filedownload.DownloadListener;
import filedownload.DownloadManager;
import model.ScanFinishedEvent;

public class ConversionDownloader {

    /**
     * Highest fraction seen so far. It belongs to this downloader instance, and startDownload
     * creates a new instance on each call, so it starts at 0 for every download.
     */
    private float mLastProgress = 0f;

    public void downloadFile(final ConversionItem item) {
        Log.i("FileConversion", "downloadFile call: ");
        // The listener is installed on the DownloadManager singleton rather than on this request,
        // and start is called only after both the request and the listener are in place.
        DownloadManager.getInstance().enqueue(item.downloadUrl, DownloadPaths.CONVERSION_DIR, item.resultFileName);
        DownloadManager.getInstance().setCallback(new DownloadListener() {
            @Override
            public void onFinished(String path) {
                Log.e("ConversionTest", "onSuccess 5: " + item);
                Log.i("FileConversion", "downloadFile onFinished: " + item.fileInputName);
                item.setStep(100);
                item.resultFilePath = path;
                // setState persists the whole item through ConversionCacheManager, so
                // resultFilePath must be set before this call to be saved with the completed
                // state.
                item.setState(203);
                // Sticky, so a screen that registers later still receives the last success.
                EventBus.getDefault().postSticky(new ConversionSuccessEvent(item));
                EventBus.getDefault().post(new ConversionCountEvent(ConversionManager.getInstance().countRunningItems()));
                //转换成功次数
                SoftUseUploadController.reportCount(36895, false);
                //上报转换文件类型结果
                ConversionStats.reportResult(item);
                scanAllFiles();
                //转换后首次提示弹窗
                if (!PreferenceStore.getInstance().getBoolean("HAS_SHOW_CONVERSION_TIPS", false)) {
                    PreferenceStore.getInstance().putBoolean("HAS_SHOW_CONVERSION_TIPS", true);
                    EventBus.getDefault().post(new ConversionTipsEvent());
                }
            }

            @Override
            public void onProgress(float progress) {
                // Values at or below 0.01, above 1, or not larger than the last one are ignored,
                // so the bar never moves backwards. For example, 0.5 gives 50 + 25 = 75, and 1
                // gives 100.
                if (progress > 0.01 && progress <= 1 && progress > mLastProgress) {
                    mLastProgress = progress;
                    item.progress = (int) (50 + mLastProgress * 50);
                    EventBus.getDefault().post(new ConversionProgressEvent(item));
                }
            }

            @Override
            public void onPause() {
                // Only the step changes and the state stays as it was, so a later resumeItem
                // restarts this item at startDownload.
                item.setStep(5);
            }

            @Override
            public void onCancel() {
                item.setStep(5);
                // State 202 marks the item failed and also sets isRetry on it.
                item.setState(202);
                ConversionStats.reportFailure(item);
                SoftUseUploadController.reportCount(36896, false);
                SoftUseUploadController.reportCount(36901, false);

            }

            @Override
            public void onFailed(String reason) {
                item.setStep(5);
                item.setState(202);
                ConversionStats.reportFailure(item);

            }
        });
        DownloadManager.getInstance().start();
    }

    private void scanAllFiles() {
        // Rescans local files using the lists held by LocalUniqueIdMap and posts ScanFinishedEvent
        // when the scan reports back; the number passed to onResult is only logged.
        Caller caller = new Caller();
        caller.scanFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int i) {
                Log.i("ScanTest", "scanAll AppInit: " + i);
                EventBus.getDefault().post(new ScanFinishedEvent());
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(), LocalUniqueIdMap.getInstance().getBlackList());

    }
}
