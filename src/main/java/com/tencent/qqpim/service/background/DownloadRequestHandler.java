/*
 * Handles download requests from the background framework, where arg1 1 is download, 2 pause and 3
 * cancel. For a download, items in the FAIL state are offered first to BigFileDownloadManager.
 * Those it does not accept are converted to LDownloadInfo and sent on through
 * BackgroundTaskScheduler. Pause and cancel look each name up in DownloadCenter and remove the
 * matching big-file task.
 */
package com.tencent.qqpim.service.background;

import android.os.Bundle;
import android.os.Message;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;
import download2.BigFileDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadRequestHandler extends BackgroundServer {

    public static final String TAG = "j";

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1 :
                FileLog.logInfo(TAG, "REQ_DOWNLOAD");
                Bundle data = msg.getData();
                if (data != null) {
                    // The class loader must be set before reading, so the bundle can create the
                    // DownloadItem parcelables under "key_list".
                    data.setClassLoader(getClass().getClassLoader());
                    List<DownloadItem> items = data.getParcelableArrayList("key_list");
                    if (items != null) {
                        List<DownloadItem> list = new ArrayList<DownloadItem>();
                        for (DownloadItem item : items) {
                            BigFileDownloadManager.DownloadState state = BigFileDownloadManager.getInstance()
                                    .getState(item.packageName);
                            // Only items whose big-file state is FAIL are processed; an item in
                            // any other state is skipped, with no download started.
                            if (BigFileDownloadManager.DownloadState.FAIL == state) {
                                long installTime = BigFileDownloadManager.getInstance().addTask(item);
                                // A negative result from addTask sends the item to the regular
                                // downloader below. Otherwise, the returned value is stored with
                                // the item through saveBigFileId.
                                if (installTime < 0) {
                                    list.add(item);
                                } else {
                                    BigFileDownloadManager.getInstance()
                                            .saveBigFileId(item, installTime);
                                }
                            }
                        }
                        if (list.size() > 0) {
                            List<LDownloadInfo> downloadInfoList = new ArrayList<LDownloadInfo>();
                            for (DownloadItem item : list) {
                                LDownloadInfo downloadInfo = DownloadCenter.toLDownloadInfo(item);
                                // Items that toLDownloadInfo turns into null are dropped. If all
                                // are dropped, requestStartDownload3 ignores the empty list.
                                if (downloadInfo != null) {
                                    downloadInfoList.add(downloadInfo);
                                }
                            }
                            BackgroundTaskScheduler.getInstance()
                                    .requestStartDownload3(downloadInfoList);
                        }
                    }
                }
                break;
            case 2 :
                FileLog.logInfo(TAG, "REQ_PAUSE");
                // obj must be a list of names. A name unknown to DownloadCenter is logged and
                // skipped; a known one has its big-file task removed by its installTime.
                List<String> pauseList = (List<String>) msg.obj;
                if (pauseList != null) {
                    for (String packageName : pauseList) {
                        DownloadItem item = DownloadCenter.getInstance().findTaskByName(packageName);
                        if (item == null) {
                            FileLog.logError(TAG, "item=null! " + packageName);
                            continue;
                        }
                        BigFileDownloadManager.getInstance().removeTask(item.installTime);
                    }
                }
                break;
            case 3 :
                FileLog.logInfo(TAG, "REQ_CANCEL");
                // Cancel does the same as pause here; neither one sends a request to
                // BackgroundTaskScheduler.
                List<String> cancelList = (List<String>) msg.obj;
                if (cancelList != null) {
                    for (String packageName : cancelList) {
                        DownloadItem item = DownloadCenter.getInstance().findTaskByName(packageName);
                        if (item == null) {
                            FileLog.logError(TAG, "item=null! " + packageName);
                            continue;
                        }
                        BigFileDownloadManager.getInstance().removeTask(item.installTime);
                    }
                }
                break;
            default :
                break;
        }
    }

}
