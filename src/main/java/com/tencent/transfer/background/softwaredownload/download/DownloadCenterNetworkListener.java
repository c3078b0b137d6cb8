/*
 * Reacts to network-change messages by moving download items between the DownloadCenter's queues
 * and maps. notice reads a NetworkChangeObject from the message and takes one of three paths. With
 * Wi-Fi connected, every paused item is resumed. With only mobile data, paused items not limited
 * to Wi-Fi are resumed and active Wi-Fi-only work is paused. With neither, all waiting or running
 * work is paused. Each collection is guarded by its own lock object on DownloadCenter. Items are
 * first gathered into local lists, and observers and the download and save clients are called
 * afterwards. Every path ends by calling operateDownloadTask.
 */
package com.tencent.transfer.background.softwaredownload.download;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;

import com.tencent.transfer.background.networkchange.NetworkChangeObject;
import com.tencent.transfer.background.softwaredownload.download.exception.NoSDCardException;
import com.tencent.transfer.background.softwaredownload.download.exception.StorageNotEnoughException;
import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transferqqpim.sdk.softuseinfoupload.controllers.ObteRelUsageController;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.IMessageObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 根据网络状态变化暂停或恢复下载任务
 */
class DownloadCenterNetworkListener implements IMessageObserver {

    /**
     * Owns all the shared queues, maps and lock objects that this listener reads and changes; it
     * is fixed at construction.
     */
    final DownloadCenter downloadCenter;

    DownloadCenterNetworkListener(DownloadCenter downloadCenter) {
        super();
        this.downloadCenter = downloadCenter;
    }

    /**
     * Puts high-priority items back into the high-speed paused queue as PAUSE after
     * addHightPriorityTask throws, and skips any item already there, so no item is queued twice.
     * The Wi-Fi branch calls this while it already holds mHighPauseDownloadQueueLockObject; Java
     * monitors are reentrant, so the nested synchronized block does not block.
     */
    private void restoreHighPaused(List<DownloadItem> items) {
        synchronized (downloadCenter.mHighPauseDownloadQueueLockObject) {
            for (DownloadItem item : items) {
                item.state = DOWNLOAD_STATE.PAUSE;
                if (!downloadCenter.mHighPauseDownloadQueue.contains(item)) {
                    downloadCenter.mHighPauseDownloadQueue.add(item);
                }
            }
        }
    }

