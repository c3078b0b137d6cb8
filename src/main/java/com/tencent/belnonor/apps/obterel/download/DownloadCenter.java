/*
 * Keeps the app's download tasks in one lazily built instance, moving each DownloadItem between a
 * comparator-ordered waiting queue, paused, normal and pre-download queues, three running maps and
 * the all-items and finished lists, each with its own lock object. Add, pause, cancel and install
 * requests become DownloadExtra messages handled in order on one worker thread, while download
 * callbacks and network changes change the collections directly. scheduleNext follows most
 * changes, filling free slots up to maxConcurrent and starting pre-downloads when idle on Wi-Fi.
 * Changes are saved through taskStore and announced to DownloadCallback listeners and the logger.
 */
package com.tencent.belnonor.apps.obterel.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.belnonor.apps.obterel.download.object.DownloadExtra;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.NetworkChangeObject;
import com.tencent.wscl.wsdownloader.access.LDownloadInfo;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import app.AppContext;
import report2.BehaviorReporter;
import brarero.BehaviorRecord;
import download2.BigFileDownloadManager;
import download2.BigFileDownloadManager.DownloadState;
import download.listener2.DownloadStateListener;
import cache.json.JsonListCache;
import app.util4.CollectionUtils;
import app.switchconfig.SwitchConfig;
import app.config.strategy.ConfigStrategyFactory;
import app.download.callback.DownloadErrorCallback;
import app.download.callback.DownloadItemCallback;
import app.download.callback.BatchDownloadHandler;
import app.download.callback.DownloadStatusCallback;
import app.download.callback.DownloadUiCallback;
import app.download.callback.InstallCallback;
import app.download.callback.DownloadEventListener;
import app.download.callback.PackageNameCallback;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import download.task.DownloadEventForwarder;
import download.task.DownloadItemStore;
import download.task.DownloadItemProcessor;
import download.task.DownloadItemProcessor.BatchReadyCallback;
import download.task.DownloadNotifier;
import download.task.LocalDownloadRequester;
import download.task.DownloadResultStatistics;
import download.task.DownloadTaskObserver;
import download.task.ServiceDownloadRequester;
import download.task.PluginUpdateCallback;
import download.task.SoftProcessReportStrategy;
import app.download.helper.BigFileChecker;
import app.download.helper.DownloadQueueUtil;
import app.download.helper.DownloadTaskHelper;
import app.empty.EmptyPlaceholder;
import network.NetworkChecker;
import app.pelnevio.PelneVioUtil;
import app.pelnevio.SalesUsageConverter;
import selnono.RecoverSoftModel;
import prefs.SharedPrefsSettings;
import app.jump2.SafeStatReporter;

/**
 * Reached only through getInstance, as the constructor is private. Building the instance starts
 * the worker thread, reads stored tasks and registers a package receiver, so the first getInstance
 * call does that work on the calling thread.
 */
public final class DownloadCenter {
    /**
     * Cleared by the constructor and set true by every getInstance call once the instance exists.
     * A type 7 message handled while it is still false is posted again 500 ms later, so items
     * deleted at load are shown only after getInstance has returned.
     */
    private static boolean initialized;

    /**
     * volatile so the unsynchronized first null check in getInstance sees a fully built instance
     * published by the locked second check.
     */
    private static volatile DownloadCenter instance;

    /**
     * Collaborators are created before waitingQueue because its comparator reads pathProvider, and
     * startWorkerThread must set handler before loadTasks posts to it.
     */
    private DownloadCenter() {
        initialized = false;
        taskStore = new DownloadItemStore();
        normalTaskManager = new ServiceDownloadRequester();
        gameTaskManager = new LocalDownloadRequester();
        reporter = new SoftProcessReportStrategy();
        statistics = new DownloadResultStatistics();
        pathProvider = new DownloadItemProcessor();
        commercialUpdater = new DownloadEventForwarder();
        installHelper = new PluginUpdateCallback();
        logger = new DownloadTaskObserver();
         // poll hands out waiting items in the order pathProvider.compareItems gives, not in the
         // order they were added; 100 is only the starting capacity and the queue grows beyond it.
         // Iterating the queue, as contains and addAll do, does not follow that order.
         waitingQueue = new PriorityBlockingQueue<DownloadItem>(100, new Comparator<DownloadItem>() {
            @Override
            public int compare(DownloadItem o1, DownloadItem o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(DownloadItem o1, DownloadItem o2) {
                return pathProvider.compareItems(o1, o2);
            }
        });
        // Messages of type 8210 from the background service reach networkListener, which reads
        // Wi-Fi and mobile states from them and calls dispatchByNetwork.
        BackgroundServiceClient.getInstance().addListenerForType(networkListener, 8210);
        startWorkerThread();
        loadTasks();
        // Registered last, after every collection exists, since the receiver's added branch posts
        // type 5 messages that search allItems.
        registerInstallReceiver();
    }

    /**
     * start must come before getLooper, which waits until the thread has prepared its looper. The
     * Handler takes the worker itself as its Callback, so every message posted to handler runs
     * DownloadWorker.handleMessage on that one thread, one message at a time.
     */
    private void startWorkerThread() {
        DownloadWorker thread = new DownloadWorker("DownloadCenter");
        thread.start();
        handler = new Handler(thread.getLooper(), thread);
    }
    /**
     * True when getActiveTasks finds nothing: no normal or big-file task running and nothing
     * waiting, after finished big files are dropped. Paused, normal-queue and pre-download items
     * do not count.
     */
    public boolean isIdle() {
        return getActiveTasks().size() == 0;
    }

    private void loadTasks() {
        // Fills the waiting, paused, finished, all-items and pre-download collections from stored
        // records, each under its own lock. The returned items are deleted from the store and
        // then announced through message type 7.
        List<DownloadItem> allItems = taskStore.filterAndSplitTasks(pathProvider.getItemKey(), waitingLock, waitingQueue,  pausedLock, pausedQueue, finishedLock, finishedItems, itemsLock, this.allItems, preDownloadLock, preDownloadQueue);
        // Only a non-empty list is reported, deleted and posted. The type 7 case hands it to
        // logger.showBatchResult, retrying until initialized is true.
        if (allItems != null && allItems.size() > 0) {
            new SalesReporter().reportInstalled(allItems);
            taskStore.deleteItems(allItems);
            DownloadExtra downloadExtra = new DownloadExtra();
            downloadExtra.type = 7;
            downloadExtra.payload = allItems;
            Message message = this.handler.obtainMessage();
            message.obj = downloadExtra;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Sets autoStart back to true so scheduleNext may start pre-downloads again, then runs
     * scheduleNext through continuePreDownloadTask; pre-downloads still start only when nothing
     * else runs and Wi-Fi is connected.
     */
    public void resumeAll() {
        autoStart = true;
        networkAvailable.set(true);
        continuePreDownloadTask();
    }

    /**
     * autoStart is cleared first, so pre-downloads stay stopped until resumeAll. The Wi-Fi and
     * mobile states come straight from ConnectivityManager; if the lookup throws, both flags stay
     * false and dispatchByNetwork pauses everything. Example: Wi-Fi CONNECTED with mobile off
     * gives (true, false) and resumeAllTasks runs.
     */
    public void refreshNetworkState() {
        autoStart = false;
        networkAvailable.set(false);
        boolean wifi = false;
        boolean mobile = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.getState() != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                wifi = true;
            }
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.getState() != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
                mobile = true;
            }
        } catch (Throwable th) {
            FileLog.logError(this.toString(), th.toString());
        }
        this.dispatchByNetwork(wifi, mobile);

        new SalesReporter().recheckAndReport();
    }

    /**
     * Blanks sourceName on every item in allItems and finishedItems, each list under its own lock.
     * Only the in-memory items change; nothing is written to taskStore here.
     */
    public void clearItemLinks() {
        synchronized (itemsLock) {
            for (DownloadItem item : allItems) {
                item.sourceName = "";
            }
        }
        synchronized (finishedLock) {
            for (DownloadItem item : finishedItems) {
                item.sourceName = "";
            }
        }
    }

    /**
     * Double-checked locking builds the instance once; initialized is set on every call after the
     * constructor has returned, which is what releases type 7 messages held by the worker.
     */
    public static  DownloadCenter getInstance() {
        if (instance == null) {
            synchronized (DownloadCenter.class) {
                if (instance == null) {
                    instance = new DownloadCenter();
                }
            }
        }
        initialized = true;
        return instance;
    }

