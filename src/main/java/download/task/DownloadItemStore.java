/*
 * Bridges stored DownloadItem records and the download core. filterAndSplitTasks reads every
 * record through DownloadInfoDao and places each one in the caller's waiting, paused, finished,
 * task or pending collection, based on the record's position, its status and the current network.
 * Writes go the other way: add, update and delete each build new DownloadItem objects from the
 * given items and pass that list to the background service. The class keeps no state of its own;
 * the queues and their lock objects belong to the caller.
 */
package download.task;

import android.text.TextUtils;

import app.AppContext;
import app.download.callback.BatchDownloadHandler;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * 下载项的持久化：恢复到各队列，并交由后台服务保存
 */
public final class DownloadItemStore implements BatchDownloadHandler {

    /**
     * 从数据库恢复下载项到各队列。
     *
     * @return 已完成但文件已不存在的下载项；没有数据时返回null
     */
    @Override
    public List<DownloadItem> filterAndSplitTasks(String saveDir, Object waitingLock, Queue<DownloadItem> waitingQueue,
            Object pausedLock, Queue<DownloadItem> pausedQueue, Object finishedLock, List<DownloadItem> finishedList,
            Object taskLock, List<DownloadItem> taskList, Object pendingLock, Queue<DownloadItem> pendingQueue) {
        // Sorts stored items into the queues by position. Each queue is touched only under its own
        // lock, and an item already present is not added twice. Returns null when nothing is
        // stored; otherwise returns a list that may be empty.
        List<DownloadItem> storedItems = new DownloadInfoDao(AppContext.context).getAllItems();
        if (storedItems != null && storedItems.size() > 0) {
            List<DownloadItem> missingItems = new ArrayList<>();
            // The network type is read once, so every item in this pass is judged against the same
            // connection.
            NetworkType networkType = NetworkUtil.getNetworkType();
            for (DownloadItem item : storedItems) {
                // Positions 0, 2 and 3 share one path into taskList; position 1 goes to the
                // finished list or the pending queue; any other position is skipped entirely.
                switch (item.position) {
                    case 0:
                    case 2:
                    case 3:
                        // Position 2 is restored hidden and without auto-install, while 0 and 3
                        // are restored visible with auto-install, whatever the stored flags said.
                        if (item.position == 2) {
                            item.visible = false;
                            item.autoInstall = false;
                        } else {
                            item.autoInstall = true;
                            item.visible = true;
                        }
                        // Position 3 resumes only on Wi-Fi. RUNNING, WAITING, START and
                        // WIFI_WAITING items go to the waiting queue on Wi-Fi and are paused
                        // otherwise, and wifiOnly is not consulted.
                        if (item.position == 3) {
                            if (item.status == DownloadStatus.RUNNING
                                    || item.status == DownloadStatus.WAITING
                                    || item.status == DownloadStatus.START
                                    || item.status == DownloadStatus.WIFI_WAITING) {
                                // 只在WIFI下继续，否则暂停
                                if (networkType == NetworkType.WIFI) {
                                    synchronized (waitingLock) {
                                        if (!waitingQueue.contains(item)) {
                                            item.status = DownloadStatus.WAITING;
                                            waitingQueue.add(item);
                                        }
                                    }
                                } else {
                                    synchronized (pausedLock) {
                                        if (!pausedQueue.contains(item)) {
                                            item.status = DownloadStatus.PAUSE;
                                            pausedQueue.add(item);
                                        }
                                    }
                                }
                            }
                        } else if (item.status == DownloadStatus.RUNNING
                                || item.status == DownloadStatus.WAITING
                                || item.status == DownloadStatus.START) {
                            // For positions 0 and 2, an active item pauses when it is off Wi-Fi
                            // and either wifiOnly is set or there is no network; on mobile data
                            // without wifiOnly it waits. WIFI_WAITING is not in this list, so such
                            // an item falls through to the PAUSE step below.
                            if (networkType != NetworkType.WIFI
                                    && (item.wifiOnly || networkType == NetworkType.UNAVAILABLE)) {
                                synchronized (pausedLock) {
                                    if (!pausedQueue.contains(item)) {
                                        item.status = DownloadStatus.PAUSE;
                                        pausedQueue.add(item);
                                    }
                                }
                            } else {
                                synchronized (waitingLock) {
                                    if (!waitingQueue.contains(item)) {
                                        item.status = DownloadStatus.WAITING;
                                        waitingQueue.add(item);
                                    }
                                }
                            }
                        }
                        // 已完成但文件已被删除
                        if (item.status == DownloadStatus.FINISH
                                && !TextUtils.isEmpty(item.apkMd5) && !new File(saveDir + File.separator + item.apkMd5).exists()) {
                            // A finished item whose file is gone from saveDir is returned to the
                            // caller and kept out of taskList. An empty apkMd5 skips the file
                            // test, and the item stays.
                            missingItems.add(item);
                            continue;
                        }
                        // Any remaining status other than WAITING, FAIL or FINISH becomes PAUSE,
                        // so no item is restored as running or starting.
                        if (item.status != DownloadStatus.WAITING
                                && item.status != DownloadStatus.FAIL
                                && item.status != DownloadStatus.FINISH) {
                            item.status = DownloadStatus.PAUSE;
                        }
                        synchronized (taskLock) {
                            if (!taskList.contains(item)) {
                                // Progress is recomputed as a percentage from bytes; a fileSize of
                                // 0 keeps the stored progress and avoids dividing by zero.
                                // Example: 30,000,000 of 120,000,000 bytes gives 25. The product
                                // is a long, so large sizes don't overflow before the cast.
                                if (item.fileSize != 0L) {
                                    item.progress = (int) (item.downloadedSize * 100L / item.fileSize);
                                }
                                taskList.add(item);
                            }
                        }
                        break;
                    // Position 1 items are hidden and not auto-installed. A finished one goes to
                    // finishedList if its file exists, or to missingItems if not; one with an
                    // empty apkMd5, or one already listed, goes nowhere. Any other status goes to
                    // the pending queue unchanged.
                    case 1:
                        item.visible = false;
                        item.autoInstall = false;
                        if (item.status == DownloadStatus.FINISH) {
                            synchronized (finishedLock) {
                                if (!finishedList.contains(item) && !TextUtils.isEmpty(item.apkMd5)) {
                                    if (new File(saveDir + File.separator + item.apkMd5).exists()) {
                                        finishedList.add(item);
                                    } else {
                                        missingItems.add(item);
                                    }
                                }
                            }
                            break;
                        }
                        synchronized (pendingLock) {
                            if (!pendingQueue.contains(item)) {
                                pendingQueue.add(item);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return missingItems;
        }
        return null;
    }

    /**
     * Each item is wrapped in a new DownloadItem built from it, so the list handed over holds new
     * objects, not those of the caller's queues. Null or empty input sends nothing.
     */
    @Override
    public void addItems(List<DownloadItem> items) {
        if (items != null && items.size() > 0) {
            // 复制一份再交给后台服务
            List<DownloadItem> copies = new ArrayList<>(items.size());
            for (DownloadItem item : items) {
                copies.add(new DownloadItem(item));
            }
            BackgroundServiceClient.getInstance().requestAddDownloadInfo2(copies);
        }
    }

    @Override
    public void updateItems(List<DownloadItem> items) {
        // Uses the same copy rule as addItems.
        if (items != null && items.size() > 0) {
            List<DownloadItem> copies = new ArrayList<>(items.size());
            for (DownloadItem item : items) {
                copies.add(new DownloadItem(item));
            }
            // Null or empty input skips this update request.
            BackgroundServiceClient.getInstance().requestUpdateDownloadInfo2(copies);
        }
    }

    @Override
    public void deleteItems(List<DownloadItem> items) {
        // Uses the same copy rule as addItems.
        if (items != null && items.size() > 0) {
            List<DownloadItem> copies = new ArrayList<>(items.size());
            for (DownloadItem item : items) {
                copies.add(new DownloadItem(item));
            }
            // Null or empty input skips this delete request.
            BackgroundServiceClient.getInstance().requestDeleteDownloadInfo2(copies);
        }
    }
}
