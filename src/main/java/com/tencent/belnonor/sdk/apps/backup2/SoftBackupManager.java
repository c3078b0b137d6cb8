/*
 * Backs up installed apps to the cloud in two ways: a duplicate check that pairs each installed
 * app with the server's verdict, and a queue of apps uploaded one by one on a background thread.
 * The check and the single-request backup go through SoftBackupOperator on the caller's thread;
 * the worker polls uploadQueue and hands each enabled item to SoftBackupOperator.uploadApp.
 * Cancelling works by clearing an item's backup-enabled flag, which the worker checks before each
 * upload, and softUploadBackupExit stops the worker.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import android.content.Context;
import android.os.Message;

import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.jce.CodeMessage;
import jce.SoftBackupCheckResp;
import jce.SoftBackupResp;

public class SoftBackupManager implements ISoftBackupProcessor {
    private Context context = null;
    private SoftBackupOperator dataHelper = null;
    private volatile static SoftBackupManager instance = null;

    private List<SoftwareItem> installedSoftwares = null;
    /**
     * Last reordered check result; keeps its previous value when a check fails or its lists do not
     * line up.
     */
    private List<SoftTaskItem> checkResults = null;

    private final LinkedBlockingQueue<SoftwareItem> uploadQueue = new LinkedBlockingQueue<SoftwareItem>();
    /**
     * Item the worker is on, or null while idle; read by cancelApkBackup and cancelAllBackup from
     * the caller's thread.
     */
    private SoftwareItem currentTask;
    /**
     * The worker loop runs while stopped is false and uploadThread still points at that worker.
     */
    private volatile boolean stopped;
    private volatile Thread uploadThread;

    private ISoftBackupObserver observer;

    private SoftBackupManager(Context context, ISoftBackupObserver observer) {
        this.context = context;
        dataHelper = new SoftBackupOperator(context, observer);
        this.observer = observer;
    }

    /**
     * @brief singleton instance
     */
    public static SoftBackupManager getInstance(Context context, ISoftBackupObserver observer) {
        // Only the first call's context and observer are used; later calls return the existing
        // instance, so setObsv is the way to change the observer.
        if (instance == null) {
            synchronized (SoftBackupManager.class) {
                if (instance == null) {
                    instance = new SoftBackupManager(context, observer);
                }
            }
        }

        return instance;
    }

    @Override
    public void setObsv(ISoftBackupObserver observer) {
        dataHelper.setObserver(observer);
        this.observer = observer;
    }

    @Override
    public Message softwareBackupCheck() {
        /** 软件查重 */
        installedSoftwares = dataHelper.getInstalledApps(this.context);
        // Runs on the caller's thread and stores the app list, so getAllInstalledSoftwares returns
        // the list this check used.
        final BackupResult result = dataHelper.checkSoftware(installedSoftwares);
        final Message retMsg = Message.obtain();

        retMsg.what = result.resultCode;

        // 8193: the check request succeeded
        if (retMsg.what == 8193) {
            SoftBackupCheckResp resp = (SoftBackupCheckResp) result.data;

            retMsg.arg1 = resp.count;
            // results is null when the two lists differ in length; then obj stays null and
            // checkResults keeps its old value.
            List<SoftTaskItem> results = buildCheckResults(
                    installedSoftwares, resp.results);
            if (results != null) {
                // items with state 1 are placed after all others
                checkResults = new ArrayList<SoftTaskItem>(results.size());
                // Example: states 0, 1, 2, 1 give the order item1, item3, item2, item4, each group
                // keeping its original order.
                for (SoftTaskItem item : results) {
                    if (item.state != 1) {
                        checkResults.add(item);
                    }
                }

                for (SoftTaskItem item : results) {
                    if (item.state == 1) {
                        checkResults.add(item);
                    }
                }

                retMsg.obj = checkResults;
            }
        }

        return retMsg;
    }

    /**
     * @brief retrieve upload task items
     */
    private List<SoftTaskItem> buildCheckResults(
            List<SoftwareItem> items, List<CodeMessage> returnInfos) {
        // Server results are matched to apps by position, so both lists must have the same length;
        // any null or mismatch returns null.
        if (items == null || returnInfos == null
                || items.size() != returnInfos.size()) {
            return null;
        }

        ArrayList<SoftTaskItem> copy = new ArrayList<SoftTaskItem>();
        for (int i = 0; i < returnInfos.size(); ++i) {
            CodeMessage info = returnInfos.get(i);
            SoftTaskItem resItem = new SoftTaskItem();
            resItem.app = items.get(i);
            resItem.retCode = info.subCode;
            resItem.state = info.code;
            resItem.pkgName = info.message;
            // The server message is also written onto the SoftwareItem itself, so it shows through
            // getAllInstalledSoftwares as well.
            resItem.app.checkMessage = info.message;
            copy.add(resItem);
        }

        return copy;
    }

    /**
     * @brief total upload size
     */
    @Override
    public long getTotalUploadSize() {
        return dataHelper.getTraffic();
    }

    @Override
    public void clearTotalUploadSize() {
        dataHelper.setTraffic(0);
    }

    @Override
    public List<SoftwareItem> getAllInstalledSoftwares() {
        return installedSoftwares;
    }

    @Override
    public List<SoftTaskItem> getSoftwareBackupCheckResult() {
        return checkResults;
    }

    @Override
    public List<SoftwareItem> queryAllInstalledSoftwares() {
        installedSoftwares = dataHelper.getInstalledApps(this.context);
        return installedSoftwares;
    }

    @Override
    public boolean softCloundBackup(ArrayList<SoftwareItem> apps) {
        final BackupResult result = dataHelper.backupSoftware(apps);
        // && short-circuits, so the cast to SoftBackupResp happens only for an 8193 result; any
        // other code or a non-zero retCode gives false.
        return result.resultCode == 8193
                && ((SoftBackupResp) result.data).retCode == 0 ? true : false;
    }

    /**
     * @brief start launch upload backend thread
     */
    @Override
    public boolean softUploadBackup(ArrayList<SoftwareItem> apps) {
        /** add all upload tasks into upload queue */
        uploadQueue.clear();

        // Re-enables every item, so ones cancelled in an earlier run are uploaded again; apps must
        // be non-null.
        for (SoftwareItem item : apps) {
            item.setBackupEnabled(true);
            uploadQueue.add(item);
        }

        /** backend serial upload */
        stopped = false;
        // Each call starts a new worker and points uploadThread at it, so an older worker still
        // running fails the identity check on its next pass and exits.
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /** loop */
                while (!stopped && uploadThread == Thread.currentThread()) {
                    currentTask = nextUploadTask();
                    // An empty queue is not an end state: the worker keeps polling every 500 ms
                    // and calls softBackupTaskAllFinish on each empty poll until stopped.
                    if (currentTask == null) {
                        // notify client with all backup done
                        if (observer != null) {
                            observer.softBackupTaskAllFinish();
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Logger.e("SoftBackupProcessor", e);
                        }
                        continue;
                    }

                    /** cancelled ? */
                    if (!currentTask.isBackupEnabled()) {
                        currentTask = null;
                        continue;
                    }

                    /** serially upload the current app to cloud */
                    dataHelper.uploadApp(currentTask);
                }
            }
        });
        uploadThread.start();

        return true;
    }

    /**
     * @brief get next upload task from the queue
     */
    private SoftwareItem nextUploadTask() {
        // poll does not block; it returns null at once on an empty queue, which drives the idle
        // branch in the worker.
        return uploadQueue.poll();
    }

    @Override
    public void cancelApkBackup(String packageName) {
        // The flag is checked only before an upload starts, so cancelling currentTask matters only
        // if the worker has not yet reached uploadApp.
        if (currentTask != null && currentTask.getPackageName().equals(packageName)) {
            currentTask.setBackupEnabled(false); // cancelled
        } else {
            for (SoftwareItem item : uploadQueue) {
                if (item.getPackageName().equals(packageName)) {
                    item.setBackupEnabled(false);
                }
            }
        }
    }

    /**
     * Queued items are dropped rather than flagged; the worker stays alive and reports
     * all-finished on its next empty poll.
     */
    @Override
    public void cancelAllBackup() {
        /** clear queue */
        uploadQueue.clear();

        /** is current processing task also needs to be cancelled */
        if (currentTask != null) {
            currentTask.setBackupEnabled(false); // cancelled
        }
    }

    /**
     * @brief retry a failed task
     */
    @Override
    public void retryApkBackup(SoftwareItem app) {
        // Takes effect only while a worker is running; otherwise the item waits in the queue, and
        // the next softUploadBackup clears the queue first.
        app.setBackupEnabled(true);
        uploadQueue.add(app);
    }

    /**
     * @brief halt upload thread
     */
    @Override
    public void softUploadBackupExit() {
        // The worker sees this after its current upload or 500 ms sleep; items still queued stay
        // in the queue.
        stopped = true;
    }
}