    @Override
    public void notice(Message msg) {
        Bundle bundle = msg.getData();
        // A message with no Bundle, or with no NETWORKINFO parcel, returns at once and leaves
        // every queue and map untouched.
        if (bundle == null || null == bundle.getParcelable("NETWORKINFO")) {
            return;
        }
        // Both flags start false, so any network state other than CONNECTED, including a null
        // state, counts as that network being absent.
        boolean isWifi = false;
        boolean isMobile = false;
        NetworkChangeObject nco = (NetworkChangeObject) bundle.getParcelable("NETWORKINFO");
        if (nco != null) {
            if (nco.mWifiState != null && nco.mWifiState == NetworkInfo.State.CONNECTED) {
                isWifi = true;
            }
            if (nco.mMobileState != null && nco.mMobileState == NetworkInfo.State.CONNECTED) {
                isMobile = true;
            }
        }
        LogUtil.e(DownloadCenter.TAG, "wifiActive:" + isWifi + " mobileActive:" + isMobile);

        // Wi-Fi is checked first, so when both networks report CONNECTED the Wi-Fi path runs and
        // Wi-Fi-only items resume as well. For example, wifi=true and mobile=true resume a paused
        // Wi-Fi-only item that the mobile path would keep paused.
        if (isWifi) {
            List<DownloadItem> queueList = new ArrayList<DownloadItem>();
            // The paused queue is emptied with poll under its own lock, and that lock is released
            // before mDownloadQueue's lock is taken, so the two locks are never held together.
            synchronized (downloadCenter.mPauseDownloadQueueLockObject) {
                if (downloadCenter.mPauseDownloadQueue.size() > 0) {
                    DownloadItem item = null;
                    while ((item = downloadCenter.mPauseDownloadQueue.poll()) != null) {
                        queueList.add(item);
                    }
                }
            }
            // temp records only the items that actually enter mDownloadQueue, so downloadBegin
            // below is sent exactly for those.
            List<DownloadItem> temp = new ArrayList<DownloadItem>();
            if (queueList.size() > 0) {
                for (DownloadItem item : queueList) {
                    synchronized (downloadCenter.mDownloadQueueLockObject) {
                        // An item already in mDownloadQueue is still taken out of the paused
                        // queue, but its state is left as it was and no downloadBegin is sent for
                        // it, so the queue never holds it twice.
                        if (!downloadCenter.mDownloadQueue.contains(item)) {
                            item.state = DOWNLOAD_STATE.WAITING;
                            temp.add(item); // 放到正常下载队列的那些下载项
                            downloadCenter.mDownloadQueue.add(item);
                        }
                    }
                }
            }
            // Each non-null observer gets one downloadBegin per moved item; the listener lock is
            // held for the whole loop so the listener list cannot change midway.
            synchronized (downloadCenter.mListenerListLockObject) {
                int obterel = 0;
                for (DownloadItem item : temp) {
                    if (item.isObterel) {
                        /**
                         * 增加开始统计
                         */
                        obterel++;
                    }
                    for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                        if (observer != null) {
                            observer.downloadBegin(item.fileName);
                        }
                    }
                }
            }
            temp.clear();
            queueList.clear();

            List<DownloadItem> queueList_high = new ArrayList<DownloadItem>();
            // High-speed paused items are drained and set to WAITING, and addHightPriorityTask is
            // called, all before this lock is released. On failure, restoreHighPaused re-enters
            // the same lock to put the items back.
            synchronized (downloadCenter.mHighPauseDownloadQueueLockObject) {
                if (downloadCenter.mHighPauseDownloadQueue.size() > 0) {
                    DownloadItem item = null;
                    while ((item = downloadCenter.mHighPauseDownloadQueue.poll()) != null) {
                        item.state = DOWNLOAD_STATE.WAITING;
                        queueList_high.add(item);
                    }
                    int obterel = 0;
                    for (DownloadItem highItem : queueList_high) {
                        if (highItem.isObterel) {
                            /**
                             * 增加开始统计
                             */
                            obterel++;
                        }
                    }
                    // On a storage exception the list is cleared, so no downloadBegin is sent for
                    // these items. They are put back into the paused queue as PAUSE first.
                    try {
                        downloadCenter.addHightPriorityTask(queueList_high);
                    } catch (NoSDCardException e) {
                        e.printStackTrace();
                        restoreHighPaused(queueList_high);
                        queueList_high.clear();
                    } catch (StorageNotEnoughException e) {
                        e.printStackTrace();
                        restoreHighPaused(queueList_high);
                        queueList_high.clear();
                    }
                }
            }
            /**
             * 启动高速下载
             */
            synchronized (downloadCenter.mListenerListLockObject) {
                int obterel = 0;
                for (DownloadItem item : queueList_high) {
                    if (item.isObterel) {
                        /**
                         * 增加开始统计
                         */
                        obterel++;
                    }
                    for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                        if (observer != null) {
                            observer.downloadBegin(item.fileName);
                        }
                    }
                }
            }
            // Scheduling runs only after both the normal and the high-speed queues have been
            // refilled and observers notified; uploadImmediately follows on both connected paths
            // but not on the no-network path.
            downloadCenter.operateDownloadTask();
            ObteRelUsageController.uploadImmediately();
        } else if (isMobile) {
            /**
             * 暂停仅wifi下载的任务
             */
            List<DownloadItem> item = new ArrayList<DownloadItem>();
            // temp gathers every item resumed on mobile data, both normal and high-speed, for the
            // downloadBegin calls at the end of this branch. The list named item is scratch space
            // reused by each stage below and cleared between stages, so one stage's items never
            // reach the next stage's queue.
            List<DownloadItem> temp = new ArrayList<DownloadItem>();
            synchronized (downloadCenter.mPauseDownloadQueueLockObject) {
                for (DownloadItem downloadItem : downloadCenter.mPauseDownloadQueue) { // mPauseDownloadQueue中的任务重新放入正常下载任务中。
                    // Only items not flagged Wi-Fi-only are picked. For example, paused items A
                    // (Wi-Fi-only) and B (not) leave A paused and put B into mDownloadQueue as
                    // WAITING.
                    if (downloadItem.isOnlyWifiDownload == false) {
                        item.add(downloadItem);
                    }
                }
            }
            if (item.size() > 0) {
                for (DownloadItem downloadItem : item) {
                    synchronized (downloadCenter.mDownloadQueueLockObject) {
                        if (!downloadCenter.mDownloadQueue.contains(downloadItem)) {
                            downloadItem.state = DOWNLOAD_STATE.WAITING;
                            downloadCenter.mDownloadQueue.add(downloadItem);
                            temp.add(downloadItem);
                        }
                    }
                }
            }
            item.clear();

            List<DownloadItem> queueList_high = new ArrayList<DownloadItem>();
            int obterel = 0;
            synchronized (downloadCenter.mHighPauseDownloadQueueLockObject) {
                // The same Wi-Fi-only filter is applied to the high-speed paused queue. Matching
                // items are set to WAITING before the hand-over and are also added to temp, so
                // they are announced together with the normal items.
                for (DownloadItem item_high : downloadCenter.mHighPauseDownloadQueue) {
                    if (item_high.isOnlyWifiDownload == false) {
                        item_high.state = DOWNLOAD_STATE.WAITING;
                        queueList_high.add(item_high);
                        temp.add(item_high);
                        if (item_high.isObterel) {
                            obterel++;
                        }
                    }
                }
            }
            // On a storage exception these items go back to PAUSE and leave temp, so no
            // downloadBegin is reported for them.
            if (queueList_high.size() > 0) {
                try {
                    downloadCenter.addHightPriorityTask(queueList_high);
                } catch (NoSDCardException e) {
                    e.printStackTrace();
                    restoreHighPaused(queueList_high);
                    temp.removeAll(queueList_high);
                } catch (StorageNotEnoughException e) {
                    e.printStackTrace();
                    restoreHighPaused(queueList_high);
                    temp.removeAll(queueList_high);
                }
            }
            List<String> pauseList = new ArrayList<String>();
            List<DownloadItem> downloadInfoSaveList = new ArrayList<DownloadItem>();
            List<DownloadItem> temp_all = new ArrayList<DownloadItem>();
            // Active normal items (WAITING, START or RUNNING) that are limited to Wi-Fi switch to
            // PAUSE. Each is recorded three ways: by file name for the pause request, as an item
            // for the saved download info, and in temp_all for the downloadPause notices.
            synchronized (downloadCenter.mAllNormalDownloadItemsLockObject) {
                for (DownloadItem downloadItem : downloadCenter.mAllNormalDownloadItems) {
                    if ((downloadItem.state == DOWNLOAD_STATE.WAITING || downloadItem.state == DOWNLOAD_STATE.START || downloadItem.state == DOWNLOAD_STATE.RUNNING) && downloadItem.isOnlyWifiDownload == true) { // 需要暂停的移除
                        downloadItem.state = DOWNLOAD_STATE.PAUSE;
                        item.add(downloadItem);
                        downloadInfoSaveList.add(downloadItem);
                        pauseList.add(downloadItem.fileName);
                        temp_all.add(downloadItem);
                    }
                }
            }
            if (item.size() > 0) { // 移动网络下，暂停仅wifi下载的任务
                // Each paused item is added to mPauseDownloadQueue if absent, then removed from
                // the waiting-for-confirm map by file name and from mDownloadQueue. Only one lock
                // is held at a time, so none of these locks are nested.
                for (DownloadItem downloadItem : item) {
                    synchronized (downloadCenter.mPauseDownloadQueueLockObject) {
                        if (!downloadCenter.mPauseDownloadQueue.contains(downloadItem)) {
                            downloadCenter.mPauseDownloadQueue.add(downloadItem);
                        }
                    }
                    synchronized (downloadCenter.mWaitingForConfirmMapLockObject) {
                        downloadCenter.mWaitingForConfirmMap.remove(downloadItem.fileName);
                    }
                    synchronized (downloadCenter.mDownloadQueueLockObject) {
                        downloadCenter.mDownloadQueue.remove(downloadItem);
                    }
                }
            }
            item.clear();

            /**
             * 暂停预下载
             */
            synchronized (downloadCenter.mPreDownloadWatingForConfirmMapLockObject) {  // 预下载待确认队列中的任务需要先暂停，再放进等待预下载队列。
                // Every pre-download waiting for confirmation is paused whatever its Wi-Fi-only
                // flag. Its map key goes into pauseList and the item into the saved info, but not
                // into temp_all, so observers get no downloadPause for these items.
                if (downloadCenter.mPreDownloadWatingForConfirmMap.size() > 0) {
                    // 预下载队列
                    Iterator<Entry<String, DownloadItem>> itr = downloadCenter.mPreDownloadWatingForConfirmMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Entry<String, DownloadItem> entry = (Entry<String, DownloadItem>) itr.next();
                        pauseList.add(entry.getKey());
                        item.add(entry.getValue());
                        DownloadItem downloadItem = entry.getValue();
                        downloadItem.state = DOWNLOAD_STATE.PAUSE;
                        downloadInfoSaveList.add(downloadItem);
                    }
                }
                downloadCenter.mPreDownloadWatingForConfirmMap.clear();
            }
            // Paused pre-downloads move to mPreDownloadQueue; the contains check keeps each item
            // there only once.
            if (item.size() > 0) {
                for (DownloadItem downloadItem : item) {
                    synchronized (downloadCenter.mPreDownloadQueueLockObject) {
                        if (!downloadCenter.mPreDownloadQueue.contains(downloadItem)) { // 加入预下载等待队列
                            downloadCenter.mPreDownloadQueue.add(downloadItem);
                        }
                    }
                }
            }
            item.clear();

            /**
             * 如果是高速下载已经完成 ，则需要由于网络切换。 高速下载等待确认，如果是仅wifi的高速下载。则需要 在这里暂停。
             */
            synchronized (downloadCenter.mHightPriorityWaitingForConfirmMapLockObject) {
                // High-priority items waiting for confirmation are paused only when flagged
                // Wi-Fi-only. They are then added to mHighPauseDownloadQueue, which the Wi-Fi path
                // drains and hands back to addHightPriorityTask.
                if (downloadCenter.mHightPriorityWaitingForConfirmMap.size() > 0) {
                    Iterator<Entry<Integer, DownloadItem>> iter = downloadCenter.mHightPriorityWaitingForConfirmMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, DownloadItem> entry = iter.next();
                        DownloadItem downloadItem = entry.getValue();
                        if (downloadItem != null && downloadItem.isOnlyWifiDownload == true) {
                            downloadItem.state = DOWNLOAD_STATE.PAUSE;
                            item.add(downloadItem);
                            downloadInfoSaveList.add(downloadItem);
                            pauseList.add(downloadItem.fileName);
                            temp_all.add(downloadItem);
                            downloadCenter.mHightPriorityWaitingForConfirmMap.remove(downloadItem.fileName);
                        }
                    }
                }
            }
            if (item.size() > 0) {
                for (DownloadItem downloadItem : item) { // 将暂停的仅wifi高速下载项添加到mHighPauseDownloadQueue队列中
                    synchronized (downloadCenter.mHighPauseDownloadQueueLockObject) {
                        if (!downloadCenter.mHighPauseDownloadQueue.contains(downloadItem)) {
                            downloadCenter.mHighPauseDownloadQueue.add(downloadItem);
                        }
                    }
                }
            }
            int obterel_begin = 0;
            int obterel_pause = 0;
            // hasPause is set once per item, so obterel_begin counts only obterel items paused for
            // the first time. Example: three obterel items, one paused before, give obterel_pause
            // 3 and obterel_begin 2.
            for (DownloadItem downloadItem : temp_all) {
                LogUtil.e(DownloadCenter.TAG, "pause:" + downloadItem.fileName);
                if (downloadItem.isObterel) {
                    obterel_pause++;
                    if (downloadItem.hasPause == false) {
                        downloadItem.hasPause = true;
                        obterel_begin++;
                    }
                }
                // The listener lock is taken once per item, so observers receive downloadPause for
                // the entries of temp_all in list order, before the pause request goes out.
                synchronized (downloadCenter.mListenerListLockObject) {
                    for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                        if (observer != null) {
                            observer.downloadPause(downloadItem.fileName);
                        }
                    }
                }
            }

            // The pause request and the info save are each sent once for the whole batch. Both
            // calls are made even when the lists are empty because nothing matched.
            downloadCenter.mDownloadClient.requestPauseDownload(pauseList);
            downloadCenter.mDownloadInfoSaveClient.requestUpdateDownloadInfo(downloadInfoSaveList);

            int obterel_start = 0;
            // downloadBegin for items resumed on mobile data is sent only after the pause notices
            // and requests, so observers see the pauses first.
            for (DownloadItem downloadItem : temp) {
                if (downloadItem.isObterel) {
                    /**
                     * 增加开始统计
                     */
                    obterel_start++;
                }
                synchronized (downloadCenter.mListenerListLockObject) {
                    for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                        if (observer != null) {
                            observer.downloadBegin(downloadItem.fileName);
                        }
                    }
                }
            }
            // Scheduling runs once, after this branch has applied both its pauses and its resumes.
            downloadCenter.operateDownloadTask();
            ObteRelUsageController.uploadImmediately();
        } else {
            // With no network connected, every waiting, starting or running normal item is paused
            // whatever its Wi-Fi-only flag, and nothing is resumed.
            List<String> pauseList = new ArrayList<String>();
            List<DownloadItem> downloadInfoSaveList = new ArrayList<DownloadItem>();
            List<DownloadItem> temp_all = new ArrayList<DownloadItem>();
            List<DownloadItem> item_pause = new ArrayList<DownloadItem>();
            // item_pause is scratch space reused by the three stages below and cleared after each
            // one, so items from one stage are never put into another stage's queue.
            synchronized (downloadCenter.mAllNormalDownloadItemsLockObject) {
                for (DownloadItem item : downloadCenter.mAllNormalDownloadItems) { // 无网络时暂停所有等待或进行中的任务
                    if (item.state == DOWNLOAD_STATE.WAITING || item.state == DOWNLOAD_STATE.START || item.state == DOWNLOAD_STATE.RUNNING) {
                        item.state = DOWNLOAD_STATE.PAUSE;
                        downloadInfoSaveList.add(item);
                        item_pause.add(item);
                        pauseList.add(item.fileName);
                        temp_all.add(item);
                    }
                }
            }
            if (item_pause.size() > 0) {
                for (DownloadItem downloadItem : item_pause) {
                    synchronized (downloadCenter.mPauseDownloadQueueLockObject) {
                        if (!downloadCenter.mPauseDownloadQueue.contains(downloadItem)) {
                            downloadCenter.mPauseDownloadQueue.add(downloadItem);
                        }
                    }
                }
            }
            item_pause.clear();
            // 清空待确认和正常下载队列
            synchronized (downloadCenter.mWaitingForConfirmMapLockObject) {
                // Both collections are cleared outright rather than item by item as on the mobile
                // path, so entries whose items were not in an active state are dropped too.
                downloadCenter.mWaitingForConfirmMap.clear();
            }
            synchronized (downloadCenter.mDownloadQueueLockObject) {
                downloadCenter.mDownloadQueue.clear();
            }
            synchronized (downloadCenter.mPreDownloadWatingForConfirmMapLockObject) {  // 预下载待确认队列中的任务需要先暂停，再放进等待预下载队列。
                if (downloadCenter.mPreDownloadWatingForConfirmMap.size() > 0) {
                    // 预下载队列
                    Iterator<Entry<String, DownloadItem>> itr = downloadCenter.mPreDownloadWatingForConfirmMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Entry<String, DownloadItem> entry = (Entry<String, DownloadItem>) itr.next();
                        pauseList.add(entry.getKey());
                        item_pause.add(entry.getValue());
                        DownloadItem downloadItem = entry.getValue();
                        downloadItem.state = DOWNLOAD_STATE.PAUSE;
                        downloadInfoSaveList.add(downloadItem);
                    }
                }
                downloadCenter.mPreDownloadWatingForConfirmMap.clear();
            }

            if (item_pause.size() > 0) {
                for (DownloadItem downloadItem : item_pause) {
                    synchronized (downloadCenter.mPreDownloadQueueLockObject) {
                        if (!downloadCenter.mPreDownloadQueue.contains(downloadItem)) {
                            downloadCenter.mPreDownloadQueue.add(downloadItem);
                        }
                    }
                }
            }
            item_pause.clear();
            /**
             * 高速下载等待确认中的任务在这里暂停。
             */
            synchronized (downloadCenter.mHightPriorityWaitingForConfirmMapLockObject) {
                // All high-priority items waiting for confirmation are paused here, not only
                // Wi-Fi-only ones, and null values are skipped. The map is cleared after the loop
                // rather than by removing entries during it.
                if (downloadCenter.mHightPriorityWaitingForConfirmMap.size() > 0) {
                    Iterator<Entry<Integer, DownloadItem>> iter = downloadCenter.mHightPriorityWaitingForConfirmMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, DownloadItem> entry = iter.next();
                        DownloadItem downloadItem = entry.getValue();
                        if (downloadItem != null) {
                            downloadItem.state = DOWNLOAD_STATE.PAUSE;
                            downloadInfoSaveList.add(downloadItem);
                            pauseList.add(downloadItem.fileName);
                            temp_all.add(downloadItem);
                            item_pause.add(downloadItem);
                        }
                    }
                    downloadCenter.mHightPriorityWaitingForConfirmMap.clear();
                }
            }
            if (item_pause.size() > 0) {
                for (DownloadItem downloadItem : item_pause) { // 将暂停的高速下载项添加到mHighPauseDownloadQueue队列中
                    synchronized (downloadCenter.mHighPauseDownloadQueueLockObject) {
                        if (!downloadCenter.mHighPauseDownloadQueue.contains(downloadItem)) {
                            downloadCenter.mHighPauseDownloadQueue.add(downloadItem);
                        }
                    }
                }
            }
            item_pause.clear();
            int obterel_pause = 0;
            int obterel_begin = 0;
            // hasPause is set for each obterel item, exactly as on the mobile path, and each
            // observer receives one downloadPause per paused item.
            for (DownloadItem downloadItem : temp_all) {
                LogUtil.e(DownloadCenter.TAG, "pause:" + downloadItem.fileName);
                if (downloadItem.isObterel) {
                    obterel_pause++;
                    if (downloadItem.hasPause == false) {
                        downloadItem.hasPause = true;
                        obterel_begin++;
                    }
                }
                synchronized (downloadCenter.mListenerListLockObject) {
                    for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                        if (observer != null) {
                            observer.downloadPause(downloadItem.fileName);
                        }
                    }
                }
            }
            // No downloadBegin or uploadImmediately call follows on this path, since it resumes
            // nothing.
            downloadCenter.mDownloadClient.requestPauseDownload(pauseList);

            downloadCenter.mDownloadInfoSaveClient.requestUpdateDownloadInfo(downloadInfoSaveList);

            downloadCenter.operateDownloadTask();
        }
    }
}
