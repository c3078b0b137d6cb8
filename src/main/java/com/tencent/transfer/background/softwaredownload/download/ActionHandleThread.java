/*
 * Runs download-center operations on one HandlerThread: each Message carries an OperateAction
 * whose operate value picks a branch and whose object1 to object3 fields carry that branch's
 * arguments. Every branch reads and changes queues, maps and the observer list held by the
 * DownloadCenter passed to the constructor, taking that center's matching lock object around each
 * access. The normal-add, pre-download, pause and cancel branches end by calling
 * operateDownloadTask so the center can decide whether to start more downloads. The high-priority
 * branch calls downloadTask and handleNotification instead. Messages delivered through this
 * thread's looper are handled one at a time, in the order they were posted.
 */
package com.tencent.transfer.background.softwaredownload.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.softwaredownload.download.object.OperateAction;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 操作线程<br>
 * 负责将后台线程的操作放到当前线程来进行处理
 */
class ActionHandleThread extends HandlerThread
        implements Handler.Callback {
    /**
     * Shared center whose queues, maps, lock objects and clients every branch works on; set once
     * in the constructor.
     */
    final DownloadCenter downloadCenter;

    /**
     * 构造方法
     * 
     * @param name 线程的名称
     */
    ActionHandleThread(final DownloadCenter downloadCenter, String name) {
        super(name);
        this.downloadCenter = downloadCenter;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj must be an OperateAction: any other non-null object makes this cast throw
        // ClassCastException, while a null obj skips the switch and the method just returns false.
        final OperateAction action = (OperateAction)msg.obj;
        if (action != null) {
            switch (action.operate) {
                case ADD_NORMAL_TASK: {
                    // object1 must be the List<DownloadItem> to add; the generic cast is
                    // unchecked, so a wrong element type only fails when the elements are used.
                    final List<DownloadItem> list = (List<DownloadItem>)action.object1;
                    // 1.数据预处理(例如：去掉已经存在的)
                    List<DownloadItem> listExCurrent = downloadCenter.preHandleBeforeDownload(list);
                    // When pre-handling leaves no new items, nothing is queued and no scheduling
                    // is triggered.
                    if (listExCurrent.size() > 0) {
                        // 2.如果是预下载转正常下载, 删除之前的记录
                        downloadCenter.removeItemFromPreDownload(listExCurrent);
                        // 3.处理状态信息
                        List<DownloadItem> listResult = downloadCenter.handleNormalDownloadStatus(listExCurrent);
                        // 4.处理下载方式
                        downloadCenter.handleAddDownloadFeature(listResult);
                        // 5.加入下载队列中
                        List<DownloadItem> listNeedRemove = new ArrayList<DownloadItem>();
                        // Items already in mDownloadQueue (matched by equals) are collected so
                        // they are not queued twice; e.g. incoming A, B, C with B already queued
                        // leaves only A and C to append.
                        synchronized (downloadCenter.mDownloadQueueLockObject) {
                            for (DownloadItem result : listExCurrent) {
                                if (downloadCenter.mDownloadQueue.contains(result)) {
                                    listNeedRemove.add(result);
                                }
                            }
                        }
                        // removeAll drops every element equal to a collected one, not just the
                        // first occurrence.
                        listExCurrent.removeAll(listNeedRemove);

                        // The remaining new items are appended under the same lock that guards
                        // mDownloadQueue everywhere in this class.
                        synchronized (downloadCenter.mDownloadQueueLockObject) {
                            downloadCenter.mDownloadQueue.addAll(listExCurrent);
                        }

                        // 6.根据当前下载任务数判断是否需要开始下载
                        downloadCenter.operateDownloadTask();
                    }
                    break;
                }
                // Pre-processing matches ADD_NORMAL_TASK, but the items skip mDownloadQueue and
                // are instead registered in mHightPriorityWaitingForConfirmMap by fileName and
                // passed straight to downloadTask.
                case ADD_HIGHT_TASK: {
                    final List<DownloadItem> list = (List<DownloadItem>)action.object1;
                    // 1.数据预处理(例如：去掉已经存在的)
                    List<DownloadItem> listExCurrent = downloadCenter.preHandleBeforeDownload(list);
                    if (listExCurrent.size() > 0) {
                        // 2.如果是预下载转正常下载, 删除之前的记录
                        downloadCenter.removeItemFromPreDownload(listExCurrent);
                        // 3.处理状态信息
                        List<DownloadItem> listResult = downloadCenter.handleNormalDownloadStatus(listExCurrent);
                        // 4.处理下载方式
                        downloadCenter.handleAddDownloadFeature(listResult);
                        // 5.如果当前等待确认的Map中有记录，说明该项目已经存在并且启动了下载计划，目前是在等待确认是否可以下载，不可以加入到下载队列
                        synchronized (downloadCenter.mHightPriorityWaitingForConfirmMapLockObject) {
                            // Example: incoming X and Y with Y already in the map leaves only X,
                            // so Y is neither registered again nor handed to downloadTask a second
                            // time.
                            if (downloadCenter.mHightPriorityWaitingForConfirmMap.size() > 0) {
                                Iterator<Map.Entry<String, DownloadItem>> iter = downloadCenter.mHightPriorityWaitingForConfirmMap
                                        .entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<String, DownloadItem> entry = (Map.Entry<String, DownloadItem>)iter.next();
                                    DownloadItem cusItem = entry.getValue();
                                    // contains and remove rely on DownloadItem.equals, and
                                    // List.remove(Object) takes out only the first equal element.
                                    if (cusItem != null && listExCurrent.contains(cusItem)) {
                                        listExCurrent.remove(cusItem);
                                    }
                                }
                            }
                        }
                        // 6.加入等待确认的Map中
                        for (DownloadItem downloadItem : listExCurrent) {
                            // The lock is taken once per item; a later put with the same fileName
                            // replaces the earlier entry, as the Map contract requires.
                            synchronized (downloadCenter.mHightPriorityWaitingForConfirmMapLockObject) {
                                downloadCenter.mHightPriorityWaitingForConfirmMap.put(downloadItem.fileName,
                                        downloadItem);
                            }
                        }
                        // 7.发通知
                        downloadCenter.downloadTask(listExCurrent);
                        // 8.通知界面可以执行下载任务了
                        downloadCenter.handleNotification();
                    }
                    break;
                }
                // Pre-download items skip removeItemFromPreDownload, status handling and feature
                // handling; each only gets its filePath set before being queued and saved.
                case ADD_PREDOWNLOAD_TASK: {
                    final List<DownloadItem> list = (List<DownloadItem>)action.object1;
                    // 1.数据预处理(例如：去掉已经存在的)
                    List<DownloadItem> listExCurrent = downloadCenter.preHandleBeforeDownload(list);
                    if (listExCurrent.size() > 0) {
                        for (DownloadItem itemTemp : listExCurrent) {
                            // Example: a SAVE_DIR of "/sdcard/dl" and a fileName of "a.apk" give
                            // "/sdcard/dl/a.apk", since File.separator is "/" on Android.
                            itemTemp.filePath = downloadCenter.SAVE_DIR + File.separator + itemTemp.fileName;
                        }
                        // 2.加入下载队列中
                        synchronized (downloadCenter.mPreDownloadQueueLockObject) {
                            // Items are queued first, then persisted through
                            // mDownloadInfoSaveClient, then scheduling runs, so the database add
                            // sees the same list that entered the queue.
                            downloadCenter.mPreDownloadQueue.addAll(listExCurrent);
                        }
                        // 3.同步到数据库
                        downloadCenter.mDownloadInfoSaveClient.requestAddDownloadInfo(listExCurrent);
                        // 4.根据当前下载任务数判断是否需要开始下载
                        downloadCenter.operateDownloadTask();
                    }
                    break;
                }
                case PAUSE: {
                    // object1 is the observer that must not be notified (may be null), object2 the
                    // file names to pause, and object3 the items whose stored records are updated.
                    final IDownloadCenterObserver skipObserver = (IDownloadCenterObserver)action.object1;
                    final List<String> fileNamelist = (List<String>)action.object2;
                    final List<DownloadItem> listPause = (List<DownloadItem>)action.object3;
                    // A null or empty name list ends the branch at once, so object3 is only read
                    // when at least one name is given.
                    if (fileNamelist != null && fileNamelist.size() > 0) {
                        // The download client is asked to pause before any observer is told.
                        downloadCenter.mDownloadClient.requestPauseDownload(fileNamelist);
                        for (String fileName : fileNamelist) {
                            synchronized (downloadCenter.mListenerListLockObject) {
                                for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                                    // Observers are compared by reference, so only the exact
                                    // instance passed as object1 is skipped, and null listeners
                                    // are ignored. Each name triggers its own call: 2 names and 3
                                    // observers with one skipped give 4 downloadPause calls.
                                    if (observer != null && (skipObserver == null || skipObserver != observer)) {
                                        observer.downloadPause(fileName);
                                    }
                                }
                            }
                        }
                        for (DownloadItem item : listPause) {
                            // Only obterel items get the hasPause flag, but the whole listPause is
                            // written to the database.
                            if (item.isObterel) {
                                // This inner check only avoids rewriting a flag that is already
                                // true; afterwards every isObterel item has hasPause set to true.
                                if (!item.hasPause) {
                                    item.hasPause = true;
                                }
                            }
                        }
                        // 更新数据库
                        downloadCenter.mDownloadInfoSaveClient.requestUpdateDownloadInfo(listPause);
                        // 根据当前下载任务数判断是否需要开始下载
                        downloadCenter.operateDownloadTask();
                    }
                    break;
                }
                case CANCEL: {
                    final IDownloadCenterObserver skipObserver = (IDownloadCenterObserver)action.object1;
                    // object2 holds the file names to cancel; memory, disk and database are
                    // cleared before observers are told.
                    final List<String> list = (List<String>)action.object2;
                    if (list != null && list.size() > 0) {
                        // 1.通知下载模块删除
                        downloadCenter.mDownloadClient.requestCancelDownload(list);
                        // 2.处理当前内存中的下载队列
                        List<DownloadItem> itemListNeedRemove = downloadCenter.removeFromNowQueue(list);
                        // 3.删除和所有的队列
                        synchronized (downloadCenter.mAllNormalDownloadItemsLockObject) {
                            // Only the items returned by removeFromNowQueue are removed here, and
                            // the same list is passed to the database delete below.
                            downloadCenter.mAllNormalDownloadItems.removeAll(itemListNeedRemove);
                        }
                        // 4.删除本地文件
                        for (String fileName : list) {
                            // The local file is located by name alone under SAVE_DIR, even when a
                            // name matched no in-memory item; a missing file is skipped and a
                            // failed delete is only logged.
                            File apkFilePath = new File(downloadCenter.SAVE_DIR + File.separator + fileName);
                            if (apkFilePath.exists()) {
                                boolean retDelete = apkFilePath.delete();
                                LogUtil.i(DownloadCenter.TAG, "retDelete = " + retDelete);
                            }
                        }
                        // 5.删除数据库
                        downloadCenter.mDownloadInfoSaveClient.requestDeleteDownloadInfo(itemListNeedRemove);
                        // 6.通知观察者
                        synchronized (downloadCenter.mListenerListLockObject) {
                            for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                                if (observer != null && (skipObserver == null || skipObserver != observer)) {
                                    // Each observer except the skipped one gets the whole name
                                    // list in a single downloadDelete call, unlike PAUSE, which
                                    // notifies once per name.
                                    observer.downloadDelete(list);
                                }
                            }
                        }
                        // 7.根据当前下载任务数判断是否需要开始下载
                        downloadCenter.operateDownloadTask();
                    }
                    break;
                }
                case INSTALL_SUCCESS: {
                    final String packageName = (String)action.object1;
                    // object1 is the installed package name; a null or empty name makes this
                    // branch do nothing.
                    if (!TextUtils.isEmpty(packageName)) {
                        DownloadItem itemResult = null;
                        // 1. 在队列中寻找，判断状态
                        synchronized (downloadCenter.mAllNormalDownloadItemsLockObject) {
                            for (DownloadItem item : downloadCenter.mAllNormalDownloadItems) {
                                // Package names match without regard to case, and only items in
                                // FINISH or INSTALLING state count; the first match ends the scan.
                                if (item.packageName != null
                                        && item.packageName.equalsIgnoreCase(packageName)
                                        && (item.state == DOWNLOAD_STATE.FINISH || item.state == DOWNLOAD_STATE.INSTALLING)) {
                                    itemResult = item;
                                    break;
                                }
                            }
                        }
                        // If no item matched, nothing is removed, no observer is told and no usage
                        // code is reported.
                        if (itemResult != null) {
                            // 2.删除内存记录
                            synchronized (downloadCenter.mAllNormalDownloadItemsLockObject) {
                                downloadCenter.mAllNormalDownloadItems.remove(itemResult);
                            }
                            // 3.通知观察者
                            synchronized (downloadCenter.mListenerListLockObject) {
                                for (IDownloadCenterObserver observer : downloadCenter.mListenerList) {
                                    if (observer != null) {
                                        // No observer is skipped here: every non-null listener is
                                        // told, and it receives the item's fileName rather than
                                        // the package name.
                                        observer.downloadInstallSuccess(itemResult.fileName);
                                    }
                                }
                            }
                            // 4.打点
                            switch (itemResult.sourceFrom) {
                                case SINGLE_CARD:
                                    // Positions 0, 1 and 2 each add one extra position-specific
                                    // code before the two shared ones; any other position adds
                                    // only the shared two.
                                    switch (itemResult.position) {
                                        case 0:
                                            SoftUseInfoUploadLogic.add(90122);
                                            SoftUseInfoUploadLogic
                                                    .add(90137);
                                            SoftUseInfoUploadLogic.add(90150);
                                            break;
                                        case 1:
                                            SoftUseInfoUploadLogic.add(90127);
                                            SoftUseInfoUploadLogic
                                                    .add(90137);
                                            SoftUseInfoUploadLogic.add(90150);
                                            break;
                                        case 2:
                                            SoftUseInfoUploadLogic.add(90132);
                                            SoftUseInfoUploadLogic
                                                    .add(90137);
                                            SoftUseInfoUploadLogic.add(90150);
                                            break;
                                        default:
                                            SoftUseInfoUploadLogic
                                                    .add(90137);
                                            SoftUseInfoUploadLogic.add(90150);
                                            break;
                                    }
                                    break;
                                case ONE_KEY_CARD:
                                    // 一键安装 单独
                                    SoftUseInfoUploadLogic.add(90142);
                                    SoftUseInfoUploadLogic.add(90150);
                                    break;
                                case BATCH_CARD:
                                    // 批量安装 单独
                                    SoftUseInfoUploadLogic.add(90147);
                                    SoftUseInfoUploadLogic.add(90150);
                                    break;
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
