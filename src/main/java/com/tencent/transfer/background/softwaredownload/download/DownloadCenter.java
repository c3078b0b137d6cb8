/*
 * Coordinates app package downloads: it keeps every task in one of several collections and moves
 * it between them as requests arrive and as downloads begin, progress, succeed or fail. At
 * construction it fetches three background clients, restores saved items from the download-info
 * DAO and starts a handler thread. The public add, pause, cancel and install-success calls post
 * OperateAction messages to that thread. Tasks handed to DownloadClient sit in file-name-keyed
 * "waiting for confirm" maps. Their size is capped by mMaxDownloadTask. The handleDownload*
 * methods update each item's state, persist it through the info-save client, notify the registered
 * observers and call operateDownloadTask to fill freed slots. Pre-downloads start only when no
 * normal task is in flight and Wi-Fi is connected. Each collection is guarded by its own lock
 * object.
 */
package com.tencent.transfer.background.softwaredownload.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import bratetec.AppContextHolder;
import com.tencent.transfer.apps.net.util.BelnoNorHttpUtil;
import com.tencent.transfer.background.downloadinfosave.SelnoNoInfoSaveClient;
import com.tencent.transfer.background.networkchange.NetworkChangeClient;
import com.tencent.transfer.background.softwaredownload.DownloadClient;
import com.tencent.transfer.background.softwaredownload.download.exception.NoSDCardException;
import com.tencent.transfer.background.softwaredownload.download.exception.StorageNotEnoughException;
import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.softwaredownload.download.object.OperateAction;
import com.tencent.transfer.background.softwaredownload.download.object.OperateEnum;
import com.tencent.transfer.background.softwaredownload.notification.ObterelNotificationAndInstallController;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transferqqpim.sdk.softuseinfoupload.controllers.ObteRelUsageController;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelDownloadInfoDao;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.lib.util.StorageSpaceInfo;
import com.tencent.wscl.lib.util.StorageSpaceUtil;
import com.tencent.wscl.lib.util.StorageUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.BackgroundServiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadCenter {

    /**
     * Log tag passed to LogUtil in this class.
     */
    static final String TAG = DownloadCenter.class.getSimpleName();

    /**
     * Set once by initFileDir, which the constructor runs before initData, because initData checks
     * saved files under this directory; every item's filePath is built as SAVE_DIR plus separator
     * plus fileName.
     */
    String SAVE_DIR = null; // apk保存路径

    // -----------------加载队列
    final Object mDownloadQueueLockObject = new Object();
    /**
     * Normal items waiting for a free download slot, in FIFO order; operateDownloadTask polls from
     * the head and moves each polled item into mWaitingForConfirmMap.
     */
    Queue mDownloadQueue = new LinkedBlockingQueue<DownloadItem>();

    // -----------------暂停任务的队列
    final Object mPauseDownloadQueueLockObject = new Object();
    /**
     * Normal items that stopped without counting as failed. handleDownloadFail adds an item here
     * when it was in mWaitingForConfirmMap, and handleNormalDownloadStatus takes it out again when
     * the same item is re-added.
     */
    Queue mPauseDownloadQueue = new LinkedBlockingQueue<DownloadItem>();

    // 高优先级暂停下载队列
    final Object mHighPauseDownloadQueueLockObject = new Object();
    /**
     * Counterpart of mPauseDownloadQueue for items that were in mHightPriorityWaitingForConfirmMap
     * when their download stopped.
     */
    Queue mHighPauseDownloadQueue = new LinkedBlockingQueue<DownloadItem>();

    /**
     * Upper bound on entries in mWaitingForConfirmMap that operateDownloadTask fills up to.
     * operatePreDownloadTask applies the same bound to the pre-download map. With the default of 2
     * and one task in flight, a refill polls at most one more item.
     */
    private int mMaxDownloadTask = 2; // 同时下载的任务数

    // -----------------已提交下载、等待确认的任务
    final Object mWaitingForConfirmMapLockObject = new Object();
    /**
     * Normal tasks already sent to DownloadClient whose outcome has not arrived, keyed by the
     * exact fileName. Its size is the count of occupied slots. An entry is removed on success,
     * failure or pause, and that is what frees the slot for operateDownloadTask.
     */
    ConcurrentHashMap mWaitingForConfirmMap = new ConcurrentHashMap<String, DownloadItem>();

    // 高优先级已提交下载、等待确认的任务
    final Object mHightPriorityWaitingForConfirmMapLockObject = new Object();
    /**
     * High-priority in-flight tasks. They are searched together with the normal map for lookups,
     * pause bookkeeping and the idle check in operateDownloadTask, but operateDownloadTask does
     * not count them against mMaxDownloadTask.
     */
    ConcurrentHashMap mHightPriorityWaitingForConfirmMap = new ConcurrentHashMap<String, DownloadItem>();

    final Object mListenerListLockObject = new Object();
    /**
     * Observers receiving every notification; all iteration happens while holding
     * mListenerListLockObject, and registerObserver keeps entries unique.
     */
    List mListenerList = Collections.synchronizedList(new ArrayList<IDownloadCenterObserver>());

    // ----------------提前下载相关变量
    private final Object mPreDownloadHaveDownloadItemsObject = new Object();
    /**
     * Pre-download items (downloadType 1) that finished and whose file existed when checked;
     * filled by initData and handleDownloadSuccess.
     */
    private List<DownloadItem> mPreDownloadHaveDownloadItems = Collections.synchronizedList(new ArrayList<DownloadItem>());
    final Object mPreDownloadQueueLockObject = new Object();
    /**
     * Pre-download items not yet started, including ones restored as PAUSE at startup and ones
     * sent back here by handleDownloadFail or removeItemFromPreDownload.
     */
    Queue mPreDownloadQueue = new LinkedBlockingQueue<DownloadItem>();
    final Object mPreDownloadWatingForConfirmMapLockObject = new Object();
    /**
     * Pre-download tasks in flight, keyed by fileName. removeItemFromPreDownload clears it
     * completely after requesting a pause for every entry.
     */
    ConcurrentHashMap mPreDownloadWatingForConfirmMap = new ConcurrentHashMap<String, DownloadItem>();

    /**
     * Last aggregate notification sent (starts as INIT), so downloadStart and downloadAllPause
     * fire once per transition rather than on every refill; read and written only inside
     * operateDownloadTask's synchronized(this) block.
     */
    private NOTIFY_STATUE mNotifyStatue = NOTIFY_STATUE.INIT;

    final Object mAllNormalDownloadItemsLockObject = new Object();
    /**
     * Every normal item (downloadType 0 or 2) in any state, finished ones included; new items are
     * inserted at index 0, so newest come first. contains, indexOf and remove here rely on
     * DownloadItem's equals.
     */
    List<DownloadItem> mAllNormalDownloadItems = Collections.synchronizedList(new ArrayList<DownloadItem>());

    /**
     * Must be true, together with a connected Wi-Fi network, before operateDownloadTask starts any
     * pre-download.
     */
    private boolean mCanDownloadPreDownload = true;

    SelnoNoInfoSaveClient mDownloadInfoSaveClient;

    /**
     * volatile so the double-checked lock in getInstance never hands out a reference to a partly
     * built instance.
     */
    private static volatile DownloadCenter mInstance = null;

    /**
     * Created by initHandleThread as the constructor's last step; every posting method (pauseTask,
     * cancelTask, addDownloadTask, installSuccess) depends on it.
     */
    private Handler mHandler = null;

    DownloadClient mDownloadClient;

    private NetworkChangeClient mNetworkChangeClient;

    /**
     * Passed to the network-change client in the constructor.
     */
    private final BackgroundServiceListener mNetworkStateChangeListener = new NetworkStateChangeListener(this);
    /**
     * Passed to the download client in the constructor.
     */
    private final BackgroundServiceListener mDownloadBackgroudListener = new DownloadBackgroundListener(this);

    /**
     * Order matters: the clients and their listeners come first, initFileDir must precede initData
     * because initData tests files under SAVE_DIR, and the handler thread starts last.
     */
    private DownloadCenter() {
        WsBackground wsServiceBackground = (WsBackground) WsServiceContext.getService("WsBackground");
        mDownloadClient = (DownloadClient) wsServiceBackground.getClient(8199);
        mNetworkChangeClient = (NetworkChangeClient) wsServiceBackground.getClient(8200);
        mDownloadInfoSaveClient = (SelnoNoInfoSaveClient) wsServiceBackground.getClient(8201);
        mDownloadClient.setListener(mDownloadBackgroudListener);
        mNetworkChangeClient.setListener(mNetworkStateChangeListener);
        initFileDir();
        initData();
        initHandleThread();
    }

    /**
     * Double-checked locking: the unsynchronized null check avoids locking once the instance
     * exists, and the second check inside the class lock stops two threads that both saw null from
     * each building one.
     */
    public static DownloadCenter getInstance() {
        if (mInstance == null) {
            synchronized (DownloadCenter.class) {
                if (mInstance == null) {
                    mInstance = new DownloadCenter();
                }
            }
        }

        return mInstance;
    }

    /**
     * Runs a dedicated looper thread; because actionHandleThread is also passed as the Handler's
     * callback, every posted OperateAction is handled on that thread in posting order.
     */
    private void initHandleThread() {
        ActionHandleThread actionHandleThread = new ActionHandleThread(this, "DownloadCenter");
        actionHandleThread.start();
        mHandler = new Handler(actionHandleThread.getLooper(), actionHandleThread);
    }

    /**
     * 从数据库中恢复数据，构造普通下载、和提前下载相关的数据
     */
    private void initData() {
        // Rebuilds the in-memory collections from every saved record.
        ObteRelDownloadInfoDao obteRelDownloadInfoDao = new ObteRelDownloadInfoDao(AppContextHolder.context);
        List allDownloadItem = obteRelDownloadInfoDao.getAllLog();
        if (allDownloadItem != null && allDownloadItem.size() > 0) {
            List deleItemList = new ArrayList();
            DownloadItem item = null;

            for (Iterator<DownloadItem> it = allDownloadItem.iterator(); it.hasNext();) {
                item = it.next();

                // Anything not finished or failed was downloading or queued when the process
                // ended, so it is restored as PAUSE and must be resumed explicitly.
                if (item.state == DOWNLOAD_STATE.FAIL || item.state == DOWNLOAD_STATE.FINISH) {
                    // 已完成或者已失败，不需要改变状态
                } else {
                    // 不等，表示下载或者等待下载，这时都设置为暂停
                    item.state = DOWNLOAD_STATE.PAUSE;
                }

                // Types 0 and 2 go to the normal list, and only type 0 is a obterel item that
                // shows notifications. Type 1 is a pre-download. Any other type is not placed in
                // any collection.
                switch (item.downloadType) {
                    // Types 0 and 2 share the same path; only the isObterel and
                    // canShowNotification flags differ.
                    case 0:
                    case 2: {
                        if (item.downloadType == 2) {
                            item.isObterel = false;
                            item.canShowNotification = false;
                        } else {
                            item.isObterel = true;
                            item.canShowNotification = true;
                        }

                        // A finished normal item whose APK is no longer on disk is marked for
                        // record deletion and kept out of mAllNormalDownloadItems; an empty
                        // fileName skips this test and keeps the item.
                        if (item.state == DOWNLOAD_STATE.FINISH && !TextUtils.isEmpty(item.fileName)
                                && !new File(SAVE_DIR + File.separator + item.fileName).exists()) {
                            deleItemList.add(item);
                            continue;
                        } else {
                            synchronized (mAllNormalDownloadItemsLockObject) {
                                // Skips duplicates, as judged by DownloadItem's equals, when the
                                // store holds more than one matching record.
                                if (!mAllNormalDownloadItems.contains(item)) {
                                    if (item.fileSize != 0) {
                                        // Progress is rebuilt as a whole percentage in long
                                        // arithmetic, e.g. 3,000,000 of 12,000,000 bytes gives
                                        // 300,000,000 / 12,000,000 = 25; a zero fileSize leaves
                                        // progress as stored and avoids dividing by zero.
                                        item.progress = (int) (item.currentSize * 100 / item.fileSize); // 计算进度条
                                    }

                                    mAllNormalDownloadItems.add(item);
                                }
                            }
                        }

                    }
                    break;

                    case 1: {
                        item.isObterel = false;
                        item.canShowNotification = false;

                        // Finished pre-downloads are kept only if the file still exists; if it is
                        // gone, the record is deleted. With an empty fileName the item is neither
                        // kept nor deleted.
                        if (item.state == DOWNLOAD_STATE.FINISH) {
                            synchronized (mPreDownloadHaveDownloadItemsObject) {
                                if (!mPreDownloadHaveDownloadItems.contains(item) && !TextUtils.isEmpty(item.fileName)) {
                                    if (new File(SAVE_DIR + File.separator + item.fileName).exists()) {
                                        mPreDownloadHaveDownloadItems.add(item);
                                    } else {
                                        deleItemList.add(item);
                                    }
                                }
                            }
                        } else {
                            // Unfinished pre-downloads, now PAUSE, go back into the pre-download
                            // queue so a later idle Wi-Fi period can restart them.
                            synchronized (mPreDownloadQueueLockObject) {
                                if (!mPreDownloadQueue.contains(item)) {
                                    mPreDownloadQueue.add(item);
                                }
                            }
                        }

                    }
                    break;

                }

                // Hands the save client the list of records gathered so far for deletion.
                if (deleItemList.size() > 0) {
                    mDownloadInfoSaveClient.requestDeleteDownloadInfo(deleItemList);
                }

            }
        }

    }

    /**
     * 初始化存储路径
     * 
     */
    private void initFileDir() {
        // getExternalStorageDirectory is wrapped so any Throwable leaves file null and the
        // StorageUtil root path is used instead.
        File file = null;
        try {
            file = Environment.getExternalStorageDirectory();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (file != null) {
            // Yields "<storage root>/qqtransfer/apks"; only the path is built here, and no
            // directory is created.
            SAVE_DIR = file.getAbsolutePath() + File.separator + "qqtransfer" + File.separator + "apks";
        } else {
            SAVE_DIR = StorageUtil.getRootPath() + File.separator + "qqtransfer" + File.separator + "apks";
        }
    }

    /**
     * Returns null if called before initFileDir, which cannot happen once the constructor has
     * finished.
     */
    public String getDownloadDir() {
        return SAVE_DIR;
    }

    /**
     * 注册消息监听器
     * 
     * @param observer
     */
    public void registerObserver(IDownloadCenterObserver observer) {
        // Duplicate registrations are ignored, so each observer gets each event once.
        synchronized (mListenerListLockObject) {
            if (!mListenerList.contains(observer)) {
                mListenerList.add(observer);
            }
        }
    }

    /**
     * 移除消息监听器
     * 
     * @param observer
     */
    public void removeObserver(IDownloadCenterObserver observer) {
        // Removing an observer that was never registered has no effect.
        synchronized (mListenerListLockObject) {
            mListenerList.remove(observer);
        }
    }

    /**
     * 设置同时下载的任务数
     * 
     * @param num
     */
    public void setMaxDownloadTaskNum(int num) {
        // Only caps future refills; tasks already in flight are not stopped. A value of 0 or less
        // makes operateDownloadTask start no normal task.
        mMaxDownloadTask = num;
    }

    /**
     * 停止任务
     * 
     * @param fileNameList
     */
    public void pauseTask(IDownloadCenterObserver observer, List fileNameList) {
        // Removal happens right away on the caller's thread, so the items leave the queues and
        // in-flight maps before the PAUSE action reaches the handler thread, which receives the
        // observer, the names and the removed items.
        List downloadinfoList = removeFromNowQueue(fileNameList);

        OperateAction operateAction = new OperateAction();
        operateAction.operate = OperateEnum.PAUSE;
        operateAction.object1 = observer;
        operateAction.object2 = fileNameList;
        operateAction.object3 = downloadinfoList;

        Message message = mHandler.obtainMessage();
        message.obj = operateAction;
        mHandler.sendMessage(message);

    }

    /**
     * 取消任务
     * 
     * @param fileNameList
     */
    public void cancelTask(IDownloadCenterObserver observer, List fileNameList) {
        // Unlike pauseTask, nothing is removed on the caller's thread; all cancel work waits for
        // the handler thread.
        OperateAction operateAction = new OperateAction();
        operateAction.operate = OperateEnum.CANCEL;
        operateAction.object1 = observer;
        operateAction.object2 = fileNameList;

        Message message = mHandler.obtainMessage();
        message.obj = operateAction;
        mHandler.sendMessage(message);

    }

    /**
     * For each name, the first match wins in this order: in-flight maps, waiting and pause queues,
     * pre-download queue, then already-known normal or finished pre-download items. A matched item
     * is set to PAUSE except in the last case, and names found nowhere are skipped.
     */
    final List removeFromNowQueue(List fileNameList) {
        DownloadItem item = null;

        List pauseList = new ArrayList();
        for (String fileName : (List<String>) fileNameList) {
            // Map lookups match fileName exactly; the later queue searches ignore case, so
            // "App.apk" can miss here yet match a queued "app.apk".
            item = getDownloadInfoFromWaitingConfirmQueue(fileName);
            if (item != null) {
                item.state = DOWNLOAD_STATE.PAUSE;
                synchronized (mWaitingForConfirmMapLockObject) {
                    // The lookup does not tell which map matched, so the name is removed from all
                    // three; removing an absent key does nothing.
                    mWaitingForConfirmMap.remove(fileName);
                }

                synchronized (mHightPriorityWaitingForConfirmMapLockObject) {
                    mHightPriorityWaitingForConfirmMap.remove(fileName);
                }

                synchronized (mPreDownloadWatingForConfirmMapLockObject) {
                    mPreDownloadWatingForConfirmMap.remove(fileName);
                }

                pauseList.add(item);
                continue;
            }

            item = getDownloadItemFromWaitingDownloadQueue(fileName);

            if (item != null) {
                item.state = DOWNLOAD_STATE.PAUSE;
                // Likewise removed from every waiting and pause queue, since the search covered
                // all three.
                synchronized (mDownloadQueueLockObject) {
                    mDownloadQueue.remove(item);
                }

                synchronized (mPauseDownloadQueueLockObject) {
                    mPauseDownloadQueue.remove(item);
                }

                synchronized (mHighPauseDownloadQueueLockObject) {
                    mHighPauseDownloadQueue.remove(item);
                }

                pauseList.add(item);
                continue;
            }

            item = getDownlaodInfoFromPreDownloadQueue(fileName);

            if (item != null) {
                item.state = DOWNLOAD_STATE.PAUSE;
                synchronized (mPreDownloadQueueLockObject) {
                    mPreDownloadQueue.remove(item);
                }

                pauseList.add(item);
                continue;
            }

            // Matches any entry of mAllNormalDownloadItems or of the finished pre-download list;
            // its state is left untouched.
            item = getDownloadInfoFromHasDownloadFinish(fileName);
            if (item != null) {
                pauseList.add(item);
                continue;
            }

        }

        return pauseList;
    }

    /**
     * Scans all normal items whatever their state, then the finished pre-downloads, comparing
     * fileName without case; every stored item must have a non-null fileName, or equalsIgnoreCase
     * throws.
     */
    private DownloadItem getDownloadInfoFromHasDownloadFinish(String fileName) {
        DownloadItem downloadItem = null;

        synchronized (mAllNormalDownloadItemsLockObject) {
            for (Iterator<DownloadItem> it = mAllNormalDownloadItems.iterator(); it.hasNext();) {
                downloadItem = it.next();
                if (downloadItem.fileName.equalsIgnoreCase(fileName)) {
                    return downloadItem;
                }
            }
        }

        synchronized (mPreDownloadHaveDownloadItemsObject) {
            for (Iterator<DownloadItem> it = mPreDownloadHaveDownloadItems.iterator(); it.hasNext();) {
                downloadItem = it.next();
                if (downloadItem.fileName.equalsIgnoreCase(fileName)) {
                    return downloadItem;
                }
            }
        }

        return null;
    }

    /**
     * Removes the given items from all three pre-download collections and deletes their saved
     * records, then pauses every pre-download still in flight. The in-flight items that were not
     * given are requeued, so afterwards the pre-download in-flight map is empty.
     */
    final void removeItemFromPreDownload(List fileDownloadItemList) {
        DownloadItem item = null;

        List removeList = new ArrayList();
        List pauseFileNameList = new ArrayList();
        for (Iterator<DownloadItem> downloadItemIt = fileDownloadItemList.iterator(); downloadItemIt.hasNext();) {
            item = downloadItemIt.next();

            synchronized (mPreDownloadHaveDownloadItemsObject) {
                // An item held in more than one collection is added to removeList once per
                // collection.
                if (mPreDownloadHaveDownloadItems.contains(item)) {
                    removeList.add(item);
                    mPreDownloadHaveDownloadItems.remove(item);
                }
            }

            synchronized (mPreDownloadQueueLockObject) {
                if (mPreDownloadQueue.contains(item)) {
                    removeList.add(item);
                    mPreDownloadQueue.remove(item);
                }
            }

            synchronized (mPreDownloadWatingForConfirmMapLockObject) {
                // containsValue uses DownloadItem's equals, while removal uses item.fileName as
                // the key.
                if (mPreDownloadWatingForConfirmMap.containsValue(item)) {
                    removeList.add(item);
                    pauseFileNameList.add(item.fileName);
                    mPreDownloadWatingForConfirmMap.remove(item.fileName);
                }
            }
        }

        if (removeList.size() > 0) {
            mDownloadInfoSaveClient.requestDeleteDownloadInfo(removeList);
        }

        List moveToQueue = new ArrayList();

        // Whatever is still in the map here is an in-flight pre-download that was not given; its
        // name joins the pause list and its item is requeued below.
        synchronized (mPreDownloadWatingForConfirmMapLockObject) {
            if (mPreDownloadWatingForConfirmMap.size() > 0) {

                Object key = null;

                for (Iterator it = mPreDownloadWatingForConfirmMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();

                    key = entry.getKey();
                    pauseFileNameList.add(key);
                    moveToQueue.add(entry.getValue());
                }
            }
        }

        if (moveToQueue.size() > 0) {
            for (Iterator it = moveToQueue.iterator(); it.hasNext();) {
                item = (DownloadItem) it.next();

                synchronized (mPreDownloadQueueLockObject) {
                    if (!mPreDownloadQueue.contains(item)) {
                        mPreDownloadQueue.add(item);
                    }
                }
            }
        }

        // Sent even when the list is empty; it stops every removed or requeued in-flight
        // pre-download.
        mDownloadClient.requestPauseDownload(pauseFileNameList);

        synchronized (mPreDownloadWatingForConfirmMapLockObject) {
            // Cleared after the pause request, so every entry above has been requeued or removed
            // before its slot bookkeeping disappears.
            mPreDownloadWatingForConfirmMap.clear();
        }

    }

    /**
     * Marks each incoming item WAITING with a path under SAVE_DIR. Known items replace their
     * cached copy but inherit its progress, sizes, pause flag and URLs, while new ones are
     * inserted at the front. All are removed from the pause queues. Returns only the newly added
     * items.
     */
    final List handleNormalDownloadStatus(List normalDownloadItemList) {

        DownloadItem item = null;

        List alreadExitList = new ArrayList();

        List addList = new ArrayList();

        for (Iterator<DownloadItem> downloadItemIt = normalDownloadItemList.iterator(); downloadItemIt.hasNext();) {
            item = downloadItemIt.next();
            item.state = DOWNLOAD_STATE.WAITING;
            // Example: fileName "a.apk" gives filePath SAVE_DIR + "/a.apk" on a device whose
            // separator is "/".
            item.filePath = SAVE_DIR + File.separator + item.fileName;

            synchronized (mAllNormalDownloadItemsLockObject) {
                if (mAllNormalDownloadItems.contains(item)) {
                    int index = mAllNormalDownloadItems.indexOf(item);
                    if (index >= 0) {
                        DownloadItem cacheItem = mAllNormalDownloadItems.get(index);
                        // The cached item's URLs overwrite the incoming ones, so a re-added item
                        // keeps the URLs it was first stored with.
                        item.progress = cacheItem.progress;
                        item.currentSize = cacheItem.currentSize;
                        item.hasPause = cacheItem.hasPause;
                        item.downloadUrl = cacheItem.downloadUrl;
                        item.retryUrl = cacheItem.retryUrl;
                        // The incoming fileSize is kept unless it is 0 or less, in which case the
                        // cached size is used.
                        if (item.fileSize <= 0) {
                            item.fileSize = cacheItem.fileSize;
                        }

                        // businessStream and cloudExt are copied together, and only when the
                        // incoming item has no stream of its own but the cached one does.
                        if (!TextUtils.isEmpty(cacheItem.businessStream) && TextUtils.isEmpty(item.businessStream)) {
                            item.businessStream = cacheItem.businessStream;
                            item.cloudExt = cacheItem.cloudExt;
                        }

                        // Replacing at the same index keeps the item's position in the
                        // newest-first list.
                        mAllNormalDownloadItems.set(index, item);

                        alreadExitList.add(item);
                    }
                } else {
                    addList.add(item);
                    mAllNormalDownloadItems.add(0, item);
                }
            }

            // A re-added item must not stay in a pause queue, or a later failure lookup through
            // getDownloadItemFromPauseQueue would still find it there.
            synchronized (mPauseDownloadQueueLockObject) {
                if (mPauseDownloadQueue.contains(item)) {
                    mPauseDownloadQueue.remove(item);
                }
            }

            synchronized (mHighPauseDownloadQueueLockObject) {
                if (mHighPauseDownloadQueue.contains(item)) {
                    mHighPauseDownloadQueue.remove(item);
                }
            }

        }

        if (alreadExitList.size() > 0) {
            // Known items are updated in storage and new ones are added; only new ones trigger
            // downloadAdd, so re-adding an item does not show it twice.
            mDownloadInfoSaveClient.requestUpdateDownloadInfo(alreadExitList);
        }

        if (addList.size() > 0) {
            mDownloadInfoSaveClient.requestAddDownloadInfo(addList);

            synchronized (mListenerListLockObject) {
                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                    if (observer != null) {
                        observer.downloadAdd(addList);
                    }
                }
            }
        }

        return addList;

    }

    /**
     * 增加某一任务
     * 
     * @param list
     * @throws StorageNotEnoughException
     * @throws NoSDCardException
     */
    public void addDownloadTask(List list) throws NoSDCardException, StorageNotEnoughException {
        // A null or empty list is a no-op: no storage check is made and nothing is posted.
        if (list == null || list.size() <= 0) {
            return;
        }

        Iterator<DownloadItem> it = list.iterator();
        // Advances the iterator while items have isObterel set; the list itself is not changed.
        while (it.hasNext() && it.next().isObterel) {
        }

        CopyOnWriteArrayList cloneList = null;

        try {
            // A CopyOnWriteArrayList snapshot detaches the posted work from the caller's list, so
            // later changes by the caller do not reach the handler thread.
            cloneList = new CopyOnWriteArrayList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on the caller's thread, so NoSDCardException or StorageNotEnoughException reaches
        // the caller before any message is posted.
        judgeSDCard(cloneList);

        OperateAction operateAction = new OperateAction();
        operateAction.operate = OperateEnum.ADD_NORMAL_TASK;
        operateAction.object1 = cloneList;

        Message message = mHandler.obtainMessage();
        message.obj = operateAction;
        mHandler.sendMessage(message);

    }

    /**
     * Passes each text field through TextUtil.emptyIfNull, then drops items with neither
     * downloadUrl nor retryUrl and tells observers downloadPause for each dropped name. A null or
     * empty input yields a new empty list; otherwise the given list is changed in place and
     * returned.
     */
    final List preHandleBeforeDownload(List downloadItemList) {
        List<DownloadItem> deleList = new ArrayList();

        if (downloadItemList != null && downloadItemList.size() > 0) {
            DownloadItem downloadItem = null;

            for (Iterator<DownloadItem> it = downloadItemList.iterator(); it.hasNext();) {
                downloadItem = it.next();
                downloadItem.appName = TextUtil.emptyIfNull(downloadItem.appName);
                downloadItem.packageName = TextUtil.emptyIfNull(downloadItem.packageName);
                downloadItem.fileName = TextUtil.emptyIfNull(downloadItem.fileName);
                downloadItem.downloadUrl = TextUtil.emptyIfNull(downloadItem.downloadUrl);
                downloadItem.retryUrl = TextUtil.emptyIfNull(downloadItem.retryUrl);
                downloadItem.logoUrl = TextUtil.emptyIfNull(downloadItem.logoUrl);
                downloadItem.filePath = TextUtil.emptyIfNull(downloadItem.filePath);
                downloadItem.versionName = TextUtil.emptyIfNull(downloadItem.versionName);
                downloadItem.certMD5 = TextUtil.emptyIfNull(downloadItem.certMD5);
                downloadItem.exception = TextUtil.emptyIfNull(downloadItem.exception);
                downloadItem.topicId = TextUtil.emptyIfNull(downloadItem.topicId);

                // Either URL is enough; only an item lacking both is dropped.
                if (TextUtils.isEmpty(downloadItem.downloadUrl) && TextUtils.isEmpty(downloadItem.retryUrl)) {
                    deleList.add(downloadItem);
                }

            }

            if (deleList.size() > 0) {
                for (DownloadItem deleItem : deleList) {
                    synchronized (mListenerListLockObject) {
                        for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                            if (observer != null) {
                                observer.downloadPause(deleItem.fileName);
                            }
                        }
                    }
                }

                // removeAll uses equals, so any other item equal to a dropped one leaves the list
                // as well; the list must support removal, and the CopyOnWriteArrayList built by
                // the add methods does.
                downloadItemList.removeAll(deleList);

            }
        } else {
            downloadItemList = deleList;
        }

        return downloadItemList;

    }

    /**
     * 增加高优先级加载任务
     * 
     * @param list
     */
    final void addHightPriorityTask(List list) throws NoSDCardException, StorageNotEnoughException {
        // Same checks and snapshot as addDownloadTask, but the action posted is ADD_HIGHT_TASK.
        if (list == null || list.size() <= 0) {
            return;
        }

        Iterator<DownloadItem> it = list.iterator();
        while (it.hasNext() && it.next().isObterel) {
        }

        CopyOnWriteArrayList cloneList = null;

        try {
            cloneList = new CopyOnWriteArrayList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The storage check runs before posting, so a failure here means nothing was queued.
        judgeSDCard(cloneList);

        OperateAction operateAction = new OperateAction();
        operateAction.operate = OperateEnum.ADD_HIGHT_TASK;
        operateAction.object1 = cloneList;

        Message message = mHandler.obtainMessage();
        message.obj = operateAction;
        mHandler.sendMessage(message);

    }

    /**
     * 下载文件
     * 
     * @param fileList
     */
    final void downloadTask(List fileList) {
        // Builds one DownloadTaskInfo per item with only the file name and both URLs and sends
        // them to the client in one batch; callers put the items into an in-flight map first,
        // because begin, progress and success callbacks find them only there.
        DownloadItem info = null;
        List downInfoList = new ArrayList();
        for (Iterator<DownloadItem> it = fileList.iterator(); it.hasNext();) {
            info = it.next();

            com.tencent.wscl.wsdownloader.model.DownloadTaskInfo downInfo = new com.tencent.wscl.wsdownloader.model.DownloadTaskInfo();
            downInfo.fileName = info.fileName;
            downInfo.downloadUrl = info.downloadUrl;
            downInfo.retryUrl = info.retryUrl;
            downInfoList.add(downInfo);
        }

        mDownloadClient.requestStartDownload(downInfoList);

    }

    /**
     * 判断SD卡状态
     */
    private void judgeSDCard(List itemList) throws NoSDCardException, StorageNotEnoughException {
        // The card check runs even for an empty or null list. The space check needs the summed
        // fileSize plus 10 * 1024 * 1024 = 10,485,760 bytes: for two 40 MiB items that is
        // 83,886,080 + 10,485,760 = 94,371,840 bytes, and any less available throws. Items with an
        // unknown size of 0 add nothing.
        if (!StorageUtil.isSdCardAvailable()) {
            throw new NoSDCardException();
        }
        if (itemList != null && itemList.size() > 0) {
            StorageSpaceInfo stat = new StorageSpaceInfo();
            StorageSpaceUtil.queryStorageSpace(stat);

            long totalSize = 0;
            DownloadItem item;
            for (Iterator<DownloadItem> it = itemList.iterator(); it.hasNext();) {
                item = it.next();
                totalSize += item.fileSize;
            }

            if (stat.availableBytes < (totalSize + 10 * 1024 * 1024)) {
                throw new StorageNotEnoughException();
            }
        }

    }

    /**
     * Searches the normal waiting queue, then both pause queues, comparing fileName without case;
     * the first match is returned.
     */
    private DownloadItem getDownloadItemFromWaitingDownloadQueue(String fileName) {
        DownloadItem item = null;

        synchronized (mDownloadQueueLockObject) {
            for (Iterator<DownloadItem> it = mDownloadQueue.iterator(); it.hasNext();) {
                item = it.next();
                if (item.fileName.equalsIgnoreCase(fileName)) {
                    return item;
                }
            }
        }

        synchronized (mPauseDownloadQueueLockObject) {
            for (Iterator<DownloadItem> it = mPauseDownloadQueue.iterator(); it.hasNext();) {
                item = it.next();
                if (item.fileName.equalsIgnoreCase(fileName)) {
                    return item;
                }
            }
        }

        synchronized (mHighPauseDownloadQueueLockObject) {
            for (Iterator<DownloadItem> it = mHighPauseDownloadQueue.iterator(); it.hasNext();) {
                item = it.next();
                if (item.fileName.equalsIgnoreCase(fileName)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Case-insensitive search of the pre-download queue only.
     */
    private DownloadItem getDownlaodInfoFromPreDownloadQueue(String fileName) {
        DownloadItem item = null;
        synchronized (mPreDownloadQueueLockObject) {
            for (Iterator<DownloadItem> it = mPreDownloadQueue.iterator(); it.hasNext();) {
                item = it.next();
                if (item.fileName.equalsIgnoreCase(fileName)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Case-insensitive search of the normal pause queue, then the high-priority pause queue.
     */
    private DownloadItem getDownloadItemFromPauseQueue(String fileName) {
        DownloadItem item = null;
        synchronized (mPauseDownloadQueueLockObject) {
            for (Iterator<DownloadItem> it = mPauseDownloadQueue.iterator(); it.hasNext();) {
                item = it.next();
                if (item.fileName.equalsIgnoreCase(fileName)) {
                    return item;
                }
            }
        }

        synchronized (mHighPauseDownloadQueueLockObject) {
            for (Iterator<DownloadItem> it = mHighPauseDownloadQueue.iterator(); it.hasNext();) {
                item = it.next();
                if (item.fileName.equalsIgnoreCase(fileName)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Looks in the normal, then high-priority, then pre-download in-flight map by exact key;
     * ConcurrentHashMap.get throws NullPointerException for a null fileName.
     */
    private DownloadItem getDownloadInfoFromWaitingConfirmQueue(String fileName) {
        DownloadItem info = null;

        synchronized(mWaitingForConfirmMapLockObject) {
            info = (DownloadItem) mWaitingForConfirmMap.get(fileName);
        }

        if (info == null) {
            synchronized(mHightPriorityWaitingForConfirmMapLockObject) {
                info = (DownloadItem) mHightPriorityWaitingForConfirmMap.get(fileName);
            }
        }

        if (info == null) {
            synchronized(mPreDownloadWatingForConfirmMapLockObject) {
                info = (DownloadItem) mPreDownloadWatingForConfirmMap.get(fileName);
            }
        }

        return info;
    }

    /**
     * 下载失败
     * 
     * @param fileName
     */
    final void handleDownloadFail(String fileName, int errcode, String msg) {

        // If the task is not in flight, the failure may belong to an item already paused; that
        // case is flagged so it is reported as a pause rather than a failure.
        DownloadItem itemNow = getDownloadInfoFromWaitingConfirmQueue(fileName);

        boolean bPause = false;

        if (itemNow == null) {
            itemNow = getDownloadItemFromPauseQueue(fileName);
            bPause = true;
        }

        if (itemNow != null) {
            LogUtil.e(TAG, "handleDownloadFail notify");
            List moveQueueList = new ArrayList();

            boolean hasNetwork = BelnoNorHttpUtil.isNetworkConnected();

            // Only an in-flight task that fails while the network is up counts as FAIL and is
            // reported. A loss of connectivity, or an item already paused, becomes PAUSE, and the
            // item is requeued to match the map it came from so it can resume later.
            if (hasNetwork && !bPause) {
                reportDownloadFail(itemNow);

                itemNow.state = DOWNLOAD_STATE.FAIL;
            } else {
                itemNow.state = DOWNLOAD_STATE.PAUSE;
                boolean bHasTask = false;
                // Membership is read before the maps are cleared below; if the removal came first,
                // the item could not be routed to the right queue.
                synchronized (mWaitingForConfirmMapLockObject) {
                    bHasTask = (mWaitingForConfirmMap.get(itemNow.fileName) != null);
                }

                // Items from the normal map go back to mPauseDownloadQueue; the contains check
                // stops duplicates on repeated failures.
                if (bHasTask) {
                    synchronized (mPauseDownloadQueueLockObject) {
                        if (!mPauseDownloadQueue.contains(itemNow)) {
                            mPauseDownloadQueue.add(itemNow);
                        }
                    }
                }

                synchronized (mHightPriorityWaitingForConfirmMapLockObject) {
                    bHasTask = (mHightPriorityWaitingForConfirmMap.get(itemNow.fileName) != null);
                }

                if (bHasTask) {
                    synchronized (mHighPauseDownloadQueueLockObject) {
                        if (!mHighPauseDownloadQueue.contains(itemNow)) {
                            mHighPauseDownloadQueue.add(itemNow);
                        }
                    }
                }

                boolean bfind = false;
                synchronized (mPreDownloadWatingForConfirmMapLockObject) {
                    bfind = (mPreDownloadWatingForConfirmMap.get(itemNow.fileName) != null);
                }

                // A pre-download goes back to the pre-download queue, not a pause queue, so the
                // idle Wi-Fi path can restart it.
                if (bfind) {
                    synchronized (mPreDownloadQueueLockObject) {
                        if (!mPreDownloadQueue.contains(itemNow)) {
                            mPreDownloadQueue.add(itemNow);
                        }
                    }

                }
            }

            // The new FAIL or PAUSE state is persisted before the item leaves the in-flight maps.
            moveQueueList.add(itemNow);

            mDownloadInfoSaveClient.requestUpdateDownloadInfo(moveQueueList);

            // Removing the entry frees the slot that the operateDownloadTask call at the end
            // refills.
            synchronized(mWaitingForConfirmMapLockObject) {
                mWaitingForConfirmMap.remove(itemNow.fileName);
            }

            synchronized(mHightPriorityWaitingForConfirmMapLockObject) {
                mHightPriorityWaitingForConfirmMap.remove(itemNow.fileName);
            }

            synchronized(mPreDownloadWatingForConfirmMapLockObject) {
                mPreDownloadWatingForConfirmMap.remove(itemNow.fileName);
            }

            synchronized(mListenerListLockObject) {
                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                    if (observer != null) {
                        // Uses the same condition as the state decision, so observers see
                        // downloadFail exactly when the item became FAIL and downloadPause
                        // otherwise.
                        if (hasNetwork && !bPause) {
                            observer.downloadFail(fileName, errcode, msg);
                        } else {
                            observer.downloadPause(fileName);
                        }
                    }
                }
            }

            // Refill is attempted only when an item was found; unknown names change nothing and
            // notify nobody.
            operateDownloadTask();
        }
    }

    /**
     * 下载成功
     * 
     * @param fileName
     */
    final void handleDownloadSuccess(String fileName, String filePath) {

        // Only in-flight tasks are handled; a success for a name absent from all three maps is
        // ignored.
        DownloadItem itemNow = getDownloadInfoFromWaitingConfirmQueue(fileName);

        if (itemNow != null) {
            List moveQueueList = new ArrayList();
            itemNow.state = DOWNLOAD_STATE.FINISH;
            moveQueueList.add(itemNow);
            mDownloadInfoSaveClient.requestUpdateDownloadInfo(moveQueueList);

            synchronized(mWaitingForConfirmMapLockObject) {
                mWaitingForConfirmMap.remove(itemNow.fileName);
            }

            synchronized(mHightPriorityWaitingForConfirmMapLockObject) {
                mHightPriorityWaitingForConfirmMap.remove(itemNow.fileName);
            }

            synchronized(mPreDownloadWatingForConfirmMapLockObject) {
                mPreDownloadWatingForConfirmMap.remove(itemNow.fileName);
            }

            // Finished pre-downloads are remembered so pause lookups and removeItemFromPreDownload
            // can still find them.
            if (itemNow.downloadType == 1) {
                synchronized (mPreDownloadHaveDownloadItemsObject) {
                    mPreDownloadHaveDownloadItems.add(itemNow);
                }
            }

            reportDownloadSuccess(itemNow);

            synchronized(mListenerListLockObject) {
                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                    if (observer != null) {
                        observer.downloadSuccess(fileName, filePath);
                    }
                }
            }

            // Built after the finished item left the maps, so the controller receives the
            // remaining normal work (in-flight and queued) separately from the item that just
            // finished.
            List notifyShowList = new ArrayList();

            synchronized(mWaitingForConfirmMapLockObject) {
                notifyShowList.addAll(mWaitingForConfirmMap.values());
            }

            synchronized(mHightPriorityWaitingForConfirmMapLockObject) {
                notifyShowList.addAll(mHightPriorityWaitingForConfirmMap.values());
            }

            synchronized(mDownloadQueueLockObject) {
                notifyShowList.addAll(mDownloadQueue);
            }

            ObterelNotificationAndInstallController.getInstance().handleDownloadSuccess(itemNow, notifyShowList);

            // The slot is refilled before the usage codes are recorded, so the next download
            // starts without waiting for them.
            operateDownloadTask();

            // Records usage codes chosen by the item's sourceFrom and, for SINGLE_CARD, its
            // position; positions other than 0 to 2 record only the two shared codes, and any
            // other source records nothing.
            switch (itemNow.sourceFrom) {
                case SINGLE_CARD: {

                    switch (itemNow.position) {
                        case 0:
                            SoftUseInfoUploadLogic.add(90121);
                            SoftUseInfoUploadLogic.add(90136);
                            SoftUseInfoUploadLogic.add(90149);
                            break;
                        case 1:
                            SoftUseInfoUploadLogic.add(90126);
                            SoftUseInfoUploadLogic.add(90136);
                            SoftUseInfoUploadLogic.add(90149);
                            break;
                        case 2:
                            SoftUseInfoUploadLogic.add(90131);
                            SoftUseInfoUploadLogic.add(90136);
                            SoftUseInfoUploadLogic.add(90149);
                            break;
                        default:
                            SoftUseInfoUploadLogic.add(90136);
                            SoftUseInfoUploadLogic.add(90149);
                            break;
                    }
                }
                    break;

                case ONE_KEY_CARD: {
                    SoftUseInfoUploadLogic.add(90141);
                    SoftUseInfoUploadLogic.add(90149);
                }
                    break;

                case BATCH_CARD: {
                    SoftUseInfoUploadLogic.add(90146);
                    SoftUseInfoUploadLogic.add(90149);
                }
                    break;
            }

        }
    }

    /**
     * Forwards the package name to every observer; no item state changes.
     */
    public void notifyRootInstall(String packageName) {
        synchronized (mListenerListLockObject) {
            for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                if (observer != null) {
                    observer.rootInstalling(packageName);
                }
            }
        }
    }

    /**
     * ROOT安装失败。
     * 
     * @param packageName
     */
    public void notifyRootInstallFail(String packageName) {
        // Finds the first normal item whose packageName matches without case and whose state is
        // FINISH or INSTALLING, removes it from the in-memory list and reports its fileName to
        // observers; with no match nothing happens.
        DownloadItem cacheItem = null;

        synchronized (mAllNormalDownloadItemsLockObject) {
            for (DownloadItem item : (List<DownloadItem>) mAllNormalDownloadItems) {
                if (item.packageName.equalsIgnoreCase(packageName)) {
                    if (item.state == DOWNLOAD_STATE.FINISH || item.state == DOWNLOAD_STATE.INSTALLING) {
                        cacheItem = item;
                        break;
                    }
                }
            }
        }

        if (cacheItem != null) {
            synchronized (mAllNormalDownloadItemsLockObject) {
                mAllNormalDownloadItems.remove(cacheItem);
            }

            synchronized (mListenerListLockObject) {
                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                    if (observer != null) {
                        observer.rootInstallFail(cacheItem.fileName);
                    }
                }
            }
        }
    }

    /**
     * Logs the item, then adds a usage record; the (int) cast keeps only the low 32 bits of
     * fileSize, so sizes above 2,147,483,647 bytes are recorded as a wrapped value.
     */
    private void reportDownloadSuccess(DownloadItem itemNow) {
        LogUtil.i(TAG,
                  itemNow.appName + " isObterel:" + itemNow.isObterel + " ispredown:"
                  + (itemNow.downloadType == 1));

        ObteRelUsageController.addItem(3, // 成功
                                       8,
                                       itemNow.appName, // 软件名称
                                       itemNow.packageName, // 软件包名
                                       itemNow.versionName, // 软件版本
                                       itemNow.versionCode, // 软件版本号
                                       itemNow.certMD5, // 签名
                                       itemNow.isRecommend, // 是否推荐
                                       false,
                                       (int) itemNow.fileSize, // 软件大小
                                       itemNow.downloadUrl, // 下载URL
                                       itemNow.cmsCategoryId, // 一级 ID
                                       itemNow.cmsTopicId, // 二级 ID
                                       itemNow.businessStream, // 业务流来源
                                       itemNow.cloudExt // 云端扩展字段
        );

    }

    /**
     * Records the same item fields as reportDownloadSuccess, differing only in the leading code
     * and the boolean flag.
     */
    private void reportDownloadFail(DownloadItem itemNow) {
        ObteRelUsageController.addItem(5, // 失败
                                       8,
                                       itemNow.appName, // 软件名称
                                       itemNow.packageName, // 软件包名
                                       itemNow.versionName, // 软件版本
                                       itemNow.versionCode, // 软件版本号
                                       itemNow.certMD5, // 签名
                                       itemNow.isRecommend, // 是否推荐
                                       true,
                                       (int) itemNow.fileSize, // 软件大小
                                       itemNow.downloadUrl, // 下载URL
                                       itemNow.cmsCategoryId, // 一级 ID
                                       itemNow.cmsTopicId, // 二级 ID
                                       itemNow.businessStream, // 业务流来源
                                       itemNow.cloudExt // 云端扩展字段
        );
    }

    /**
     * 下载进度
     * 
     * @param fileName
     * @param currentSize
     * @param totalSize
     */
    final void handleDownloadProgress(String fileName, long currentSize, long totalSize) {

        // Progress is applied only to in-flight items; the reported total replaces fileSize even
        // when it is 0 or less.
        DownloadItem itemNow = getDownloadInfoFromWaitingConfirmQueue(fileName);
        if (itemNow != null) {
            itemNow.state = DOWNLOAD_STATE.RUNNING;
            itemNow.currentSize = currentSize;
            itemNow.fileSize = totalSize;

            LogUtil.e(TAG, fileName + " " + currentSize);

            // 总大小未知时不计算进度，避免除零
            int progress = itemNow.progress;
            // Example: 5,242,880 of 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25; with an
            // unknown total the previous progress is kept and nothing is divided.
            if (totalSize > 0) {
                progress = (int) (currentSize * 100 / totalSize);
                itemNow.progress = progress;
            }

            List moveQueueList = new ArrayList();

            moveQueueList.add(itemNow);

            // Every progress callback writes a storage update, so the saved currentSize follows
            // the download closely.
            mDownloadInfoSaveClient.requestUpdateDownloadInfo(moveQueueList);

            synchronized(mListenerListLockObject) {
                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                    // Observers hear nothing while the total is unknown, even though state and
                    // currentSize were already updated.
                    if (observer != null && totalSize > 0) {
                        observer.downloadProgress(fileName, progress, currentSize, totalSize);
                    }
                }
            }

        }
    }

    /**
     * 通知下载即将开始
     * 
     * @param fileName
     */
    final void handleDownloadBegin(String fileName) {
        // Marks an in-flight item START and notifies observers; names not in any in-flight map are
        // ignored.
        DownloadItem item = getDownloadInfoFromWaitingConfirmQueue(fileName);
        if (item != null) {
            item.state = DOWNLOAD_STATE.START;

            synchronized(mListenerListLockObject) {
                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                    if (observer != null) {
                        observer.downloadBegin(fileName);
                    }
                }
            }

            // Usage codes follow the same source and position scheme as on success, with a
            // separate set of values.
            switch (item.sourceFrom) {
                case SINGLE_CARD: {
                    switch (item.position) {
                        case 0:
                            SoftUseInfoUploadLogic.add(90120);
                            SoftUseInfoUploadLogic.add(90135);
                            SoftUseInfoUploadLogic.add(90148);
                            break;
                        case 1:
                            SoftUseInfoUploadLogic.add(90125);
                            SoftUseInfoUploadLogic.add(90135);
                            SoftUseInfoUploadLogic.add(90148);
                            break;
                        case 2:
                            SoftUseInfoUploadLogic.add(90130);
                            SoftUseInfoUploadLogic.add(90135);
                            SoftUseInfoUploadLogic.add(90148);
                            break;
                        default:
                            SoftUseInfoUploadLogic.add(90135);
                            SoftUseInfoUploadLogic.add(90148);
                            break;
                    }
                }
                    break;

                case ONE_KEY_CARD: {
                    SoftUseInfoUploadLogic.add(90148);
                }
                    break;

                case BATCH_CARD: {
                    SoftUseInfoUploadLogic.add(90145);
                    SoftUseInfoUploadLogic.add(90148);
                }
                    break;
            }
        }
    }

    /**
     * 处理下载信息
     */
    final void operateDownloadTask() {
        // Serializes refills so two callers cannot both see a free slot and overfill the in-flight
        // map; the inner locks still guard each collection individually.
        synchronized (this) {
            int waitingForConfirmMapSize = 0;

            synchronized(mWaitingForConfirmMapLockObject) {
                waitingForConfirmMapSize = mWaitingForConfirmMap.size();
            }

            // Example: with a cap of 2 and one task in flight, the loop polls at most one item; at
            // or above the cap, only handleNotification runs.
            if (waitingForConfirmMapSize < mMaxDownloadTask) {

                List downList = new ArrayList();
                DownloadItem item = null;

                while (waitingForConfirmMapSize < mMaxDownloadTask) {

                    synchronized(mDownloadQueueLockObject) {
                        item = (DownloadItem) mDownloadQueue.poll();
                    }

                    // An empty queue ends the loop early, leaving the remaining slots free.
                    if (item == null) {
                        break;
                    }

                    downList.add(item);

                    synchronized(mWaitingForConfirmMapLockObject) {
                        // The item goes into the map before downloadTask sends it, so the client's
                        // first callback can already find it.
                        mWaitingForConfirmMap.put(item.fileName, item);

                        waitingForConfirmMapSize++;
                    }

                }

                if (downList.size() != 0) {
                    // downloadStart fires only on the first start after INIT or PAUSE, not on
                    // every refill.
                    if (mNotifyStatue != NOTIFY_STATUE.BEGIN) {
                        mNotifyStatue = NOTIFY_STATUE.BEGIN;

                        synchronized(mListenerListLockObject) {
                            for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                                if (observer != null) {
                                    observer.downloadStart();
                                }
                            }
                        }

                    }
                    downloadTask(downList);
                } else {

                    int size = 0;
                    synchronized(mWaitingForConfirmMapLockObject) {
                        size = mWaitingForConfirmMap.size();
                    }

                    int hightPriorityWaitingForConfirmSize = 0;
                    synchronized(mHightPriorityWaitingForConfirmMapLockObject) {
                        hightPriorityWaitingForConfirmSize = mHightPriorityWaitingForConfirmMap.size();
                    }

                    // Counts as idle only when neither normal in-flight map holds anything; a task
                    // still running in either map skips the all-paused notification and the
                    // pre-download start.
                    if (size == 0 && hightPriorityWaitingForConfirmSize == 0) {
                        if (mNotifyStatue != NOTIFY_STATUE.PAUSE) {
                            mNotifyStatue = NOTIFY_STATUE.PAUSE;

                            synchronized(mListenerListLockObject) {
                                for (IDownloadCenterObserver observer : (List<IDownloadCenterObserver>) mListenerList) {
                                    if (observer != null) {
                                        observer.downloadAllPause();
                                    }
                                }
                            }
                        }

                        // Pre-downloads need a CONNECTED Wi-Fi network, general connectivity and
                        // the pre-download gate; a missing Wi-Fi NetworkInfo counts as UNKNOWN and
                        // blocks them.
                        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        NetworkInfo.State wifiConnectState = State.UNKNOWN;
                        if (wifiNetworkInfo != null) {
                            wifiConnectState = wifiNetworkInfo.getState();
                        }

                        if (mCanDownloadPreDownload && wifiConnectState != null && wifiConnectState == State.CONNECTED
                                && BelnoNorHttpUtil.isNetworkConnected()) {
                            operatePreDownloadTask();
                        }

                    } else {
                        LogUtil.i(TAG, "waitingForConfirmMapSize = " + size);
                    }

                }
            }

            // Runs after every refill attempt, including when no slot was free.
            handleNotification();

        }

    }

    /**
     * Collects the normal in-flight, high-priority in-flight and queued items and passes them to
     * the notification controller; pre-downloads are not included. If iterating a map's values
     * throws, the same map is walked again through a fresh values view.
     */
    final void handleNotification() {
        List showList = new ArrayList();

        DownloadItem item = null;

        synchronized(mWaitingForConfirmMapLockObject) {
            try {
                for (Iterator<DownloadItem> it = mWaitingForConfirmMap.values().iterator(); it.hasNext();) {
                    item = it.next();
                    showList.add(item);
                }
            } catch (Throwable ex) {
                Collection collection = mWaitingForConfirmMap.values();
                if (collection != null && collection.size() > 0) {
                    for (Iterator<DownloadItem> it = collection.iterator(); it.hasNext();) {
                        item = it.next();
                        showList.add(item);
                    }
                }

            }
        }

        synchronized(mHightPriorityWaitingForConfirmMapLockObject) {
            try {
                for (Iterator<DownloadItem> it = mHightPriorityWaitingForConfirmMap.values().iterator(); it.hasNext();) {
                    item = it.next();
                    showList.add(item);
                }
            } catch (Throwable ex) {
                Collection collection = mHightPriorityWaitingForConfirmMap.values();
                if (collection != null && collection.size() > 0) {
                    for (Iterator<DownloadItem> it = collection.iterator(); it.hasNext();) {
                        item = it.next();
                        showList.add(item);
                    }
                }

            }
        }

        synchronized(mDownloadQueueLockObject) {
            showList.addAll(mDownloadQueue);
        }

        ObterelNotificationAndInstallController.getInstance().handleDownloading(showList);

    }

    /**
     * 开始提前下载
     */
    private void operatePreDownloadTask() {
        // Uses the same slot-filling scheme as operateDownloadTask against the pre-download map
        // and the same cap, but sends no observer notifications and changes no notify state; its
        // only caller holds the synchronized(this) lock.
        LogUtil.i(TAG, "operatePreDownloadTask");
        int waitingForConfirmMapSize = 0;

        synchronized (mPreDownloadWatingForConfirmMapLockObject) {
            waitingForConfirmMapSize = mPreDownloadWatingForConfirmMap.size();
        }

        if (waitingForConfirmMapSize < mMaxDownloadTask) {

            List downList = new ArrayList();
            DownloadItem item = null;

            // Example: cap 2 and an empty pre-download map move up to two items from the
            // pre-download queue into the map.
            while (waitingForConfirmMapSize < mMaxDownloadTask) {

                synchronized (mPreDownloadQueueLockObject) {
                    item = (DownloadItem) mPreDownloadQueue.poll();
                }

                if (item == null) {
                    break;
                }

                downList.add(item);

                synchronized (mPreDownloadWatingForConfirmMapLockObject) {
                    mPreDownloadWatingForConfirmMap.put(item.fileName, item);

                    waitingForConfirmMapSize++;
                }

            }

            if (downList.size() != 0) {
                downloadTask(downList);
            }

        }
    }

    /**
     * Returns new DownloadItem objects built from each downloadType 0 item; type 2 items stay
     * internal. The list is built under the lock, so callers can iterate it freely.
     */
    public List getmAllNormalDownloadItems() {
        List list = new ArrayList();

        synchronized (mAllNormalDownloadItemsLockObject) {
            DownloadItem item = null;
            for (Iterator<DownloadItem> it = mAllNormalDownloadItems.iterator(); it.hasNext();) {
                item = it.next();
                if (item.downloadType == 0) {
                    list.add(new DownloadItem(item));
                }
            }
        }

        return list;
    }

    /**
     * Posts INSTALL_SUCCESS with the package name; the handler thread processes it in order with
     * the other posted actions.
     */
    public void installSuccess(String packageName) {
        OperateAction operateAction = new OperateAction();
        operateAction.operate = OperateEnum.INSTALL_SUCCESS;
        operateAction.object1 = packageName;

        Message message = mHandler.obtainMessage();
        message.obj = operateAction;
        mHandler.sendMessage(message);
    }

    /**
     * 统计 isObterel 的下载项数量
     * 
     * @param datas
     */
    final void handleAddDownloadFeature(List datas) {
        // Null or empty input returns at once.
        if (datas == null || datas.size() <= 0) {
            return;
        }

        // Counts the items that have isObterel set; nSize is a local variable and is not returned
        // or stored.
        Iterator<DownloadItem> it = datas.iterator();
        DownloadItem item = null;
        int nSize = 0;
        while (it.hasNext()) {
            item = it.next();
            if (item.isObterel) {
                nSize = nSize + 1;
            }
        }
    }

}