    /**
     * Runs the message types posted by the public methods: 0 normal add, 1 high-priority add, 2
     * pre-download add, 3 pause, 4 cancel, 5 package installed, 6 commercial field update, 7
     * load-time deletions, 10 package removed, 11 install started. Download callbacks and network
     * changes do not pass through here, which is why each collection still has its own lock.
     */
    private class DownloadWorker extends HandlerThread implements Handler.Callback {
        DownloadWorker(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // A message without a DownloadExtra is ignored; each case casts payload, extraPayload
            // and tag to the types its sender put there, so sender and case must agree.
            DownloadExtra extra = (DownloadExtra) msg.obj;
            if (null != extra) {
                switch (extra.type) {
                    case 0: {
                        List<DownloadItem> downloadList = (List<DownloadItem>) extra.payload;
                        FileLog.logInfo("DownloadCenter", "addDownloadList.size():" + downloadList.size());
                        // filterNewItems strips items that have neither an iconUrl nor tags, the
                        // fields toLDownloadInfo turns into appUrl and backupUrls, and reports
                        // them as paused; it changes and returns downloadList itself.
                        List<DownloadItem> needDownloadItems = filterNewItems(downloadList);
                        FileLog.logInfo("DownloadCenter", "needDownloadItems.size():" + needDownloadItems.size());
                        if (needDownloadItems.size() > 0) {
                            // Takes these items out of finishedItems, preDownloadQueue and
                            // preRunningTasks, and also returns every other running pre-download
                            // to preDownloadQueue and pauses it, so any add through this path
                            // stops running pre-downloads.
                            removeFromQueues(needDownloadItems);
                            // addItemsToLists resets each item to WAITING, merges it into or
                            // prepends it to allItems and stores it; only brand-new items come
                            // back, and those are what statistics counts.
                            List<DownloadItem> loadedItems = addItemsToLists(needDownloadItems);
                            statistics.onListStatusChanged(loadedItems);
                            // An item already in waitingQueue, matched by equals, is dropped here
                            // so it is not queued twice; its existing entry keeps its place.
                            List<DownloadItem> repeatedItems = new ArrayList();
                            synchronized (waitingLock) {
                                for (DownloadItem currentTask : needDownloadItems) {
                                    if (waitingQueue.contains(currentTask)) {
                                        repeatedItems.add(currentTask);
                                    }
                                }
                            }
                            needDownloadItems.removeAll(repeatedItems);

                            List<DownloadItem> pauseItems = new ArrayList<DownloadItem>();
                            synchronized (waitingLock) {
                                NetworkType net = NetworkUtil.getNetworkType();
                                for (DownloadItem item : needDownloadItems) {
                                    app.report2.SoftUseUploadController.reportCount(33814, false);
                                    // wifiOnly items are held back only on a network that is up
                                    // but not Wi-Fi. With no network they still enter
                                    // waitingQueue, and scheduleNext moves them to pausedQueue if
                                    // the network is still UNAVAILABLE, since it starts nothing
                                    // then. Example: mobile data with wifiOnly true goes to
                                    // pauseItems; Wi-Fi, or wifiOnly false, goes to waitingQueue.
                                    if (item.wifiOnly && net != NetworkType.WIFI && net != NetworkType.UNAVAILABLE) {
                                        pauseItems.add(item);
                                    } else {
                                        waitingQueue.add(item);
                                    }
                                }
                            }
                            // These PAUSE statuses are set in memory; for each item
                            // logger.removeItem is called with its apkMd5 and listeners receive
                            // onCancelled.
                            for (DownloadItem item : pauseItems) {
                                item.status = DownloadStatus.PAUSE;
                            }
                            if (pauseItems.size() > 0) {
                                synchronized (pausedLock) {
                                    pausedQueue.addAll(pauseItems);
                                }
                                for (DownloadItem item : pauseItems) {
                                    logger.removeItem(item.apkMd5);
                                    synchronized (listenerLock) {
                                        for (DownloadCallback callback : listeners) {
                                            if (callback != null) {
                                                callback.onCancelled(item.apkMd5);
                                            }
                                        }
                                    }
                                }
                            }
                            // Fills free slots from waitingQueue, rechecking the network as it
                            // polls.
                            scheduleNext(false);
                        }
                        break;
                    }
                    // High-priority items skip waitingQueue: after the shared filtering and list
                    // updates, items already running are dropped and the rest are either held in
                    // normalQueue or put into bigRunningTasks and started at once, without regard
                    // to maxConcurrent.
                    case 1: {
                        FileLog.logInfo("DownloadCenter", "ADD_HIGHT_TASK");
                        List<DownloadItem> highPriorityItems = (List<DownloadItem>) extra.payload;

                        List<DownloadItem> filteredItems = filterNewItems(highPriorityItems);
                        if (filteredItems.size() > 0) {
                            removeFromQueues(filteredItems);
                            List<DownloadItem> addedItems = addItemsToLists(filteredItems);
                            statistics.onListStatusChanged(addedItems);
                            // Items already tracked in bigRunningTasks or runningTasks are removed
                            // from filteredItems so a running download is not started a second
                            // time.
                            synchronized (bigRunningLock) {
                                if (bigRunningTasks.size() > 0) {
                                    for (Map.Entry<String, DownloadItem> entry : bigRunningTasks.entrySet()) {
                                        DownloadItem bigTask = entry.getValue();
                                        if (bigTask != null && filteredItems.contains(bigTask)) {
                                            filteredItems.remove(bigTask);
                                        }
                                    }
                                }
                            }
                            synchronized (runningLock) {
                                if (runningTasks.size() > 0) {
                                    for (Map.Entry<String, DownloadItem> entry : runningTasks.entrySet()) {
                                        DownloadItem task = entry.getValue();
                                        if (task != null && filteredItems.contains(task)) {
                                            filteredItems.remove(task);
                                        }
                                    }
                                }
                            }
                            NetworkType net = NetworkUtil.getNetworkType();
                            List<DownloadItem> hasCompleted = new ArrayList();
                            for (DownloadItem item : filteredItems) {
                                // findTaskByName searches copies from getVisibleTasks.
                                // addItemsToLists has just set this item to WAITING, so FINISH
                                // here can come from getVisibleTasks marking a copy finished when
                                // installTime is positive and BigFileDownloadManager reports
                                // COMPLETED; such items are skipped rather than started.
                                DownloadItem oldItem = findTaskByName(item.apkMd5);
                                if (oldItem == null || oldItem.status != DownloadStatus.FINISH) {
                                    app.report2.SoftUseUploadController.reportCount(33814, false);
                                    // Held back when the network is not Wi-Fi and either nothing
                                    // is up or the item is wifiOnly. Example: mobile data with
                                    // wifiOnly false starts now; no network holds it whatever
                                    // wifiOnly says. Held items go to normalQueue, are stored as
                                    // PAUSE and reported with onPausedChanged(false);
                                    // resumeAllTasks and schedulePendingTasks later send
                                    // normalQueue back through addHighPriorityTasks.
                                    if (net != NetworkType.WIFI && (net == NetworkType.UNAVAILABLE || item.wifiOnly)) {
                                        DownloadQueueUtil.addToQueue(item, normalLock, normalQueue);
                                        synchronized (listenerLock) {
                                            for (DownloadCallback callback : listeners) {
                                                if (callback != null) {
                                                    callback.onPausedChanged(item.apkMd5, false);
                                                }
                                            }
                                        }
                                        List<DownloadItem> items = new ArrayList<DownloadItem>();
                                        items.add(item);
                                        item.status = DownloadStatus.PAUSE;
                                        taskStore.updateItems(items);
                                    } else {
                                        // Items started from this case are tracked in
                                        // bigRunningTasks, not runningTasks, so scheduleNext does
                                        // not count them against maxConcurrent.
                                        synchronized (bigRunningLock) {
                                            bigRunningTasks.put(item.apkMd5, item);
                                        }
                                    }
                                } else {
                                    hasCompleted.add(oldItem);
                                }
                            }
                            // hasCompleted holds the copies returned by findTaskByName, so
                            // removeAll relies on DownloadItem.equals matching them to the items
                            // in filteredItems.
                            if (hasCompleted.size() > 0) {
                                filteredItems.removeAll(hasCompleted);
                            }
                            // startItems re-reports stale items and splits the list between the
                            // two requesters through dispatchAdd.
                            startItems(filteredItems);
                            logger.setLoading(false);
                        }
                        break;
                    }
                    // Pre-download items only get their target path, join preDownloadQueue and are
                    // stored; they are not added to allItems here. scheduleNext starts them only
                    // when nothing else runs, autoStart is true and Wi-Fi is connected.
                    case 2: {
                        List<DownloadItem> preDownloadItems = (List<DownloadItem>) extra.payload;
                        List<DownloadItem> filteredItems = filterNewItems(preDownloadItems);
                        if (filteredItems.size() > 0) {
                            for (DownloadItem item : filteredItems) {
                                item.versionName = pathProvider.getItemKey() + File.separator + item.apkMd5;
                            }
                            synchronized (preDownloadLock) {
                                preDownloadQueue.addAll(filteredItems);
                            }
                            taskStore.addItems(filteredItems);
                            scheduleNext(false);
                        }
                        break;
                    }
                    // pauseTasks has already set these items to PAUSE and taken them out of the
                    // running maps and queues on the caller's thread; this case tells the
                    // requesters, listeners and store.
                    case 3: {
                        DownloadCallback downloadCallback = (DownloadCallback) extra.payload;
                        List<String> pausedItems = (List<String>) extra.extraPayload;
                        List<DownloadItem> taggedItems = (List<DownloadItem>) extra.tag;
                        if (pausedItems != null && pausedItems.size() > 0) {
                            // takeItemsByName set position to 0, so findTaskByName inside
                            // handlePause still finds these items among the visible tasks when
                            // choosing the big-file or normal requester.
                            handlePause(pausedItems);
                            for (String item : pausedItems) {
                                logger.setItemChecked(item, true);
                                synchronized (listenerLock) {
                                    for (DownloadCallback callback : listeners) {
                                        // The callback that asked for the pause is skipped, since
                                        // it made the change itself; a null caller means every
                                        // listener is told.
                                        if (callback != null && (downloadCallback == null || downloadCallback != callback)) {
                                            callback.onPausedChanged(item, true);
                                        }
                                    }
                                }
                            }
                            int checkedCount = 0;
                            // checked marks autoInstall items already counted, so only the first
                            // pause of such an item adds to onPendingCountChanged. Example: three
                            // autoInstall items of which one was checked before give a count of 2.
                            for (DownloadItem pausedItem : taggedItems) {
                                if (pausedItem.autoInstall && !pausedItem.checked) {
                                    checkedCount++;
                                    pausedItem.checked = true;
                                }
                            }
                            if (checkedCount > 0) {
                                statistics.onPendingCountChanged(checkedCount);
                            }
                            taskStore.updateItems(taggedItems);
                            // The paused items freed their slots, so waiting items can take them.
                            scheduleNext(false);
                        }
                        break;
                    }
                    // Cancelling removes items for good: requesters are told, the items leave
                    // every queue, map and allItems, their files are deleted and their stored
                    // records removed.
                    case 4: {
                        DownloadCallback downloadCallback = (DownloadCallback) extra.payload;
                        List<String> canceledItemsNames = (List<String>) extra.extraPayload;
                        if (canceledItemsNames != null && canceledItemsNames.size() > 0) {
                            // handleCancel runs before the items leave allItems because it looks
                            // each name up through findTaskByName to pick the big-file or normal
                            // requester; after removal the lookup would find nothing.
                            handleCancel(canceledItemsNames);
                            List<DownloadItem> removeItems = takeItemsByName(canceledItemsNames, false);
                            synchronized (itemsLock) {
                                allItems.removeAll(removeItems);
                            }
                            for (String item : canceledItemsNames) {
                                // The downloaded file sits at the download directory plus apkMd5,
                                // the same path addItemsToLists gives versionName; a missing file
                                // is skipped.
                                File file = new File(pathProvider.getItemKey() + File.separator + item);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            logger.showBatchResult(removeItems);

                            synchronized (listenerLock) {
                                for (DownloadCallback callback : listeners) {
                                    if (callback != null && (downloadCallback == null || downloadCallback != callback)) {
                                        callback.onPackagesChecked(canceledItemsNames);
                                    }
                                }
                            }
                            // canceledCount counts autoInstall items that had been marked checked,
                            // while every removed item counts toward onPausedCountChanged.
                            int canceledCount = 0;
                            for (DownloadItem itemToCheck : removeItems) {
                                if (itemToCheck.autoInstall && itemToCheck.checked) {
                                    canceledCount++;
                                }
                            }
                            if (canceledCount > 0) {
                                statistics.onWaitingCountChanged(canceledCount);
                            }
                            if (removeItems.size() > 0) {
                                statistics.onPausedCountChanged(removeItems.size());
                            }
                            // Removes the cancelled records from taskStore.
                            taskStore.deleteItems(removeItems);
                            scheduleNext(false);
                        }
                        break;
                    }
                    // Handles an installed package. Only the first item whose packageName matches
                    // ignoring case and whose status is FINISH or INSTALLING is treated as
                    // installed; if none qualifies, installHelper gets empty values and -1.
                    case 5: {
                        String installedPackageName = (String) extra.payload;
                        app.report2.SoftUseUploadController.reportCount(34087, false);
                        reportAutoInstallState();
                        if (!TextUtils.isEmpty(installedPackageName)) {
                            DownloadItem toRemove = null;
                            synchronized (itemsLock) {
                                for (DownloadItem item : allItems) {
                                    if (item.packageName == null || !item.packageName.equalsIgnoreCase(installedPackageName)) {
                                        continue;
                                    }
                                    if (item.status == DownloadStatus.FINISH || item.status == DownloadStatus.INSTALLING) {
                                        toRemove = item;
                                        break;
                                    }
                                }
                            }
                            if (toRemove != null) {
                                // Each success is prepended to the INSTALL_SUCCESS_ITEMS string
                                // list as appName@@@packageName@@@downloadUrl, for example
                                // Foo@@@com.a@@@u, so the newest entry is first; nothing trims the
                                // list here, and the type 10 case removes an entry by package
                                // name.
                                ArrayList<String> top5List = SharedPrefsSettings.getInstance().getStringList("INSTALL_SUCCESS_ITEMS");
                                StringBuilder sb = new StringBuilder();
                                sb.append(toRemove.appName).append("@@@").append(toRemove.packageName).append("@@@")
                                        .append(toRemove.downloadUrl);
                                if (null == top5List) {
                                    top5List = new ArrayList<String>();
                                }
                                top5List.add(0, sb.toString());
                                SharedPrefsSettings.getInstance().putStringList("INSTALL_SUCCESS_ITEMS", top5List);
                                app.report2.SoftUseUploadController.reportCount(34088, false);
                                // Counts the install under one of two counters depending on
                                // whether PelneVioUtil treats recommendId as offline, then reports
                                // a sales entity of type 4, a behavior record of type 4 and the
                                // result to SafeStatReporter.
                                if (PelneVioUtil.isOfflineProduct(toRemove.recommendId)) {
                                    app.report2.SoftUseUploadController.reportCount(34064, false);
                                } else {
                                    app.report2.SoftUseUploadController.reportCount(34063, false);
                                }
                                SalesUsageInfoEntity entity = SalesUsageConverter.fromDownloadItem(toRemove);
                                entity.type = 4;
                                sales.alliance.SalesReporter.getInstance().reportSales(entity);
                                BehaviorRecord record = new BehaviorRecord(4, toRemove.packageName, System.currentTimeMillis());
                                BehaviorReporter.report(record);
                                SafeStatReporter.reportResult(toRemove.packageName, toRemove.recommendId);
                                // The installed item leaves allItems, the view and the store, so
                                // getTaskStatus reports NORMAL for it afterwards unless its file
                                // and a finishedItems entry remain.
                                synchronized (itemsLock) {
                                    allItems.remove(toRemove);
                                }
                                logger.showMessage(toRemove.apkMd5);
                                synchronized (listenerLock) {
                                    for (DownloadCallback callback : listeners) {
                                        if (callback != null) {
                                            callback.onRemoved(toRemove.apkMd5);
                                        }
                                    }
                                }
                                List<DownloadItem> delItems = new ArrayList();
                                delItems.add(toRemove);
                                taskStore.deleteItems(delItems);
                                installHelper.onErrorReported(toRemove.packageName, toRemove.pageTitle, toRemove.versionCode);
                            } else {
                                installHelper.onErrorReported("", "", -1);
                            }
                        }
                        break;
                    }
                    // Copies new commercial fields onto the first unfinished task for the same
                    // package; tasks that are FINISH, INSTALLING or INSTALL_SUCCESS are left as
                    // they are.
                    case 6: {
                        DownloadItem downloadItem = (DownloadItem) extra.payload;
                        if (downloadItem != null) {
                            synchronized (itemsLock) {
                                for (DownloadItem item : allItems) {
                                    if (item.packageName.equals(downloadItem.packageName)
                                            && item.status != DownloadStatus.FINISH
                                            && item.status != DownloadStatus.INSTALLING
                                            && item.status != DownloadStatus.INSTALL_SUCCESS) {
                                        // By Java precedence this reads channel-equal || (both
                                        // have an installable suffix). Example: two items with
                                        // different channels still match when both pass
                                        // hasInstallableSuffix.
                                        if (StringUtil.nullToEmpty(item.channel).equals(downloadItem.channel) || DownloadTaskHelper.hasInstallableSuffix(item)
                                                && DownloadTaskHelper.hasInstallableSuffix(downloadItem)) {
                                            item.extraInfo = downloadItem.extraInfo;
                                            item.reportInfo = downloadItem.reportInfo;
                                            // iconPath becomes the current time in milliseconds as
                                            // a string, so each update hands listeners a new value
                                            // in onRecordUpdated.
                                            item.iconPath = String.valueOf(System.currentTimeMillis());
                                            commercialUpdater.onItemChanged(item);
                                            FileLog.logInfo("SoftProcessReportStrategy","新的商业化字段" + item.packageName + ":" + item.extraInfo);

                                            List<DownloadItem> list = new ArrayList<DownloadItem>();
                                            list.add(item);

                                            taskStore.updateItems(list);
                                                
                                            String itemKey = item.apkMd5;
                                            String itemName = item.extraInfo;
                                            String iconPath = item.iconPath;
                                            if (!TextUtils.isEmpty(itemKey)) {
                                                synchronized (listenerLock) {
                                                    for (DownloadCallback callback : listeners) {
                                                        if (callback != null) {
                                                            callback.onRecordUpdated(itemKey, itemName, iconPath);
                                                        }
                                                    }
                                                }
                                            }
                                            // Stops at the first matching task; later tasks for
                                            // the same package are not updated.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Load-time deletions wait for initialized: until getInstance has returned,
                    // the same list is posted again every 500 ms, and a null or empty list is
                    // dropped instead of retried.
                    case 7: {
                        if (initialized) {
                            List<DownloadItem> deletedItems = (List<DownloadItem>) extra.payload;
                            if (deletedItems != null && deletedItems.size() > 0) {
                                if (logger != null) {
                                    FileLog.logInfo("DownloadCenter", "NOTIFY_INIT_DATA_DELETE:" + deletedItems.size());
                                    logger.showBatchResult(deletedItems);
                                }
                            } else {
                                FileLog.logInfo("DownloadCenter", "NOTIFY_INIT_DATA_DELETE: null");
                            }
                        } else {
                            FileLog.logInfo("DownloadCenter", "NOTIFY_INIT_DATA_DELETE: 还没初始化完成");
                            List<DownloadItem> items = (List<DownloadItem>) extra.payload;
                            if (items != null && items.size() > 0) {
                                DownloadExtra request = new DownloadExtra();
                                request.type = 7;
                                request.payload = items;
                                Message message = DownloadCenter.this.handler.obtainMessage();
                                message.obj = request;
                                DownloadCenter.this.handler.sendMessageDelayed(message, 500);
                            }
                        }
                        break;
                    }
                    case 11: {
                        String installingPackageName = (String) extra.payload;
                        if (!TextUtils.isEmpty(installingPackageName)) {
                            List<DownloadItem> installingItems = new ArrayList<DownloadItem>();
                            synchronized (itemsLock) {
                                for (DownloadItem item : allItems) {
                                    // Same package match as type 5 (case ignored); only a finished
                                    // download moves on to INSTALLING.
                                    if (item.packageName != null && item.packageName.equalsIgnoreCase(installingPackageName)
                                            && item.status == DownloadStatus.FINISH) {
                                        item.status = DownloadStatus.INSTALLING;
                                        installingItems.add(item);
                                    }
                                }
                            }
                            if (installingItems.size() > 0) {
                                // Saved like the other status changes; the screens read it back
                                // through getTaskStatus.
                                taskStore.updateItems(installingItems);
                            }
                        }
                        break;
                    }
                    // Removes the first INSTALL_SUCCESS_ITEMS entry that contains the package name
                    // anywhere in it. The match is a plain substring test, so removing com.a also
                    // matches an entry for com.ab if that one comes first.
                    case 10: {
                        String uninstallPackage = (String) extra.payload;
                        ArrayList<String> top5List = SharedPrefsSettings.getInstance().getStringList("INSTALL_SUCCESS_ITEMS");
                        String matchedStr = null;
                        if (top5List != null) {
                            for (String str : top5List) {
                                if (str.contains(uninstallPackage)) {
                                    matchedStr = str;
                                    break;
                                }
                            }
                            if (matchedStr != null) {
                                top5List.remove(matchedStr);
                            }
                        }
                        SharedPrefsSettings.getInstance().putStringList("INSTALL_SUCCESS_ITEMS", top5List);
                    }
                    default:
                        break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which for a plain
            // Handler does nothing.
            return false;
        }
    }

    /**
     * Takes the NetworkChangeObject from the bundle key NETWORKINFO and passes previousState
     * CONNECTED as the Wi-Fi flag and currentState CONNECTED as the mobile flag; a message without
     * it is ignored. Example: previousState CONNECTED gives wifi true, and resumeAllTasks runs
     * whatever currentState is.
     */
    private final MessageListener networkListener = new MessageListener() {
        @Override
        public void onMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null || data.getParcelable("NETWORKINFO") == null) {
                return;
            }
            NetworkChangeObject info = (NetworkChangeObject) data.getParcelable("NETWORKINFO");
            boolean wifi = info.previousState != null && info.previousState == NetworkInfo.State.CONNECTED;
            boolean mobile = info.currentState != null && info.currentState == NetworkInfo.State.CONNECTED;
            FileLog.logError("DownloadCenter", "wifiActive:" + wifi + " mobileActive:" + mobile);
            dispatchByNetwork(wifi, mobile);
        }
    };

    /**
     * Directory from pathProvider.getItemKey; downloaded files are named by apkMd5 inside it, as
     * getTaskStatus and getFinishedItems assume.
     */
    public String getDownloadDir() {
        return pathProvider.getItemKey();
    }

    /**
     * Duplicates are ignored. Notifications iterate listeners while holding listenerLock, so
     * adding or removing waits for any notification in progress to finish.
     */
    public void addListener(DownloadCallback listener) {
        synchronized (listenerLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DownloadCallback listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Limits runningTasks in scheduleNext and, separately, preRunningTasks in startPreDownloads;
     * bigRunningTasks has no limit. With the default of 2, up to two normal downloads and two
     * pre-downloads can be tracked at once.
     */
    public void setMaxConcurrent(int max) {
        maxConcurrent = max;
    }

    /**
     * Null or empty lists are ignored. The items are found and taken out of the running maps and
     * queues right away on the caller's thread, so a scheduleNext running meanwhile no longer sees
     * them; requesters, listeners and store are updated later in the type 3 case.
     */
    public void pauseTasks(DownloadCallback callback, List<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<DownloadItem> pausedItems = takeItemsByName(list, true);
        DownloadExtra extra = new DownloadExtra();
        extra.type = 3;
        extra.payload = callback;
        extra.extraPayload = list;
        extra.tag = pausedItems;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * Unlike pauseTasks, all the work, including finding the items, happens on the worker thread
     * in the type 4 case, which ignores a null or empty list.
     */
    public void cancelTasks(DownloadCallback callback, List<String> list) {
        DownloadExtra extra = new DownloadExtra();
        extra.type = 4;
        extra.payload = callback;
        extra.extraPayload = list;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * Looks each name up in order: running maps, then waiting, paused and normal queues, then
     * preDownloadQueue, then allItems and finishedItems. The first hit is set to PAUSE with
     * position 0 and removed from where it was found; a hit in the last step only has its fields
     * changed. Names found nowhere are skipped.
     */
    private List<DownloadItem> takeItemsByName(List<String> names, boolean paused) {
        List<DownloadItem> found = new ArrayList();
        for (String itemName : names) {
            DownloadItem task = findRunningTask(itemName);
            if (task != null) {
                task.status = DownloadStatus.PAUSE;
                // position 0 puts the item among those getVisibleTasks returns (0 or 3) and keeps
                // onDownloadSuccess from adding it to finishedItems, which takes position 1 only.
                task.position = 0;

                removeRunningTask(itemName);
                found.add(task);
            } else {
                DownloadItem running = findInWaitingQueues(itemName);

                if (running != null) {
                    running.status = DownloadStatus.PAUSE;
                    running.position = 0;
                    // findInWaitingQueues does not say which queue held the item, so it is removed
                    // from all three.
                    DownloadQueueUtil.removeFromQueue(running, waitingLock, waitingQueue);
                    DownloadQueueUtil.removeFromQueue(running, pausedLock, pausedQueue);
                    DownloadQueueUtil.removeFromQueue(running, normalLock, normalQueue);
                    found.add(running);
                } else {
                    DownloadItem pausedTask = DownloadQueueUtil.findByName(itemName, preDownloadLock, (Collection) preDownloadQueue);
                    if (pausedTask != null) {
                        pausedTask.status = DownloadStatus.PAUSE;
                        pausedTask.position = 0;
                        DownloadQueueUtil.removeFromQueue(pausedTask, preDownloadLock, preDownloadQueue);
                        found.add(pausedTask);
                    } else {
                        DownloadItem filterItem = findInAllItems(itemName);
                        if (filterItem != null) {
                            filterItem.status = DownloadStatus.PAUSE;
                            filterItem.position = 0;
                            found.add(filterItem);
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * allItems is searched before finishedItems, so an item present in both comes from allItems.
     */
    private DownloadItem findInAllItems(String name) {
        DownloadItem filterItem = DownloadQueueUtil.findByName(name, itemsLock, allItems);
        if (filterItem != null) {
            return filterItem;
        }
        return DownloadQueueUtil.findByName(name, finishedLock, finishedItems);
    }

    /**
     * Makes room for a new add. Each incoming item is taken out of finishedItems, preDownloadQueue
     * and preRunningTasks, and those stored records are deleted, to be stored again by
     * addItemsToLists. Every other running pre-download goes back into preDownloadQueue, then all
     * these names go to handlePause and preRunningTasks is emptied. Example: pre-downloads A and B
     * running and A added again: A's record is deleted, B returns to the queue, handlePause gets
     * [A, B].
     */
    private void removeFromQueues(List<DownloadItem> list) {
        List<DownloadItem> removedTasks = new ArrayList();
        List<String> removeRunningItems = new ArrayList();
        List<DownloadItem> runningItems = new ArrayList();
        for (DownloadItem item : list) {
            synchronized (finishedLock) {
                if (finishedItems.contains(item)) {
                    removedTasks.add(item);
                    finishedItems.remove(item);
                }
            }
            synchronized (preDownloadLock) {
                if (preDownloadQueue.contains(item)) {
                    removedTasks.add(item);
                    preDownloadQueue.remove(item);
                }
            }
            synchronized (preRunningLock) {
                if (preRunningTasks.containsValue(item)) {
                    removedTasks.add(item);
                    removeRunningItems.add(item.apkMd5);
                    preRunningTasks.remove(item.apkMd5);
                }
            }
        }
        if (removedTasks.size() > 0) {
            taskStore.deleteItems(removedTasks);
        }
        synchronized (preRunningLock) {
            if (preRunningTasks.size() > 0) {
                for (Map.Entry<String, DownloadItem> entry : preRunningTasks.entrySet()) {
                    removeRunningItems.add(entry.getKey());
                    runningItems.add(entry.getValue());
                }
            }
        }
        if (runningItems.size() > 0) {
            List<DownloadItem> addPreDownloadItems = runningItems;
            for (DownloadItem item : addPreDownloadItems) {
                synchronized (preDownloadLock) {
                    if (!preDownloadQueue.contains(item)) {
                        preDownloadQueue.add(item);
                    }
                }
            }
        }
        handlePause(removeRunningItems);
        synchronized (preRunningLock) {
            preRunningTasks.clear();
        }
    }

    /**
     * Registers items for download and returns only those new to allItems. Every item becomes
     * WAITING with versionName set to the download directory plus apkMd5, and leaves pausedQueue
     * and normalQueue. An item equal to an existing one replaces it in place after
     * pathProvider.onItemReplaced merges the two, and is updated in the store; a new one gets
     * fresh timing fields, is prepended, stored and announced with onItemsLoaded.
     */
    private List<DownloadItem> addItemsToLists(List<DownloadItem> list) {
        List<DownloadItem> newTasks = new ArrayList();
        List<DownloadItem> updateTasks = new ArrayList();
        for (DownloadItem item : list) {
            item.status = DownloadStatus.WAITING;
            String itemName = item.apkMd5;
            item.versionName = pathProvider.getItemKey() + File.separator + itemName;
            synchronized (itemsLock) {
                if (allItems.contains(item)) {
                    int idx = allItems.indexOf(item);
                    if (idx >= 0) {
                        DownloadItem existItem = allItems.get(idx);
                        // Holds the incoming extraInfo before onItemReplaced merges, so the
                        // comparison shows whether the merge changed it; if it did, the commercial
                        // reports are sent again and listeners get onRecordUpdated.
                        String oldExtraInfo = item.extraInfo;
                        pathProvider.onItemReplaced(item, existItem);
                        if (!StringUtil.nullToEmpty(oldExtraInfo).equals(item.extraInfo)) {
                            reporter.onInstallSuccess(item);
                            reporter.onInstallCancelled(item);

                            synchronized (listenerLock) {
                                for (DownloadCallback callback : listeners) {
                                    if (callback != null) {
                                        callback.onRecordUpdated(item.apkMd5, item.extraInfo, item.iconPath);
                                    }
                                }
                            }
                        }
                        FileLog.logInfo("SoftProcessReportStrategy","添加任务后的更新" + item.packageName + ":" + item.extraInfo);
                        // The merged incoming object takes the existing entry's index, so later
                        // lookups find it while its list position is kept.
                        allItems.set(idx, item);

                        updateTasks.add(item);
                        item.lastReport = System.currentTimeMillis();
                    }
                } else {
                    if (TextUtils.isEmpty(item.iconPath)) {
                        item.iconPath = String.valueOf(System.currentTimeMillis());
                    }
                    item.apkPath = null;
                    item.startTime = 0L;
                    item.createTime = 0L;
                    item.finishTime = 0L;
                    // savePath becomes the current time in milliseconds as a string, as does
                    // iconPath when it was empty.
                    item.savePath = String.valueOf(System.currentTimeMillis());

                    newTasks.add(item);
                    // Prepended so allItems lists the newest task first.
                    allItems.add(0, item);
                    item.lastReport = System.currentTimeMillis();
                }
            }
            // lastCheckTime is set on the first add only and kept across re-adds.
            if (item.lastCheckTime == 0L) {
                item.lastCheckTime = System.currentTimeMillis();
            }
            DownloadQueueUtil.removeFromQueue(item, pausedLock, pausedQueue);
            DownloadQueueUtil.removeFromQueue(item, normalLock, normalQueue);
        }
        if (updateTasks.size() > 0) {
            taskStore.updateItems(updateTasks);
        }
        if (newTasks.size() > 0) {
            taskStore.addItems(newTasks);
            logger.refreshList(newTasks);

            synchronized (listenerLock) {
                for (DownloadCallback callback : listeners) {
                    if (callback != null) {
                        callback.onItemsLoaded(newTasks);
                    }
                }
            }
        }
        return newTasks;
    }

    /**
     * Stops running pre-downloads and clears autoStart, so scheduleNext will not start them again
     * until resumeAll. Each one is set to PAUSE, returned to preDownloadQueue unless already
     * there, and passed to handlePause.
     */
    public void pauseAllPreDownloads() {
        autoStart = false;
        List<String> pausedTasks = new ArrayList();
        List<DownloadItem> pausedItems = new ArrayList();
        synchronized (preRunningLock) {
            if (preRunningTasks.size() > 0) {
                for (Map.Entry<String, DownloadItem> entry : preRunningTasks.entrySet()) {
                    pausedTasks.add(entry.getKey());
                    entry.getValue().status = DownloadStatus.PAUSE;
                    pausedItems.add(entry.getValue());
                }
            }
        }
        if (pausedItems.size() > 0) {
            List<DownloadItem> list = pausedItems;
            for (DownloadItem task : list) {
                synchronized (preDownloadLock) {
                    if (!preDownloadQueue.contains(task)) {
                        preDownloadQueue.add(task);
                    }
                }
            }
        }
        if (pausedTasks.size() > 0) {
            handlePause(pausedTasks);
        }
        synchronized (preRunningLock) {
            preRunningTasks.clear();
        }
    }

    /**
     * Copies the list so the worker does not see later changes by the caller. A null list makes
     * the copy constructor throw; the catch leaves copy null and nothing is posted, as with an
     * empty list.
     */
    public void addPreDownloadTasks(List<DownloadItem> list) {
        List<DownloadItem> copy = null;
        try {
            copy = new CopyOnWriteArrayList<DownloadItem>(list);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (null == copy || copy.size() <= 0) {
            return;
        }
        DownloadExtra extra = new DownloadExtra();
        extra.type = 2;
        extra.payload = copy;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * Runs scheduleNext, which starts pre-downloads only when nothing is running, autoStart is
     * true and Wi-Fi is connected.
     */
    public void continuePreDownloadTask() {
        FileLog.logInfo("DownloadCenter", "continuePreDownloadTask");
        scheduleNext(false);
    }

    /**
     * A null item is ignored; matching and field copying happen in the type 6 case.
     */
    public void updateCommercialFields(DownloadItem downloadItem) {
        if (downloadItem != null) {
            DownloadExtra extra = new DownloadExtra();
            extra.type = 6;
            extra.payload = downloadItem;
            Message message = handler.obtainMessage();
            message.obj = extra;
            handler.sendMessage(message);
        }
    }

    /**
     * pathProvider prepares the batch and hands the result to onItemsReady. There an empty result
     * ends the add; otherwise the items are reported, passed to onBatchUpdated, whose failures are
     * only printed and sent to CrashReport, and then started through startDownloadItems, whose
     * storage exceptions onItemsReady declares.
     */
    public void addNormalDownloadTasks(final List<DownloadItem> list) throws StorageUnavailableException, InsufficientSpaceException {
        if (null == list || list.size() <= 0) {
            FileLog.logInfo("DownloadCenter", "addNormalDownloadTask: 空的");
            return;
        }
        pathProvider.onBatchAddedWithOption(list,
                new  BatchReadyCallback() {
                    @Override
                    public void onItemsReady(List<DownloadItem> processedList) throws StorageUnavailableException,
                            InsufficientSpaceException {
                        if (processedList == null || processedList.size() == 0) {
                            return;
                        }
                        List<DownloadItem> itemsToPersist = new ArrayList(processedList);
                        reportRecoverItems(itemsToPersist);
                        try {
                            pathProvider.onBatchUpdated(itemsToPersist);
                        } catch (Throwable th) {
                            th.printStackTrace();
                            CrashReport.handleCatchException(Thread.currentThread(), th, th.getMessage(), null);
                        }
                        startDownloadItems(itemsToPersist);
                    }
                });
    }

    /**
     * Posts a single EmptyPlaceholder on the default EventBus when at least one item has scene
     * OBTEREL_RECOVER; three recover items still give one post, none gives no post.
     */
    private void reportRecoverItems(List<DownloadItem> itemsToReport) {
        int recoverCount = 0;
        if (!CollectionUtils.isCollectionEmpty(itemsToReport)) {
            for (int i = 0; i < itemsToReport.size(); i++) {
                if (itemsToReport.get(i).scene == DownloadScene.OBTEREL_RECOVER) {
                    recoverCount++;
                }
            }
        }
        if (recoverCount > 0) {
            EventBus.getDefault().post(new EmptyPlaceholder());
        }
    }

    /**
     * Every item is logged and reported as a sales entity of type 1 before persistItems.
     * persistItems can throw InsufficientSpaceException or StorageUnavailableException, and it
     * runs before the type 0 message is posted, so if it throws nothing is queued.
     */
    private void startDownloadItems(List<DownloadItem> items) throws InsufficientSpaceException, StorageUnavailableException {
        List<DownloadItem> copyList = null;
        try {
            copyList = new CopyOnWriteArrayList<DownloadItem>(items);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (copyList != null) {
            for (DownloadItem item : copyList) {
                FileLog.logInfo("testdownloadorder", "添加进来的顺序:" + item.channel + ":" + item.fileSize);
                FileLog.logInfo("SoftProcessReportStrategy","添加下载任务：" + item.packageName + ":" + item.recommendId + ":" + item.extraInfo);
                FileLog.logInfo("DownloadCenter","添加下载任务：" + item.packageName + ":" + item.recommendId + ":" + item.extraInfo);
                if (PelneVioUtil.isOfflineProduct(item.recommendId)) {
                    app.report2.SoftUseUploadController.reportCount(34060, false);
                } else {
                    app.report2.SoftUseUploadController.reportCount(34059, false);
                }
                SalesUsageInfoEntity salesEntity = SalesUsageConverter.fromDownloadItem(item);
                salesEntity.type = 1;
                sales.alliance.SalesReporter.getInstance().reportSales(salesEntity);
            }
        }
        persistItems(copyList);

        DownloadExtra extra = new DownloadExtra();
        extra.type = 0;
        extra.payload = copyList;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * Same path as addNormalDownloadTasks, including its empty-list check.
     */
    public void retryAddDownloadTasks(List<DownloadItem> list) throws StorageUnavailableException, InsufficientSpaceException {
        if (null == list || list.size() == 0) {
            return;
        }
        addNormalDownloadTasks(list);
    }

    /**
     * pathProvider.onItemAdded sees every item first. Items with an empty iconUrl and no tags are
     * removed from the caller's own list, marked checked in logger and reported with
     * onPausedChanged(true). A non-empty input returns that same list object; null or empty
     * returns a new empty list. Example: [A with iconUrl, B with neither] notifies B and returns
     * the list holding only A.
     */
    private List<DownloadItem> filterNewItems(List<DownloadItem> list) {
        List<DownloadItem> filteredItems = new ArrayList();
        if (list != null && list.size() > 0) {
            for (DownloadItem item : list) {
                pathProvider.onItemAdded(item);

                if (TextUtils.isEmpty(item.iconUrl) && item.tags.size() == 0) {
                    filteredItems.add(item);
                }
            }
            if (filteredItems.size() > 0) {
                for (DownloadItem item : filteredItems) {
                    synchronized (listenerLock) {
                        logger.setItemChecked(item.apkMd5, true);
                        for (DownloadCallback callback : listeners) {
                            if (callback != null) {
                                callback.onPausedChanged(item.apkMd5, true);
                            }
                        }
                    }
                }
                list.removeAll(filteredItems);
            }
            return list;
        }
        return filteredItems;
    }

    /**
     * Like addNormalDownloadTasks, but the prepared items go to the type 1 case and skip
     * waitingQueue. schedulePendingTasks and resumeAllTasks also use it to resubmit normalQueue,
     * and they put the items back into normalQueue when a storage exception reaches them.
     */
    public void addHighPriorityTasks(List<DownloadItem> list) throws StorageUnavailableException, InsufficientSpaceException {
        if (null == list || list.size() <= 0) {
            FileLog.logInfo("DownloadCenter", "addNormalDownloadTask: 空的");
            return;
        }

        pathProvider.onBatchAddedWithOption(list,
                new  BatchReadyCallback() {
                    @Override
                    public void onItemsReady(List<DownloadItem> processedList) throws StorageUnavailableException,
                            InsufficientSpaceException {
                        List<DownloadItem> itemsToPersist = null;
                        try {
                            itemsToPersist = new CopyOnWriteArrayList<DownloadItem>(processedList);
                            reportRecoverItems(itemsToPersist);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // persistItems runs before the message is posted, so a storage exception
                        // here leaves the items unqueued.
                        persistItems(itemsToPersist);
                        DownloadExtra extra = new DownloadExtra();
                        extra.type = 1;
                        extra.payload = itemsToPersist;
                        Message message = handler.obtainMessage();
                        message.obj = extra;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Null or empty lists do nothing. Each item's stale check and store update happen before
     * dispatchAdd sends the whole list to the requesters.
     */
    private void startItems(List<DownloadItem> list) {
        FileLog.logInfo("DownloadCenter", "downloadTask " + list);
        if (list != null && list.size() > 0) {
            for (DownloadItem item : list) {
                // Items older than one day get their exposure and click reported again
                if (System.currentTimeMillis() - item.lastReport > 86400000L) {
                    FileLog.logInfo("SoftProcessReportStrategy","超过一天，需要上报曝光和点击：" + item.appName + item.packageName);
                    reporter.onInstallSuccess(item);
                    reporter.onInstallCancelled(item);

                    // 86400000 ms is 24 × 60 × 60 × 1000. An item last reported 25 hours ago is
                    // reported again and lastReport reset to now, so starting it again an hour
                    // later does not report it twice.
                    item.lastReport = System.currentTimeMillis();

                    List<DownloadItem> lis = new ArrayList<DownloadItem>();
                    lis.add(item);
                    taskStore.updateItems(lis);
                }
                FileLog.logInfo("SoftProcessReportStrategy","开始下载" + item.packageName  + ":" + item.extraInfo);
            }
            dispatchAdd(list);
        }
    }

    /**
     * Splits items by BigFileChecker.isFileAllowed under the switch config from
     * ConfigStrategyFactory: allowed items go to gameTaskManager.onItemsChecked, the rest to
     * normalTaskManager.onItemsChecked. handlePause and handleCancel split names the same way,
     * taking their config from BigFileChecker.getBigFileConfig.
     */
    private void dispatchAdd(List<DownloadItem> allItems) {
        FileLog.logInfo("DownloadCenter", "handleAdd");
        if (allItems == null || allItems.isEmpty()) {
            return;
        }
        List<DownloadItem> normalItems = new ArrayList();
        SwitchConfig bigFileConfig = (SwitchConfig) ConfigStrategyFactory.getStrategy40653().getConfigData();
        System.currentTimeMillis();
        List<DownloadItem> bigFileItems = new ArrayList();
        SwitchConfig config = bigFileConfig;
        for (DownloadItem item : allItems) {
            if (BigFileChecker.isFileAllowed(config, item)) {
                bigFileItems.add(item);
            } else {
                normalItems.add(item);
            }
        }
        if (!bigFileItems.isEmpty()) {
            gameTaskManager.onItemsChecked(bigFileItems);
        }
        if (!normalItems.isEmpty()) {
            normalTaskManager.onItemsChecked(normalItems);
        }
    }

    /**
     * Pause path to the requesters. Each name is looked up with findTaskByName, which searches
     * visible tasks (position 0 or 3) only; big-file names go to
     * gameTaskManager.onPackagesInstalled and the rest to normalTaskManager.onPackagesInstalled.
     * The caller's list is copied first, so removing names does not change it.
     */
    private void handlePause(List<String> list) {
        FileLog.logInfo("DownloadCenter", "handlePause fileNameList=" + list);
        if (list != null && !list.isEmpty()) {
            List<String> normal = new ArrayList(list);
            FileLog.logInfo("DownloadCenter", "original=" + normal);
            Iterator it = normal.iterator();
            SwitchConfig config = BigFileChecker.getBigFileConfig();
            List<String> bigFile = new ArrayList();
            while (it.hasNext()) {
                String pkg = (String) it.next();
                DownloadItem task = findTaskByName(pkg);
                if (BigFileChecker.isFileAllowed(config, task)) {
                    bigFile.add(pkg);
                    it.remove();
                }
            }
            FileLog.logInfo("DownloadCenter", "normal=" + normal + " gameList=" + bigFile);
            if (!bigFile.isEmpty()) {
                gameTaskManager.onPackagesInstalled(bigFile);
            }
            if (!normal.isEmpty()) {
                normalTaskManager.onPackagesInstalled(normal);
            }
        }
    }

    /**
     * Cancel counterpart of handlePause with the same lookup and split; big-file names go to
     * gameTaskManager.onPackagesRemoved and the rest to normalTaskManager.onPackagesRemoved.
     */
    private void handleCancel(List<String> list) {
        FileLog.logInfo("DownloadCenter", "handleCancel");
        if (list != null && !list.isEmpty()) {
            List<String> normal = new ArrayList(list);
            FileLog.logInfo("DownloadCenter", "original=" + list);
            Iterator it = normal.iterator();
            SwitchConfig config = BigFileChecker.getBigFileConfig();
            List<String> bigFile = new ArrayList();
            while (it.hasNext()) {
                String pkg = (String) it.next();
                DownloadItem task = findTaskByName(pkg);
                if (BigFileChecker.isFileAllowed(config, task)) {
                    bigFile.add(pkg);
                    it.remove();
                }
            }
            FileLog.logInfo("DownloadCenter", "normal=" + normal + " gameList=" + bigFile);
            if (!bigFile.isEmpty()) {
                gameTaskManager.onPackagesRemoved(bigFile);
            }
            if (!normal.isEmpty()) {
                normalTaskManager.onPackagesRemoved(normal);
            }
        }
    }

    /**
     * Delegates to pathProvider.onBatchAdded, which declares the storage and space exceptions;
     * both add paths call it before posting their message.
     */
    public void persistItems(List<DownloadItem> allItems) throws StorageUnavailableException, InsufficientSpaceException {
        pathProvider.onBatchAdded(allItems);
    }

    /**
     * Sets position on every item with this apkMd5. position decides visibility (0 or 3 appear in
     * getVisibleTasks) and whether a finished download joins finishedItems (1). Nothing is written
     * to taskStore here.
     */
    public void setItemFlag(String apkMd5, int flag) {
        synchronized (itemsLock) {
            for (DownloadItem item : allItems) {
                if (item.apkMd5.equals(apkMd5)) {
                    item.position = flag;
                }
            }
        }
    }

    /**
     * Appends without a store write, unlike addItemsToLists, which prepends and stores.
     */
    public void addToAllItems(DownloadItem item) {
        synchronized (itemsLock) {
            if (!allItems.contains(item)) {
                allItems.add(item);
            }
        }
    }

    public void removeFromFinished(DownloadItem item) {
        synchronized (finishedLock) {
            if (finishedItems.contains(item)) {
                finishedItems.remove(item);
            }
        }
    }

    /**
     * Runs when neither Wi-Fi nor mobile is up. Waiting, starting or running items outside
     * bigRunningTasks go to pausedQueue, running pre-downloads back to preDownloadQueue and
     * big-file tasks to normalQueue, while runningTasks and waitingQueue are emptied. All become
     * PAUSE, go to handlePause and are stored. Pre-downloads are not added to checked, so they get
     * no listener notice or count.
     */
    private void pauseAllTasks() {
        List<String> pausedNames = new ArrayList();
        List<DownloadItem> changed = new ArrayList();
        List<DownloadItem> checked = new ArrayList();
        List<DownloadItem> list = new ArrayList();
        synchronized (itemsLock) {
            for (DownloadItem task : allItems) {
                if ((task.status == DownloadStatus.WAITING || task.status == DownloadStatus.START
                        || task.status == DownloadStatus.RUNNING) && !bigRunningTasks.containsKey(task.apkMd5)) {
                    task.status = DownloadStatus.PAUSE;
                    changed.add(task);
                    list.add(task);
                    pausedNames.add(task.apkMd5);
                    checked.add(task);
                }
            }
        }
        if (list.size() > 0) {
            List<DownloadItem> list2 = list;
            for (DownloadItem task : list2) {
                DownloadQueueUtil.addToQueue(task, pausedLock, pausedQueue);
            }
        }
        // list is reused as the buffer for each stage, so it is cleared before the next one.
        list.clear();
        synchronized (runningLock) {
            runningTasks.clear();
        }
        synchronized (waitingLock) {
            waitingQueue.clear();
        }
        synchronized (preRunningLock) {
            if (preRunningTasks.size() > 0) {
                for (Map.Entry<String, DownloadItem> entry : preRunningTasks.entrySet()) {
                    pausedNames.add(entry.getKey());
                    DownloadItem task = entry.getValue();
                    task.status = DownloadStatus.PAUSE;
                    changed.add(task);
                    list.add(task);
                }
            }
            preRunningTasks.clear();
        }
        if (list.size() > 0) {
            List<DownloadItem> list3 = list;
            for (DownloadItem task : list3) {
                DownloadQueueUtil.addToQueue(task, preDownloadLock, preDownloadQueue);
            }
        }
        list.clear();
        synchronized (bigRunningLock) {
            if (bigRunningTasks.size() > 0) {
                for (Map.Entry<String, DownloadItem> entry : bigRunningTasks.entrySet()) {
                    DownloadItem task = entry.getValue();
                    if (task != null) {
                        task.status = DownloadStatus.PAUSE;
                        changed.add(task);
                        pausedNames.add(task.apkMd5);
                        checked.add(task);
                        list.add(task);
                    }
                }
                bigRunningTasks.clear();
            }
        }
        List<DownloadItem> list4 = list;
        for (DownloadItem task : list4) {
            DownloadQueueUtil.addToQueue(task, normalLock, normalQueue);
        }
        list.clear();
        // pended counts every paused autoInstall item, pendCheckCount only those not checked
        // before. Example: two autoInstall items, one already checked, give 2 and 1.
        int pended = 0;
        int pendCheckCount = 0;
        for (DownloadItem task : checked) {
            FileLog.logError("DownloadCenter", "pause:" + task.apkMd5);
            if (task.autoInstall) {
                pended++;
                if (!task.checked) {
                    task.checked = true;
                    pendCheckCount++;
                }
            }
            logger.setItemChecked(task.apkMd5, false);
            synchronized (listenerLock) {
                for (DownloadCallback callback : listeners) {
                    if (callback != null) {
                        callback.onPausedChanged(task.apkMd5, false);
                    }
                }
            }
        }
        if (pended > 0) {
            statistics.onStatusChanged(pended);
        }
        if (pendCheckCount > 0) {
            statistics.onPendingCountChanged(pendCheckCount);
        }
        handlePause(pausedNames);
        taskStore.updateItems(changed);
        // With runningTasks and waitingQueue emptied, scheduleNext finds nothing to start and
        // moves downloadState to 2 if it was not already.
        scheduleNext(false);
    }

    /**
     * Runs on mobile data without Wi-Fi. Items not limited to Wi-Fi resume: paused ones go back to
     * waitingQueue and normal-queue ones are resubmitted through addHighPriorityTasks. Active
     * wifiOnly items are paused into pausedQueue, wifiOnly big-file tasks into normalQueue, and
     * every running pre-download returns to preDownloadQueue. Example: pausedQueue with A
     * (wifiOnly) and B: B becomes WAITING and A stays paused.
     */
    private void schedulePendingTasks() {
        List<DownloadItem> toStartItems = new ArrayList();
        List<DownloadItem> scheduledItems = new ArrayList();
        synchronized (pausedLock) {
            for (DownloadItem task : pausedQueue) {
                if (!task.wifiOnly) {
                    toStartItems.add(task);
                }
            }
        }
        if (toStartItems.size() > 0) {
            List<DownloadItem> list = toStartItems;
            for (DownloadItem task : list) {
                synchronized (pausedLock) {
                    pausedQueue.remove(task);
                }
                synchronized (waitingLock) {
                    if (!waitingQueue.contains(task)) {
                        task.status = DownloadStatus.WAITING;
                        waitingQueue.add(task);
                        scheduledItems.add(task);
                    }
                }
            }
        }
        toStartItems.clear();
        List<DownloadItem> rescheduledItems = new ArrayList();
        int willDownloadCount = 0;
        synchronized (normalLock) {
            for (DownloadItem task : normalQueue) {
                if (!task.wifiOnly) {
                    task.status = DownloadStatus.WAITING;
                    rescheduledItems.add(task);
                    scheduledItems.add(task);
                    if (task.autoInstall) {
                        willDownloadCount++;
                    }
                }
            }
        }
        if (rescheduledItems.size() > 0) {
            synchronized (normalLock) {
                normalQueue.removeAll(rescheduledItems);
            }
            // If resubmission fails on storage, the items go back into normalQueue and are dropped
            // from scheduledItems, so listeners are not told they started.
            try {
                addHighPriorityTasks(rescheduledItems);
            } catch (StorageUnavailableException e) {
                if (willDownloadCount > 0) {
                    statistics.onRunningCountChanged(willDownloadCount);
                }
                e.printStackTrace();
                synchronized (normalLock) {
                    normalQueue.addAll(rescheduledItems);
                }
                scheduledItems.removeAll(rescheduledItems);
            } catch (InsufficientSpaceException e2) {
                if (willDownloadCount > 0) {
                    statistics.onFinishedCountChanged(willDownloadCount);
                }
                e2.printStackTrace();
                synchronized (normalLock) {
                    normalQueue.addAll(rescheduledItems);
                }
                scheduledItems.removeAll(rescheduledItems);
            }
        }
        List<String> pausedNames = new ArrayList();
        List<DownloadItem> changed = new ArrayList();
        List<DownloadItem> list = new ArrayList();
        synchronized (itemsLock) {
            for (DownloadItem task : allItems) {
                // Any waiting, starting or running item in allItems that is wifiOnly is paused,
                // moved to pausedQueue and removed from runningTasks and waitingQueue.
                if ((task.status == DownloadStatus.WAITING || task.status == DownloadStatus.START
                        || task.status == DownloadStatus.RUNNING) && task.wifiOnly) {
                    task.status = DownloadStatus.PAUSE;
                    toStartItems.add(task);
                    changed.add(task);
                    pausedNames.add(task.apkMd5);
                    list.add(task);
                }
            }
        }
        if (toStartItems.size() > 0) {
            List<DownloadItem> list2 = toStartItems;
            for (DownloadItem task : list2) {
                synchronized (pausedLock) {
                    if (!pausedQueue.contains(task)) {
                        pausedQueue.add(task);
                    }
                }
                DownloadQueueUtil.removeFromMap(runningLock, task.apkMd5, runningTasks);
                DownloadQueueUtil.removeFromQueue(task, waitingLock, waitingQueue);
            }
        }
        toStartItems.clear();
        synchronized (preRunningLock) {
            if (preRunningTasks.size() > 0) {
                for (Map.Entry<String, DownloadItem> entry : preRunningTasks.entrySet()) {
                    pausedNames.add(entry.getKey());
                    toStartItems.add(entry.getValue());
                    DownloadItem task = entry.getValue();
                    task.status = DownloadStatus.PAUSE;
                    changed.add(task);
                }
            }
            preRunningTasks.clear();
        }
        if (toStartItems.size() > 0) {
            List<DownloadItem> list3 = toStartItems;
            for (DownloadItem task : list3) {
                DownloadQueueUtil.addToQueue(task, preDownloadLock, preDownloadQueue);
            }
        }
        toStartItems.clear();
        synchronized (bigRunningLock) {
            if (bigRunningTasks.size() > 0) {
                for (Map.Entry<String, DownloadItem> entry : bigRunningTasks.entrySet()) {
                    DownloadItem task = entry.getValue();
                    if (task != null && task.wifiOnly) {
                        task.status = DownloadStatus.PAUSE;
                        toStartItems.add(task);
                        changed.add(task);
                        pausedNames.add(task.apkMd5);
                        list.add(task);
                        // Removing entries while iterating is allowed because ConcurrentHashMap
                        // iterators are weakly consistent and do not throw
                        // ConcurrentModificationException.
                        bigRunningTasks.remove(task.apkMd5);
                    }
                }
            }
        }
        if (toStartItems.size() > 0) {
            List<DownloadItem> list4 = toStartItems;
            for (DownloadItem task : list4) {
                DownloadQueueUtil.addToQueue(task, normalLock, normalQueue);
            }
        }
        int pausedCount = 0;
        int pendingCount = 0;
        for (DownloadItem task : list) {
            FileLog.logError("DownloadCenter", "pause:" + task.apkMd5);
            if (task.autoInstall) {
                pausedCount++;
                if (!task.checked) {
                    pendingCount++;
                    task.checked = true;
                }
            }
            logger.setItemChecked(task.apkMd5, false);
            synchronized (listenerLock) {
                for (DownloadCallback callback : listeners) {
                    if (callback != null) {
                        callback.onPausedChanged(task.apkMd5, false);
                    }
                }
            }
        }
        handlePause(pausedNames);
        taskStore.updateItems(changed);
        if (pausedCount > 0) {
            statistics.onStatusChanged(pausedCount);
        }
        if (pendingCount > 0) {
            statistics.onPendingCountChanged(pendingCount);
        }
        // failedCount counts autoInstall items among scheduledItems, the ones resumed above;
        // listeners get onDownloadStarted for every scheduled item.
        int failedCount = 0;
        for (DownloadItem task : scheduledItems) {
            if (task.autoInstall) {
                failedCount++;
            }
            logger.updateIconWithCode(task.apkMd5, task.packageName, task.category);
            synchronized (listenerLock) {
                for (DownloadCallback callback : listeners) {
                    if (callback != null) {
                        callback.onDownloadStarted(task.apkMd5);
                    }
                }
            }
        }
        if (failedCount > 0) {
            statistics.onFailedCountChanged(failedCount);
        }
        scheduleNext(false);
        statistics.onReset();
        reporter.onInstallStart();
    }

    /**
     * Runs when Wi-Fi is up. pausedQueue is drained into waitingQueue, skipping items already
     * waiting, and normalQueue is drained and resubmitted through addHighPriorityTasks, whose
     * items skip waitingQueue. Listeners get onDownloadStarted for each resumed item; wifiOnly
     * makes no difference here.
     */
    private void resumeAllTasks() {
        List<DownloadItem> scheduledItems = new ArrayList();
        synchronized (pausedLock) {
            if (pausedQueue.size() > 0) {
                while (true) {
                    DownloadItem task = pausedQueue.poll();
                    if (task == null) {
                        break;
                    }
                    scheduledItems.add(task);
                }
            }
        }
        List<DownloadItem> item = new ArrayList();
        if (scheduledItems.size() > 0) {
            List<DownloadItem> list = scheduledItems;
            for (DownloadItem task : list) {
                synchronized (waitingLock) {
                    if (!waitingQueue.contains(task)) {
                        task.status = DownloadStatus.WAITING;
                        item.add(task);
                        waitingQueue.add(task);
                    }
                }
            }
        }
        int downloadCount = 0;
        synchronized (listenerLock) {
            for (DownloadItem task : item) {
                if (task.autoInstall) {
                    downloadCount++;
                }
                logger.updateIconWithCode(task.apkMd5, task.packageName, task.category);
                for (DownloadCallback callback : listeners) {
                    if (callback != null) {
                        callback.onDownloadStarted(task.apkMd5);
                    }
                }
            }
        }
        if (downloadCount > 0) {
            statistics.onFailedCountChanged(downloadCount);
        }
        item.clear();
        scheduledItems.clear();
        List<DownloadItem> list2 = new ArrayList();
        synchronized (normalLock) {
            if (normalQueue.size() > 0) {
                while (true) {
                    DownloadItem task = normalQueue.poll();
                    if (task == null) {
                        break;
                    }
                    task.status = DownloadStatus.WAITING;
                    list2.add(task);
                }
                int willDownloadCount = 0;
                for (DownloadItem task : list2) {
                    if (task.autoInstall) {
                        willDownloadCount++;
                    }
                }
                // addHighPriorityTasks is called while normalLock is held. On a storage exception
                // the drained items are put back and list2 is cleared, so no start is announced
                // for them.
                try {
                    addHighPriorityTasks(list2);
                } catch (StorageUnavailableException e) {
                    if (willDownloadCount > 0) {
                        statistics.onRunningCountChanged(willDownloadCount);
                    }
                    e.printStackTrace();
                    normalQueue.addAll(list2);
                    list2.clear();
                } catch (InsufficientSpaceException e2) {
                    if (willDownloadCount > 0) {
                        statistics.onFinishedCountChanged(willDownloadCount);
                    }
                    e2.printStackTrace();
                    normalQueue.addAll(list2);
                    list2.clear();
                }
            }
        }
        List<DownloadItem> list3 = list2;
        downloadCount = 0;
        synchronized (listenerLock) {
            for (DownloadItem task : list3) {
                if (task.autoInstall) {
                    downloadCount++;
                }
                logger.updateIconWithCode(task.apkMd5, task.packageName, task.category);
                for (DownloadCallback callback : listeners) {
                    if (callback != null) {
                        callback.onDownloadStarted(task.apkMd5);
                    }
                }
            }
        }
        if (downloadCount > 0) {
            statistics.onFailedCountChanged(downloadCount);
        }
        scheduleNext(false);
        statistics.onReset();
        reporter.onInstallStart();
    }

    // Wi-Fi resumes everything, mobile only resumes tasks not limited to Wi-Fi, no network pauses all
    private void dispatchByNetwork(boolean wifiActive, boolean mobileActive) {
        if (!wifiActive) {
            if (!mobileActive) {
                pauseAllTasks();
                return;
            } else {
                schedulePendingTasks();
                return;
            }
        }
        resumeAllTasks();
    }

    /**
     * Searches waitingQueue first, then pausedQueue and normalQueue through findInNormalQueues.
     */
    private DownloadItem findInWaitingQueues(String name) {
        DownloadItem item = DownloadQueueUtil.findByName(name, waitingLock, (Collection) waitingQueue);
        if (item != null) {
            return item;
        }
        return findInNormalQueues(name);
    }

    /**
     * Searches pausedQueue before normalQueue.
     */
    private DownloadItem findInNormalQueues(String name) {
        DownloadItem item = DownloadQueueUtil.findByName(name, pausedLock, (Collection) pausedQueue);
        if (item != null) {
            return item;
        }
        return DownloadQueueUtil.findByName(name, normalLock, (Collection) normalQueue);
    }

    /**
     * Checks runningTasks, then bigRunningTasks, then preRunningTasks, each under its own lock,
     * and returns the first hit. The download callbacks use it to ignore names that are no longer
     * running.
     */
    private DownloadItem findRunningTask(String name) {
        DownloadItem task;
        synchronized (runningLock) {
            task = runningTasks.get(name);
        }
        if (task == null) {
            synchronized (bigRunningLock) {
                task = bigRunningTasks.get(name);
            }
            if (task == null) {
                synchronized (preRunningLock) {
                    task = preRunningTasks.get(name);
                }
            }
        }
        return task;
    }

    /**
     * A failure for a name in a running map becomes FAIL and is reported if the network is
     * available; otherwise, or when the name is found only in pausedQueue or normalQueue, it
     * becomes PAUSE. Unknown names are ignored. Example: a running task failing with the network
     * up gets onError; the same failure offline gets onPausedChanged(false) and is handed to the
     * enqueueIfMapped calls.
     */
    public void onDownloadFailed(String fileName, int statusCode, String message, String url) {
        FileLog.logInfo("DownloadCenter", "handleDownloadFail fileName = " + fileName);
        FileLog.logInfo("DownloadCenter", "handleDownloadFail errorCode = " + statusCode);
        FileLog.logInfo("DownloadCenter", "handleDownloadFail exception = " + message);
        FileLog.logInfo("DownloadCenter", "handleDownloadFail url = " + url);
        boolean fromNormal = false;
        DownloadItem item = findRunningTask(fileName);
        if (item == null) {
            item = findInNormalQueues(fileName);
            fromNormal = true;
        }
        if (item == null) {
            return;
        }

        FileLog.logError("DownloadCenter", "handleDownloadFail notify");
        List<DownloadItem> list = new ArrayList();
        boolean available = NetworkChecker.isNetworkAvailable(AppContext.context);
        if (available && !fromNormal) {
            reportDownloadFailure(item, statusCode, message, url);
            item.status = DownloadStatus.FAIL;
        } else {
            item.status = DownloadStatus.PAUSE;
            // Each call pairs one running map with the queue its items return to: runningTasks
            // with pausedQueue, bigRunningTasks with normalQueue, preRunningTasks with
            // preDownloadQueue. They run before removeRunningTask below, while the item is still
            // in whichever map holds it.
            DownloadQueueUtil.enqueueIfMapped(item, runningLock, runningTasks,
                    pausedLock, pausedQueue);
            DownloadQueueUtil.enqueueIfMapped(item, bigRunningLock, bigRunningTasks, normalLock,
                    normalQueue);
            DownloadQueueUtil.enqueueIfMapped(item, preRunningLock, preRunningTasks,
                    preDownloadLock, preDownloadQueue);
        }
        list.add(item);
        taskStore.updateItems(list);
        removeRunningTask(item.apkMd5);

        if (!available || fromNormal) {
            logger.setItemChecked(fileName, false);
        } else {
            logger.updateStatusText(fileName, statusCode, message);
        }
        synchronized (listenerLock) {
            for (DownloadCallback callback : listeners) {
                if (callback != null) {
                    if (available && !fromNormal) {
                        callback.onError(fileName, statusCode, message);
                    } else {
                        callback.onPausedChanged(fileName, false);
                    }
                }
            }
        }
        // The failed or paused task no longer holds a slot, so the next waiting item can start.
        scheduleNext(false);
    }

    /**
     * The name is removed from all three running maps, since callers do not know which one holds
     * it.
     */
    private void removeRunningTask(String fileName) {
        DownloadQueueUtil.removeFromMap(runningLock, fileName, runningTasks);
        DownloadQueueUtil.removeFromMap(bigRunningLock, fileName, bigRunningTasks);
        DownloadQueueUtil.removeFromMap(preRunningLock, fileName, preRunningTasks);
    }

    /**
     * Only names found in a running map are handled. The item becomes FINISH with versionName set
     * to savePath and a finish time, is stored, and leaves the running maps and all three waiting
     * queues. Items with position 1 also join finishedItems, which getFinishedItems and
     * getTaskStatus read.
     */
    public void onDownloadSuccess(String fileName, String savePath, String url, int flagA, int flagB) {
        FileLog.logInfo("DownloadCenter", "handleDownloadSuccess: fileAName = " + fileName);
        FileLog.logInfo("DownloadCenter", "handleDownloadSuccess: filePath = " + savePath);
        FileLog.logInfo("DownloadCenter", "handleDownloadSuccess: downloadUrl = " + url);
        DownloadItem item = findRunningTask(fileName);
        if (item == null) {
            return;
        }
        ArrayList<DownloadItem> list = new ArrayList(1);
        item.status = DownloadStatus.FINISH;
        item.versionName = savePath;
        item.flagA = flagA;
        item.flagB = flagB;
        item.finishTime = System.currentTimeMillis();
        list.add(item);
        taskStore.updateItems(list);
        removeRunningTask(item.apkMd5);
        DownloadQueueUtil.removeFromQueueByName(item.apkMd5, waitingLock, waitingQueue);
        DownloadQueueUtil.removeFromQueueByName(item.apkMd5, pausedLock, pausedQueue);
        DownloadQueueUtil.removeFromQueueByName(item.apkMd5, normalLock, normalQueue);
        if (item.position == 1) {
            synchronized (finishedLock) {
                finishedItems.add(item);
            }
        }
        reportDownloadSuccess(item, url);
        logger.updateTitle(fileName, savePath);
        synchronized (listenerLock) {
            for (DownloadCallback callback : listeners) {
                if (callback != null) {
                    callback.onInstalled(fileName, savePath);
                }
            }
        }
        // true makes scheduleNext end with logger.setLoading(true); every other caller passes
        // false.
        scheduleNext(true);
    }

    /**
     * Collects running normal and big-file tasks plus everything waiting, then drops items whose
     * installTime is positive and whose package BigFileDownloadManager reports COMPLETED. The
     * returned list holds the live items, not copies.
     */
    public List<DownloadItem> getActiveTasks() {
        List<DownloadItem> tasks = new ArrayList();
        synchronized (runningLock) {
            try {
                for (DownloadItem runningTask : runningTasks.values()) {
                    tasks.add(runningTask);
                }
            } catch (Throwable e) {
                Collection<DownloadItem> inRunning = runningTasks.values();
                if (inRunning != null && inRunning.size() > 0) {
                    for (DownloadItem task : inRunning) {
                        tasks.add(task);
                    }
                }
            }
        }
        synchronized (bigRunningLock) {
            try {
                for (DownloadItem bigTask : bigRunningTasks.values()) {
                    tasks.add(bigTask);
                }
            } catch (Throwable e2) {
                Collection<DownloadItem> bigRunning = bigRunningTasks.values();
                if (bigRunning != null && bigRunning.size() > 0) {
                    for (DownloadItem task : bigRunning) {
                        tasks.add(task);
                    }
                }
            }
        }
        synchronized (waitingLock) {
            tasks.addAll(waitingQueue);
        }
        if (tasks.size() > 0) {
            Iterator<DownloadItem> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownloadItem item = iterator.next();
                if (item.installTime > 0
                        && DownloadState.COMPLETED == BigFileDownloadManager.getInstance().getState(
                                item.packageName)) {
                    iterator.remove();
                }
            }
        }
        return tasks;
    }

    /**
     * Sends the item and URL to reporter, updates statistics and reports the finish to
     * SafeStatReporter.
     */
    private void reportDownloadSuccess(DownloadItem item, String downloadUrl) {
        FileLog.logInfo("DownloadCenter", item.appName + " isObterel:" + item.autoInstall + " ispredown:" + (item.position == 1));

        reporter.onInstallPathReady(item, downloadUrl);

        statistics.onItemStatusChanged(item);
        statistics.onReset();
        reporter.onInstallStart();

        SafeStatReporter.reportFinished(item.packageName, item.recommendId);
    }

    /**
     * Reports the failure with its code, message and URL to reporter and statistics; its one
     * caller uses it for a running task failing while the network is available.
     */
    private void reportDownloadFailure(DownloadItem item, int errorCode, String exception, String url) {
        reporter.onInstallFailed(item, errorCode, exception, url);
        statistics.onItemFailed(item, errorCode, exception, url);
    }

    /**
     * Updates the running item and writes it to taskStore on every call. Example: done 512 of
     * total 2048 gives 100 × 512 / 2048 = 25; multiplying before dividing keeps the fraction from
     * truncating to 0, and long arithmetic keeps 100 × done in range for large files. Listeners
     * are skipped while total is 0, but logger still gets 0.
     */
    public void onDownloadProgress(String fileName, long done, long total) {
        DownloadItem item = findRunningTask(fileName);
        if (item == null) {
            return;
        }

        item.status = DownloadStatus.RUNNING;
        item.downloadedSize = done;
        item.fileSize = total;

        // Total may still be unknown (0)
        int progress = total > 0L ? (int) ((100 * done) / total) : 0;
        item.progress = progress;

        List<DownloadItem> list = new ArrayList<DownloadItem>();
        list.add(item);
        taskStore.updateItems(list);
        logger.updateProgressWithSize(fileName, progress, done);
        synchronized (listenerLock) {
            for (DownloadCallback callback : listeners) {
                if (callback != null && total > 0L) {
                    callback.onProgress(fileName, progress, done);
                }
            }
        }
    }

    /**
     * Only names in a running map are handled. The status becomes START in memory only, and
     * logger, a new DownloadNotifier and the listeners are told.
     */
    public void onDownloadStart(String fileName) {
        DownloadItem item = findRunningTask(fileName);
        if (item == null) {
            return;
        }

        item.status = DownloadStatus.START;
        logger.updateIconWithCode(fileName, item.packageName, item.category);
        DownloadNotifier notifier = new DownloadNotifier();
        notifier.notifyDownloadList(true);
        synchronized (listenerLock) {
            for (DownloadCallback callback : listeners) {
                if (callback != null) {
                    callback.onDownloadStarted(fileName);
                }
            }
        }
    }

    /**
     * True if any of the three running maps holds the name.
     */
    private boolean isRunning(String name) {
        return findRunningTask(name) != null;
    }

    // Moves waiting tasks into the running set up to maxConcurrent; starts pre-downloads when idle on Wi-Fi
    private void scheduleNext(boolean delay) {
        // synchronized (this) keeps two callers, such as the worker thread and a download
        // callback, from filling the same free slots at once.
        synchronized (this) {
            int runningCount;
            synchronized (runningLock) {
                runningCount = runningTasks.size();
            }

            NetworkType net = NetworkUtil.getNetworkType();
            // Free slots are maxConcurrent minus runningTasks; bigRunningTasks and preRunningTasks
            // do not count. Example: maxConcurrent 2 with one running allows one more start.
            if (runningCount < maxConcurrent) {
                List<DownloadItem> toStart = new ArrayList();
                List<DownloadItem> finished = new ArrayList();
                for (int i = runningCount; i < maxConcurrent; i++) {
                    DownloadItem candidate = null;

                    synchronized (waitingLock) {
                        candidate = waitingQueue.poll();
                    }

                    if (candidate == null) {
                        break;
                    }
                    FileLog.logInfo("testdownloadorder", "取出来下载的：" + candidate.channel + ":" + candidate.fileSize);
                    // An item already finished or already in a running map is not started again;
                    // it is collected so that any other equal entry still in waitingQueue is
                    // removed after the loop.
                    if (candidate.status == DownloadStatus.FINISH || isRunning(candidate.apkMd5)) {
                        finished.add(candidate);
                    } else if (net == NetworkType.WIFI || net != NetworkType.UNAVAILABLE && !candidate.wifiOnly) {
                        toStart.add(candidate);
                        synchronized (runningLock) {
                            runningTasks.put(candidate.apkMd5, candidate);
                        }
                    } else {
                        DownloadQueueUtil.addToQueue(candidate, pausedLock, pausedQueue);
                        synchronized (listenerLock) {
                            for (DownloadCallback callback : listeners) {
                                if (callback != null) {
                                    callback.onPausedChanged(candidate.apkMd5, false);
                                }
                            }
                        }
                        List<DownloadItem> cancelList = new ArrayList<DownloadItem>();
                        cancelList.add(candidate);
                        candidate.status = DownloadStatus.PAUSE;
                        taskStore.updateItems(cancelList);
                        // i-- keeps the slot open, so the loop keeps polling until a startable
                        // item fills it or waitingQueue is empty.
                        i--;
                    }
                }

                if (finished.size() > 0) {
                    synchronized (waitingLock) {
                        waitingQueue.removeAll(finished);
                    }
                    finished.clear();
                }

                // Nothing new started. When neither runningTasks nor bigRunningTasks holds
                // anything, downloadState moves to 2 with a refresh and onDownloadsChanged only on
                // the change, installHelper gets empty values, and pre-downloads start if
                // autoStart is set and Wi-Fi is connected and usable.
                if (toStart.size() == 0) {
                    int normalSize;
                    synchronized (runningLock) {
                        normalSize = runningTasks.size();
                    }
                    int bigFileSize = 0;
                    synchronized (bigRunningLock) {
                        bigFileSize = bigRunningTasks.size();
                    }
                    if (normalSize == 0 && bigFileSize == 0) {
                        if (downloadState != 2) {
                            downloadState = 2;
                            logger.refreshAll();
                            synchronized (listenerLock) {
                                for (DownloadCallback callback : listeners) {
                                    if (callback != null) {
                                        callback.onDownloadsChanged();
                                    }
                                }
                            }
                        }
                        installHelper.onErrorReported("", "", -1);
                        ConnectivityManager connMgr = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
                        if (info != null) {
                            state = info.getState();
                        }
                        if (autoStart &&
                                state != null && state == NetworkInfo.State.CONNECTED &&
                                NetworkChecker.isNetworkAvailable(AppContext.context)) {
                            startPreDownloads();
                        }
                    }
                } else {
                    // Starting items moves downloadState to 1; clearView and onRefresh fire only
                    // on that change, not for every start.
                    if (downloadState != 1) {
                        downloadState = 1;
                        logger.clearView();
                        synchronized (listenerLock) {
                            for (DownloadCallback callback : listeners) {
                                if (callback != null) {
                                    callback.onRefresh();
                                }
                            }
                        }
                    }
                    startItems(toStart);
                }
            }
            logger.setLoading(delay);
        }
    }

    /**
     * Fills preRunningTasks from preDownloadQueue up to maxConcurrent, independently of
     * runningTasks. Example: maxConcurrent 2 with one pre-download running takes one more. The
     * items then go through startItems like any others.
     */
    private void startPreDownloads() {
        FileLog.logInfo("DownloadCenter", "operatePreDownloadTask");
        int currentCount = 0;
        synchronized (preRunningLock) {
            currentCount = preRunningTasks.size();
        }
        if (currentCount < maxConcurrent) {
            List<DownloadItem> downloadItems = new ArrayList();
            int i = currentCount;
            while (i < maxConcurrent) {
                DownloadItem task = null;
                synchronized (preDownloadLock) {
                    task = preDownloadQueue.poll();
                }
                if (task != null) {
                    downloadItems.add(task);
                    synchronized (preRunningLock) {
                        preRunningTasks.put(task.apkMd5, task);
                        i++;
                    }
                } else {
                    break;
                }
            }
            if (downloadItems.size() == 0) {
                return;
            }
            startItems(downloadItems);
        }
    }

    /**
     * Returns copies of finished items whose file still exists at the download directory plus
     * apkMd5; entries whose file is gone are deleted from taskStore and finishedItems, so this
     * getter changes state.
     */
    public List<DownloadItem> getFinishedItems() {
        List<DownloadItem> list = new ArrayList();
        List<DownloadItem> needRemoveItems = new ArrayList();
        synchronized (finishedLock) {
            for (DownloadItem item : finishedItems) {
                File file = new File(pathProvider.getItemKey() + File.separator + item.apkMd5);
                if (file.exists()) {
                    list.add(new DownloadItem(item));
                } else {
                    needRemoveItems.add(item);
                }
            }
        }
        if (needRemoveItems.size() > 0) {
            taskStore.deleteItems(needRemoveItems);
            synchronized (finishedLock) {
                finishedItems.removeAll(needRemoveItems);
            }
        }
        return list;
    }

    /**
     * Returns the FINISH copies from getVisibleTasks, including copies it marked finished from
     * BigFileDownloadManager.
     */
    public List<DownloadItem> getFinishedTasksForNotify() {
        List<DownloadItem> temp = getVisibleTasks();
        if (temp == null) {
            return null;
        }
        List<DownloadItem> list = new ArrayList();
        for (DownloadItem downloadItem : temp) {
            FileLog.logInfoByObject(this, "wtf " + downloadItem.packageName + " " + downloadItem.status);
            if (downloadItem != null && downloadItem.status == DownloadStatus.FINISH) {
                FileLog.logInfoByObject(this, "finished, " + downloadItem);
                list.add(downloadItem);
            }
        }
        return list;
    }

    /**
     * Returns copies of items with position 0 or 3, so callers can change them freely. A copy
     * whose installTime is positive and whose package BigFileDownloadManager reports COMPLETED is
     * shown as FINISH with the manager's local path and downloadedSize equal to fileSize; the
     * items in allItems keep their own values.
     */
    public List<DownloadItem> getVisibleTasks() {
        List<DownloadItem> list = new ArrayList();
        synchronized (itemsLock) {
            for (DownloadItem item : allItems) {
                if (item.position == 0 || item.position == 3) {
                    list.add(new DownloadItem(item));
                }
            }
        }
        if (list.size() > 0) {
            for (DownloadItem item : list) {
                if (item.installTime > 0
                        && DownloadState.COMPLETED == BigFileDownloadManager.getInstance()
                                .getState(item.packageName)) {
                    item.status = DownloadStatus.FINISH;
                    item.versionName = BigFileDownloadManager.getInstance().getLocalFilePath(item.installTime);
                    item.downloadedSize = item.fileSize;
                }
            }
        }
        return list;
    }

    /**
     * Sets installTime on every equal item in allItems; getVisibleTasks and getActiveTasks treat a
     * positive value as a finished-check marker and pass it to getLocalFilePath. Nothing is
     * stored, and a null item is ignored.
     */
    public void updateBigFileId(DownloadItem newItem, long installTime) {
        FileLog.logInfo("DownloadCenter", "updateBigFileDownloadId " + newItem + " " + installTime);
        if (newItem == null) {
            return;
        }
        synchronized (itemsLock) {
            for (DownloadItem item : allItems) {
                if (item.equals(newItem)) {
                    item.installTime = installTime;
                }
            }
        }
    }

    /**
     * Posts the package to the type 5 case; the package receiver calls it for each added package.
     */
    public void onPackageInstalled(String packageName) {
        DownloadExtra extra = new DownloadExtra();
        extra.type = 5;
        extra.payload = packageName;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * The system installer is about to open for packageName: its finished task(s) become
     * INSTALLING (type 11 on the handler thread).
     */
    public void onInstallStarted(String packageName) {
        DownloadExtra extra = new DownloadExtra();
        extra.type = 11;
        extra.payload = packageName;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * Posts to the type 10 case, which drops that package's entry from INSTALL_SUCCESS_ITEMS.
     */
    public void onPackageRemoved(String packageName) {
        DownloadExtra extra = new DownloadExtra();
        extra.type = 10;
        extra.payload = packageName;
        Message message = handler.obtainMessage();
        message.obj = extra;
        handler.sendMessage(message);
    }

    /**
     * Builds a DownloadInfo whose savePath is always the download directory plus fileName. A task
     * in allItems matched on apkMd5 ignoring case supplies its fields; otherwise a finishedItems
     * entry whose file exists gives PRE_DOWNLOADED with attempts 100 and its full fileSize;
     * otherwise NORMAL with zero values. An empty name returns NORMAL at once.
     */
    public DownloadInfo getTaskStatus(String fileName) {
        DownloadInfo local = new DownloadInfo();
        local.savePath = pathProvider.getItemKey() + File.separator + fileName;
        if (TextUtils.isEmpty(fileName)) {
            local.status = DownloadStatus.NORMAL;
            return local;
        }
        synchronized (itemsLock) {
            for (DownloadItem item : allItems) {
                if (fileName.equalsIgnoreCase(item.apkMd5)) {
                    local.status = item.status;
                    local.attempts = item.progress;
                    local.sizeBytes = item.downloadedSize;
                    local.paused = item.wifiOnly;
                    local.progress = item.position;
                    local.url = item.extraInfo;
                    local.md5 = item.reportInfo;
                    return local;
                }
            }
        }

        File file = new File(pathProvider.getItemKey() + File.separator + fileName);
        if (file.exists()) {
            synchronized (finishedLock) {
                for (DownloadItem item : finishedItems) {
                    if (item.apkMd5.equalsIgnoreCase(fileName)) {
                        local.status = DownloadStatus.PRE_DOWNLOADED;
                        local.attempts = 100;
                        local.sizeBytes = item.fileSize;
                        local.paused = item.wifiOnly;
                        local.progress = item.position;
                        local.url = item.extraInfo;
                        local.md5 = item.reportInfo;
                        return local;
                    }
                }
            }
        }

        local.status = DownloadStatus.NORMAL;
        local.attempts = 0;
        local.sizeBytes = 0L;
        return local;
    }

    /**
     * Counts one of two counters depending on the op_ac_i preference, which defaults to false.
     */
    private void reportAutoInstallState() {
        boolean isOpen = SharedPrefsSettings.getInstance().getBoolean("op_ac_i", false);
        if (isOpen) {
            app.report2.SoftUseUploadController.reportCount(36405, false);
        } else {
            app.report2.SoftUseUploadController.reportCount(36406, false);
        }
    }

    /**
     * Checks the first visible task whose packageName appears anywhere in fileName and returns
     * whether its rank is non-zero. The test is a substring one, so fileName com.ab.apk also
     * matches a task for com.a if that task comes first.
     */
    public boolean hasPendingBigFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
        if (list == null || list.size() == 0) {
            return false;
        }
        for (DownloadItem item : list) {
            if (fileName.toString().contains(item.packageName)) {
                return item.rank != 0;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive apkMd5 match among getVisibleTasks copies, unlike getTaskStatus, which
     * ignores case. Tasks with a position other than 0 or 3 are not found, and the result is a
     * copy, so changing it does not change allItems.
     */
    public DownloadItem findTaskByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
        if (list == null || list.size() == 0) {
            return null;
        }
        for (DownloadItem item : list) {
            if (fileName.equals(item.apkMd5)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The package data scheme is needed for these broadcasts to match, since they carry package:
     * URIs. A failed registration is only printed, leaving install events unhandled.
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        try {
            AppContext.context.registerReceiver(installReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android an app update also sends ACTION_PACKAGE_ADDED, and this branch does not look at
     * EXTRA_REPLACING, so updates reach onPackageInstalled as well. ACTION_PACKAGE_REPLACED
     * reloads the recover list and caches it under KEY_CAN_UPDATE_SOFT_DATA; only onRecoverLoaded
     * acts.
     */
    public class InstallBroadcastReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (!TextUtils.isEmpty(packageName)) {
                    if (packageName.startsWith("package:")) {
                        // Strips the package: prefix; package:com.a becomes com.a, and a bare
                        // prefix leaves an empty name that is ignored.
                        packageName = packageName.substring("package:".length(), packageName.length());
                    }
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    onPackageInstalled(packageName);
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                final long startTime = System.currentTimeMillis();
                new RecoverSoftModel(new RecoverSoftModel.RecoverSoftListener() {
                    @Override
                    public void onRecoverLoaded(List<RecoverSoftItem> adapterDataList) {
                        JsonListCache.saveList("KEY_CAN_UPDATE_SOFT_DATA", adapterDataList);
                        FileLog.logInfo("DownloadCenter", "logic.getData耗时" + (System.currentTimeMillis() - startTime));
                    }

                    @Override
                    public void onRecoverLoadFailed() {
                    }

                    @Override
                    public void onDownloadWaiting(String appAdaptId) {
                    }

                    @Override
                    public void onDownloadProgress(String appAdaptId, int progress, long speedBytes) {
                    }

                    @Override
                    public void onDownloadError(String appAdaptId, int errCode, String msg) {
                    }

                    @Override
                    public void onDownloadStateChanged(String appAdaptId, String resultData) {
                    }

                    @Override
                    public void onPackageResult(String pkgname, String versionCode, String versionName) {
                    }

                    @Override
                    public void onKeywordsUpdated(List<String> keywordList) {
                    }

                    @Override
                    public void onDownloadPaused(String appAdaptId) {
                    }

                    @Override
                    public void onDownloadDone(String appAdaptId) {
                    }
                }, null).loadRecoverList();
            }
        }
    }

    /**
     * Guards waitingQueue. Each collection below has its own lock object and is changed inside
     * synchronized blocks on it, even where the collection type is already thread-safe.
     */
    private final Object waitingLock = new Object();
    private final Object pausedLock = new Object();
    /**
     * Items paused by network rules or by a failure while offline; resumeAllTasks and
     * schedulePendingTasks move them back to waitingQueue.
     */
    private Queue<DownloadItem> pausedQueue = new LinkedBlockingQueue<DownloadItem>();
    private final Object normalLock = new Object();
    /**
     * Held high-priority and big-file items; they are resubmitted through addHighPriorityTasks
     * rather than waitingQueue.
     */
    private Queue<DownloadItem> normalQueue = new LinkedBlockingQueue<DownloadItem>();
    private int maxConcurrent = 2;
    private final Object runningLock = new Object();
    /**
     * Normal downloads in progress keyed by apkMd5; its size is what scheduleNext compares with
     * maxConcurrent.
     */
    private ConcurrentHashMap<String, DownloadItem> runningTasks = new ConcurrentHashMap<String, DownloadItem>();
    private final Object bigRunningLock = new Object();
    /**
     * Items started by the type 1 case, keyed by apkMd5; not limited by maxConcurrent and left out
     * of pauseAllTasks' allItems sweep.
     */
    private ConcurrentHashMap<String, DownloadItem> bigRunningTasks = new ConcurrentHashMap<String, DownloadItem>();
    private final Object listenerLock = new Object();
    /**
     * Callbacks are invoked while listenerLock is held.
     */
    private List<DownloadCallback> listeners = Collections.synchronizedList(new ArrayList());
    private final Object finishedLock = new Object();
    /**
     * Finished items with position 1; getFinishedItems prunes those whose file is gone.
     */
    private List<DownloadItem> finishedItems = Collections.synchronizedList(new ArrayList());
    private final Object preDownloadLock = new Object();
    /**
     * PriorityBlockingQueue without a comparator, so poll order follows DownloadItem's natural
     * ordering and items must be Comparable.
     */
    private Queue<DownloadItem> preDownloadQueue = new PriorityBlockingQueue<DownloadItem>();
    private final Object preRunningLock = new Object();
    /**
     * Pre-downloads in progress keyed by apkMd5, limited to maxConcurrent by startPreDownloads and
     * emptied whenever a normal add, pause-all or network change stops them.
     */
    private ConcurrentHashMap<String, DownloadItem> preRunningTasks = new ConcurrentHashMap<String, DownloadItem>();
    /**
     * 0 before any scheduling, 1 after scheduleNext starts items, 2 when it finds nothing running;
     * listeners are told only when it changes.
     */
    private int downloadState = 0;
    private final Object itemsLock = new Object();
    /**
     * Every known task, newest first when added by addItemsToLists; most lookups by apkMd5 search
     * it.
     */
    private List<DownloadItem> allItems = Collections.synchronizedList(new ArrayList());
    private InstallBroadcastReceiver installReceiver;
    /**
     * Gate for starting pre-downloads in scheduleNext; cleared by refreshNetworkState and
     * pauseAllPreDownloads, set by resumeAll.
     */
    private boolean autoStart = true;
    private AtomicBoolean networkAvailable = new AtomicBoolean(false);
    /**
     * Bound to the worker thread's looper by startWorkerThread; null until then.
     */
    private Handler handler = null;

    /**
     * Collaborators created in the constructor: taskStore persists items, the two task managers
     * start, pause and remove downloads, and pathProvider supplies the download directory, queue
     * ordering and batch preparation.
     */
    private BatchDownloadHandler taskStore;
    private PackageNameCallback normalTaskManager;
    private PackageNameCallback gameTaskManager;
    private InstallCallback reporter;
    private DownloadStatusCallback statistics;
    private DownloadEventListener pathProvider;
    private DownloadItemCallback commercialUpdater;
    private DownloadErrorCallback installHelper;
    private DownloadUiCallback logger;


    /**
     * Created in the constructor rather than here because its comparator calls pathProvider.
     */
    private Queue<DownloadItem> waitingQueue;

    /**
     * Converts an item for the downloader: apkMd5 becomes appName, iconUrl appUrl and tags
     * backupUrls; a null item gives null.
     */
    public static LDownloadInfo toLDownloadInfo(DownloadItem item) {
        if (item == null) {
            return null;
        }
        LDownloadInfo info = new LDownloadInfo();
        info.appName = item.apkMd5;
        info.appUrl = item.iconUrl;
        info.backupUrls = item.tags;
        return info;
    }

    static {
        // Registered once when the class loads; each event calls getInstance, which builds the
        // center if needed. Big-file events name the task by the packageName argument and reach
        // the same handlers as normal downloads.
        BigFileDownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onStart(String packageName) {
                FileLog.logInfo("BigFile", "大文件开始下载：" + packageName);
                DownloadCenter.getInstance().onDownloadStart(packageName);
            }

            @Override
            public void onFail(String packageName) {
                // A big-file failure is only logged; it does not reach onDownloadFailed.
                FileLog.logInfo("BigFile", "大文件删除：" + packageName);
            }

            @Override
            public void onFinish(String packageName, String savePath, String url) {
                // Skips the success if getTaskStatus already reports FINISH for the name, so a
                // repeated finish event does not update, report and reschedule a second time.
                DownloadInfo localInfo = DownloadCenter.getInstance().getTaskStatus(packageName);
                if (localInfo != null && localInfo.status == DownloadStatus.FINISH) {
                    return;
                }
                FileLog.logInfo("BigFile", "大文件下载成功：" + packageName + " path:" + savePath);
                DownloadCenter.getInstance().onDownloadSuccess(packageName, savePath, url, 0, 0);
            }

            @Override
            public void onProgress(String packageName, long downloadSize, long fileSize) {
                // Progress is forwarded only when DownloadInfoDao returns records for the name,
                // and a new DownloadInfoDao lookup runs on every progress event.
                DownloadInfoDao logic = new DownloadInfoDao(
                        AppContext.context);
                List<DownloadItem> list = logic.getItemsByFileName(packageName);
                if (list != null && list.size() > 0) {
                    FileLog.logInfo("BigFile", "大文件进度回调：" + packageName);
                    DownloadCenter.getInstance().onDownloadProgress(packageName, downloadSize, fileSize);
                }
            }
        });
    }
}
