/*
 * Scans the device's SMS store for suspected messages, reports them to a CleanupListener, and
 * keeps a persisted per-message record through SmsHibernateManager. Because of that record, a
 * later scan re-reads only the ids already marked suspected plus the messages newer than the last
 * recorded id. startCleanup starts three pooled tasks. One re-validates the cached suspected ids.
 * One loads newer messages in batches of 500 into pendingSms. The third drains that queue,
 * classifies each message, waits on cacheLock for the first task, then sends onFinish and appends
 * its records. refreshCache is a blocking yes/no check for suspects, and updateCacheAsync2
 * rebuilds the whole record when the stored date is missing or at least 30 days old.
 */
package com.tencent.qqpim.apps.smscleanup.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupCache;
import com.tencent.belnonor.apps.smscleanup.hibernate.SmsHibernateManager;
import com.tencent.belnonor.apps.smscleanup.hibernate.SmsRecord;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
import com.tencent.qqpim.sdk.util.AppOpsHelper;
import com.tencent.belnonor.ui.util.SmsPermissionHelper;
import com.tencent.belnonor.ui.util.SmsPermissionKitKat;
import com.tencent.wscl.wslib.platform.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmsCleanupHelper {

    /**
     * onStart is called on the thread that calls startCleanup. onProgress, onSmsMatched and
     * onFinish come from tasks run by ThreadPoolManager. Every callback is skipped once cancelled
     * is set or the listener is null.
     */
    public interface CleanupListener {

        void onStart();

        void onProgress(int current, int total);

        void onSmsMatched(SmsEntry entry);

        void onFinish();
    }

    private static final String TAG = "SmsCleanupHelper";

    /**
     * Number of ids read per DAO query in every batched loop. It is also the most items the
     * detector takes from pendingSms in one round.
     */
    private final static int MAX_BATCH_LOAD_SIZE = 500;

    /**
     * Used only by refreshCache. Once fromIndex reaches 10000, which is 20 batches of 500, the
     * scan stops even if more ids remain.
     */
    private final static int MAX_COUNT = 10000;
    private CleanupListener listener;
    /**
     * Volatile because cancel2 sets it from another thread while the worker loops poll it between
     * items and batches.
     */
    private volatile boolean cancelled = false;
    private IDao smsDao;

    /**
     * Created only when SmsPermissionHelper.isSupported is true; otherwise it stays null.
     */
    private SmsPermissionKitKat cacheManager;

    public SmsCleanupHelper() {
        // Reads ContextHolder.context while constructing, so that static context is used at the
        // moment of the first getInstance call.
        prepareCache();
    }

    private volatile static SmsCleanupHelper instance;

    /**
     * Double-checked locking. instance is volatile, so a second thread cannot see a half-built
     * helper. The constructor is still public, so separate instances can exist beside this one.
     */
    public static SmsCleanupHelper getInstance() {
        if (instance == null) {
            synchronized (SmsCleanupHelper.class) {
                if (instance == null) {
                    instance = new SmsCleanupHelper();
                }
            }
        }

        return instance;
    }

    private void prepareCache() {
        if (SmsPermissionHelper.isSupported(ContextHolder.context)) {
            if (cacheManager == null) {
                cacheManager = new SmsPermissionKitKat(ContextHolder.context);
            }

            boolean isDefault = cacheManager.isDefault2();
            boolean isGranted = AppOpsHelper.grantBackgroundAppOps(ContextHolder.context);

            // The default SMS package is saved when either check passes: the app is the default
            // SMS app, or the background app ops were granted.
            if (isDefault || isGranted) {
                cacheManager.saveDefaultSmsPackage();
            }
        }
    }

    /**
     * Marks the helper busy, resets cancelled, sends onStart synchronously and then queues three
     * tasks. Order matters here. syncCacheAsync and loadRestSmsAsync reset cacheReady and
     * restReady on this thread before the detector is queued, so the detector never sees flags
     * left over from an earlier run. isIdle stays false until the detector task ends.
     */
    public synchronized void startCleanup(final Context context, final CleanupListener listener) {
        Logger.i(TAG, "isNeedCleanupAsync()!!");
        setRunningState2(true);
        RunningStateChecker.setRunning(true);
        PerfTracker.begin("app_sms_detect");
        this.setListener(listener);
        // Reset before any callback, so notifyCleanupStart is not suppressed by an earlier
        // cancel2.
        this.cancelled = false;

        // When checkAndReload reports true, the persisted records are cleared before any task
        // reads them.
        if (SmsChecker.checkAndReload(context)) {
            SmsHibernateManager.getInstance().clear(context);
        }

        this.notifyCleanupStart();

        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);

        syncCacheAsync(context);
        loadRestSmsAsync(context);
        detectRestSmsAsync(context);
    }

    /**
     * cacheReady is handed between tasks under cacheLock; restReady is handed under the pendingSms
     * monitor.
     */
    private boolean cacheReady = false;
    private boolean restReady = false;

    /**
     * Producer/consumer queue. loadRestSmsAsync appends whole batches and notifies;
     * detectRestSmsAsync takes up to 500 items per round. Its own monitor guards both the list and
     * restReady.
     */
    private LinkedList<SyncItem> pendingSms =
            new LinkedList<SyncItem>();
    /**
     * Written by the loader before any item is queued. The detector reads it only after taking
     * items through the pendingSms monitor, so it sees the final count as its progress maximum.
     */
    private int restCount = 0;

    /**
     * Re-checks ids already recorded as suspected. Each one whose message still exists and still
     * qualifies is reported again without calling SmsChecker.isSpam. Each one that no longer
     * qualifies is recorded as non-suspect. Ids whose messages are gone are deleted from the
     * record.
     */
    private synchronized void syncCacheAsync(final Context context) {
        cacheReady = false;
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger.i(TAG, "read cache start!!");
                List<String> cachedSmsIds = SmsHibernateManager.getInstance().getCachedSuspectedSmsIds2(context);
                Logger.i(TAG, "read cache finish!!");

                int totalCount = SmsHibernateManager.getInstance().getCachedCount(context);
                // Progress spans every cached record, but only suspected ids are read. The
                // non-suspect remainder (otherCount) is spread over the items in steps of 1% of
                // that remainder. Example: totalCount 1200 with 200 suspected gives otherCount
                // 1000 and step 10. After the first item, current is 1 + 10 = 11 and otherCount is
                // 990.
                int otherCount = totalCount - cachedSmsIds.size();
                int step = otherCount / 100;

                if (cachedSmsIds.size() > 0) {
                    // An id found in this list, a message with a sender name, or a message outside
                    // the inbox is recorded as non-suspect (false). Only the rest are reported
                    // again.
                    List<String> cachedIds = SmsCleanupCache.getIds();

                    int toIndex = MAX_BATCH_LOAD_SIZE;
                    int fromIndex = 0;
                    int current = 0;

                    List<String> existedIds = new LinkedList<String>();
                    List<SmsRecord> records = new LinkedList<SmsRecord>();

                    while (true) {
                        // Clamps the last batch, since subList throws if toIndex exceeds the size.
                        if (toIndex > cachedSmsIds.size()) {
                            toIndex = cachedSmsIds.size();
                        }

                        Logger.i(TAG, "read cache sms start!!");
                        List<String> queryIds = cachedSmsIds.subList(fromIndex, toIndex);
                        List<SyncItem> syncItems = tryLoadSmsRecords(context, queryIds);
                        // A null return signals a failed read. That differs from loadSmsRecords,
                        // whose empty list cannot be told apart from "no such messages".
                        if (syncItems == null) {
                            // Unread ids are kept, since their messages may still exist.
                            existedIds.addAll(queryIds);
                            syncItems = new LinkedList<SyncItem>();
                        }
                        Logger.i(TAG, "read cache sms finish!!" + syncItems.size());

                        if (syncItems != null && syncItems.size() > 0 && !cancelled) {
                            for (SyncItem item : syncItems) {
                                SmsEntry record = new SmsEntry(item);

                                if (cachedIds.contains(record.getSmsId()) || !TextUtils.isEmpty(record.getSenderName())
                                        || !record.isInbox()) {
                                    records.add(SmsRecord.SmsRecordFactory.create(record.getSmsId(),
                                            false));
                                } else {
                                    SmsCleanupHelper.this.notifyCleanupItem(record);
                                }

                                // Collects every id the store actually returned, so ids missing
                                // from the store can be found after the loop.
                                existedIds.add(record.getSmsId());
                                current++;

                                // When otherCount is under 100, step is 0. The remainder is then
                                // added in one go after the loop.
                                if (otherCount > 0) {
                                    if (otherCount > step) {
                                        otherCount -= step;
                                        current += step;
                                    } else {
                                        current += otherCount;
                                        otherCount = 0;
                                    }
                                }

                                SmsCleanupHelper.this.notifyProgress(current, totalCount);

                                // Leaves only the per-item loop. The cancelled check after the
                                // batch then ends the batch loop.
                                if (cancelled) {
                                    break;
                                }
                            }

                            syncItems.clear();
                            PerfTracker.endAndReset("app_sms_detect");
                        }

                        fromIndex = toIndex;
                        toIndex += MAX_BATCH_LOAD_SIZE;

                        // Short pause between batches, skipped after the last batch or after
                        // cancel.
                        if (!cancelled && fromIndex < cachedSmsIds.size()) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        Logger.i(TAG, "sync cache one batch finish!!");

                        if (cancelled || fromIndex >= cachedSmsIds.size()) {
                            break;
                        }
                    }

                    Logger.i(TAG, "sync cache other finish!!");

                    if (!cancelled) {
                        // Adds whatever non-suspect share was not yet spread. With step 0 and
                        // otherCount 50, progress jumps by 50 here.
                        if (otherCount > 0) {
                            current += otherCount;
                            SmsCleanupHelper.this.notifyProgress(current, totalCount);
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (cachedSmsIds.size() > existedIds.size()) {
                            // removeAll turns cachedSmsIds into the ids the store did not return.
                            // Those are deleted from the record and also counted toward progress.
                            cachedSmsIds.removeAll(existedIds);
                            SmsHibernateManager.getInstance().removeByIds(context, cachedSmsIds);

                            current += cachedSmsIds.size();

                            SmsCleanupHelper.this.notifyProgress(current, totalCount);
                        }
                    }

                    // Non-suspect records gathered so far are persisted whether or not the scan
                    // was cancelled.
                    if (records.size() > 0) {
                        SmsHibernateManager.getInstance().append2(context, records);
                        records.clear();
                    }

                    existedIds.clear();
                    cachedSmsIds.clear();

                    Logger.i(TAG, "sync cached finish!!");
                }

                // Wakes the detector, which waits on cacheLock before sending onFinish. This also
                // runs when the cache held no suspected ids.
                synchronized (cacheLock) {
                    cacheReady = true;
                    cacheLock.notifyAll();
                }

                Logger.i(TAG, "wait up other thread!!");

            }
        });
    }

    /**
     * Reads ids newer than the last recorded id (ascending), fetches their messages in batches of
     * 500 and hands each batch to the detector through pendingSms, pausing 200 ms between batches.
     */
    private synchronized void loadRestSmsAsync(final Context context) {
        restReady = false;
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger.i(TAG, "read last cache smsid start!!");

                String lastSmsId = SmsHibernateManager.getInstance().getLastCachedSmsId(context);
                List<String> restIds = loadSmsIds(context, lastSmsId, true);

                Logger.i(TAG, "read sms finish from last cache smsid!!");

                restCount = restIds.size();

                if (restCount > 0) {
                    int toIndex = MAX_BATCH_LOAD_SIZE;
                    int fromIndex = 0;

                    while (true) {
                        if (toIndex > restIds.size()) {
                            toIndex = restIds.size();
                        }

                        Logger.i(TAG, "read rest sms start!!" + toIndex);
                        List<String> queryIds = restIds.subList(fromIndex, toIndex);
                        List<SyncItem> syncItems = loadSmsRecords(context, queryIds);
                        Logger.i(TAG, "read rest sms finish!!");

                        // A failed or empty batch queues nothing. loadSmsRecords returns an empty
                        // list on error, so such ids are simply skipped.
                        if (syncItems != null && syncItems.size() > 0 && !cancelled) {
                            synchronized (pendingSms) {
                                pendingSms.addAll(syncItems);
                                pendingSms.notifyAll();
                            }

                            syncItems.clear();
                            PerfTracker.endAndReset("app_sms_detect");
                        }

                        fromIndex = toIndex;
                        toIndex += MAX_BATCH_LOAD_SIZE;

                        if (!cancelled && fromIndex < restIds.size()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (cancelled || fromIndex >= restIds.size()) {
                            break;
                        }
                    }

                    restIds.clear();
                }

                // Set under the queue monitor with notifyAll, so a detector blocked on an empty
                // queue wakes and sees that loading is over. This also runs when there were no
                // newer ids.
                synchronized (pendingSms) {
                    restReady = true;
                    pendingSms.notifyAll();
                }
            }
        });
    }

    /**
     * Consumes pendingSms until the loader is done and the queue is empty. It then waits for the
     * cache task and sends onFinish. Only after that does it persist the records and clear the
     * running flags.
     */
    private synchronized void detectRestSmsAsync(final Context context) {
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                Logger.i(TAG, "detect rest sms start!!");

                List<String> cachedIds = SmsCleanupCache.getIds();
                List<SyncItem> syncItems = new ArrayList<SyncItem>();
                List<SmsRecord> records = new ArrayList<SmsRecord>();

                int current = 0;

                boolean hasRest = true;

                do {
                    synchronized (pendingSms) {
                        if (pendingSms.size() <= 0 && !restReady) // 没有读取完成，并且当前列表里面没有可用数据，则等待
                        {
                            Logger.i(TAG, "wait for notify!!");
                            try {
                                // Waits only once. If it wakes with nothing queued, this round
                                // takes nothing and the loop re-evaluates hasRest.
                                pendingSms.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            Logger.i(TAG, "wait up by other thread(sms)!!");
                        }

                        // Items are moved out while holding the lock, and classification runs
                        // after the lock is released, so the loader can keep queueing meanwhile.
                        while (pendingSms.size() > 0 && syncItems.size() < MAX_BATCH_LOAD_SIZE) {
                            syncItems.add(pendingSms.remove(0));
                        }

                        hasRest = !restReady
                                || pendingSms.size() > 0; // 当读取完成并且剩余数据为0，代表所有已经处理完毕
                    }

                    Logger.i(TAG, "handle rest sms!!");
                    if (syncItems != null && syncItems.size() > 0 && !cancelled) {

                        for (SyncItem item : syncItems) {
                            SmsEntry cachedItem = new SmsEntry(item);

                            // Same filter as the cache task, but here the remaining inbox messages
                            // go through SmsChecker.isSpam. Only a true result gives a suspected
                            // record (true) and an onSmsMatched callback.
                            if (cachedIds.contains(cachedItem.getSmsId())
                                    || !TextUtils.isEmpty(cachedItem.getSenderName())
                                    || !cachedItem.isInbox()) {
                                records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), false));
                            } else if (SmsChecker.isSpam(context, cachedItem)) {
                                notifyCleanupItem(cachedItem);
                                records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), true));
                            } else {
                                records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), false));
                            }

                            current++;

                            // This progress runs against restCount, which is separate from the
                            // cache task's totalCount. Both tasks report to the same listener at
                            // the same time.
                            SmsCleanupHelper.this.notifyProgress(current, restCount);

                            if (cancelled) {
                                break;
                            }
                        }

                        syncItems.clear();
                        PerfTracker.endAndReset("app_sms_detect");
                    }

                    if (!cancelled && hasRest) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Logger.i(TAG, "handle rest sms finish!!");
                } while (!cancelled && hasRest);

                Logger.i(TAG, "handle rest finish!!");

                // Sending onFinish is held back until the cache task has signalled, so it follows
                // both scans.
                synchronized (cacheLock) {
                    if (!cacheReady) {
                        try {
                            cacheLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Logger.i(TAG, "wait up by other thread!!");
                    }
                }

                pendingSms.clear();

                // The records are persisted after onFinish is sent.
                SmsCleanupHelper.this.notifyCleanupFinish();

                SmsHibernateManager.getInstance().append2(context, records);

                records.clear();

                PerfTracker.report("app_sms_detect",
                        30620,
                        true,
                        "BelnoNor_Sms_Scan_Performance");

                // Only this task clears the running state set by startCleanup.
                RunningStateChecker.setRunning(false);
                setRunningState2(false);

                Logger.i(TAG, "handle other proccedure finish!!");
            }
        });
    }

    private Object cacheLock = new Object();
    private boolean running = false;

    public synchronized void setRunningState2(boolean running) {
        Logger.i(TAG, "setRunningState()!!->" + running);
        this.running = running;
    }

    public synchronized boolean isIdle() {
        return !running;
    }

    /**
     * Lets another thread end refreshCache early through setStopFlag(true). refreshCache resets it
     * to false on entry and sets it to true on exit.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public void setStopFlag(boolean stopped) {
        this.stopped.set(stopped);
    }

    /**
     * Blocking check that returns whether any suspected message is known; the result is also
     * stored in preferences. It first removes recorded ids whose messages are gone, and returns
     * true if suspects remain. Otherwise it scans messages newer than the last recorded id,
     * stopping at the first one SmsChecker.isSpam accepts.
     */
    public synchronized boolean refreshCache(Context context) {
        boolean res = false;
        if (SmsChecker.checkAndReload(context)) {
            SmsHibernateManager.getInstance().clear(context);
        }

        stopped.set(false);

        Logger.i(TAG, "refresh cache start!!");

        List<String> cachedIds = SmsHibernateManager.getInstance().getCachedSmsIds2(context);

        Logger.i(TAG, "start to checkCachedIds!!" + cachedIds.size());

        // After the DAO filters the list in place, every id still in it is removed from the
        // record. If the DAO fails or is missing, the list is emptied, so nothing is removed.
        removeSmsIds(context, cachedIds);

        Logger.i(TAG, "start to delete ids!!" + cachedIds.size());

        if (cachedIds.size() > 0) {
            SmsHibernateManager.getInstance().removeByIds(context, cachedIds);
            cachedIds.clear();
        }

        Logger.i(TAG, "refresh cache finish!!");

        if (SmsHibernateManager.getInstance().hasCachedSuspected(context)) {
            res = true;
        } else {
            Logger.i(TAG, "read syssms ids start!!");
            String cachedLastSmsId = SmsHibernateManager.getInstance().getLastCachedSmsId(context);
            List<String> sysSms = loadSmsIds(context, cachedLastSmsId, false);
            Logger.i(TAG, "read syssms ids end!!" + cachedLastSmsId + "," + sysSms.size());

            if (sysSms.size() > 0) {
                List<String> cachedSmsIds = SmsCleanupCache.getIds();

                int toIndex = MAX_BATCH_LOAD_SIZE;
                int fromIndex = 0;
                List<SmsRecord> records = new ArrayList<SmsRecord>();

                res = false;

                while (true) {
                    if (toIndex >= sysSms.size()) {
                        toIndex = sysSms.size();
                    }

                    Logger.i(TAG, "read syssms start!!" + fromIndex + "," + toIndex);
                    List<String> queryIds = sysSms.subList(fromIndex, toIndex);

                    List<SyncItem> syncItems = loadSmsRecords(context, queryIds);

                    Logger.i(TAG, "read syssms start!!" + syncItems.size());

                    if (syncItems != null && syncItems.size() > 0) {
                        for (SyncItem item : syncItems) {
                            SmsEntry cachedItem = new SmsEntry(item);
                            if (cachedSmsIds.contains(cachedItem.getSmsId())
                                    || !TextUtils.isEmpty(cachedItem.getSenderName())
                                    || !cachedItem.isInbox()) {
                                records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), false));
                            } else if (SmsChecker.isSpam(context, cachedItem)) {
                                records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), true));
                                res = true;
                                break;
                            } else {
                                records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), false));
                            }

                            if (stopped.get()) {
                                break;
                            }
                        }

                        syncItems.clear();
                    }

                    Logger.i(TAG, "next batch start!!");

                    fromIndex = toIndex;
                    toIndex += MAX_BATCH_LOAD_SIZE;

                    // Example: 12000 ids are read in batches ending at 500, 1000 … 10000.
                    // fromIndex then equals MAX_COUNT, so the last 2000 ids are not checked.
                    if (stopped.get() || res || fromIndex >= sysSms.size() || fromIndex >= MAX_COUNT) {
                        break;
                    }
                }

                sysSms.clear();

                SmsHibernateManager.getInstance().append2(context, records);

                records.clear();

                Logger.i(TAG, "read syssms ids end!!" + fromIndex + "," + toIndex + "," + stopped);
            }
        }

        Logger.i(TAG, "return resilt!!" + res);

        PreferenceStore.getInstance().putBoolean("S_C_I_C", res);

        stopped.set(true);

        return res;
    }

    /**
     * Rebuilds the whole record in the background when the stored rebuild date is missing or at
     * least 30 days old. It classifies every message from id "0" with the same rules as the
     * detector, but sends no listener callbacks.
     */
    public synchronized void updateCacheAsync2(final Context context) {
        Logger.i(TAG, "updateCacheAsync()!!");
        SmsChecker.checkAndReload(context);
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.getDefault());

                    String oldDateStr = PreferenceStore.getInstance().getString(
                            "S_C_C_D", "");
                    Logger.i(TAG, "start update full cache!!oldDateStr->" + oldDateStr);

                    long day = 0;

                    if (!TextUtils.isEmpty(oldDateStr)) {
                        Date old = df.parse(oldDateStr);
                        // The date is stored as yyyyMMddHHmmss, and integer division floors the
                        // day count. Something stored 29.9 days ago gives 29, so no rebuild
                        // happens.
                        day = (System.currentTimeMillis() - old.getTime()) / (1000 * 3600 * 24);
                    }

                    Logger.i(TAG, "start update full cache!!day->" + day);

                    if (day >= 30 || TextUtils.isEmpty(oldDateStr)) {
                        List<String> sysSms = loadSmsIds(context, "0", false);

                        Logger.i(TAG, "read syssms ids end!!");

                        // With no ids, the record and the stored date stay as they were, so the
                        // next call tries again.
                        if (sysSms.size() > 0) {
                            List<String> cachedSmsIds = SmsCleanupCache.getIds();

                            int toIndex = MAX_BATCH_LOAD_SIZE;
                            int fromIndex = 0;
                            List<SmsRecord> records = new ArrayList<SmsRecord>();
                            while (true) {
                                if (toIndex >= sysSms.size()) {
                                    toIndex = sysSms.size();
                                }

                                Logger.i(TAG, "read syssms start!!" + fromIndex + "," + toIndex);
                                List<String> queryIds = sysSms.subList(fromIndex, toIndex);

                                List<SyncItem> syncItems = loadSmsRecords(context, queryIds);

                                Logger.i(TAG, "read syssms start!!" + syncItems.size());

                                if (syncItems != null && syncItems.size() > 0) {
                                    for (SyncItem item : syncItems) {
                                        SmsEntry cachedItem = new SmsEntry(item);
                                        if (cachedSmsIds.contains(cachedItem.getSmsId())
                                                || !TextUtils.isEmpty(cachedItem.getSenderName())
                                                || !cachedItem.isInbox()) {
                                            records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), false));
                                            continue;
                                        } else if (SmsChecker.isSpam(context, cachedItem)) {
                                            records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), true));
                                        } else {
                                            records.add(SmsRecord.SmsRecordFactory.create(cachedItem.getSmsId(), false));
                                        }
                                    }

                                    syncItems.clear();
                                }

                                fromIndex = toIndex;
                                toIndex += MAX_BATCH_LOAD_SIZE;
                                Logger.i(TAG, "next batch start!!");
                                if (fromIndex >= sysSms.size()) {
                                    break;
                                }
                            }
                            sysSms.clear();

                            // The old record is cleared right before the new one is appended, so
                            // the fresh classification replaces it completely.
                            SmsHibernateManager.getInstance().clear(context);
                            SmsHibernateManager.getInstance().append2(context, records);
                            records.clear();

                            boolean res = SmsHibernateManager.getInstance().hasCachedSuspected(context);

                            PreferenceStore.getInstance().putBoolean(
                                    "S_C_I_C",
                                    res);

                            // The date is written only after a rebuild that completes. On any
                            // exception, including a stored date that fails to parse, the next
                            // call tries again.
                            Date today = new Date(System.currentTimeMillis());
                            String dateStr = df.format(today);

                            PreferenceStore.getInstance().putString(
                                    "S_C_C_D",
                                    dateStr);

                            Logger.i(TAG, "start update full cache finish!!currentDayStr->" + dateStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private synchronized void setListener(final CleanupListener listener) {
        this.listener = listener;
    }

    /**
     * Each notifier reads listener once and calls back while holding this helper's monitor.
     * Because of that, no other synchronized method of this helper runs during a callback.
     */
    private synchronized void notifyCleanupStart() {
        CleanupListener current = listener;
        if (current != null && !cancelled) {
            current.onStart();
        }
    }

    private synchronized void notifyCleanupItem(SmsEntry entry) {
        CleanupListener current = listener;
        if (current != null && !cancelled) {
            current.onSmsMatched(entry);
        }

        // This preference write happens even when the callback was skipped because of cancel or a
        // null listener.
        PreferenceStore.getInstance().putBoolean("S_C_I_C", true);
    }

    private synchronized void notifyProgress(int progress, int maxProgress) {
        CleanupListener current = listener;
        if (current != null && !cancelled) {
            current.onProgress(progress, maxProgress);
        }
    }

    private synchronized void notifyCleanupFinish() {
        CleanupListener current = listener;
        if (current != null && !cancelled) {
            current.onFinish();
        }
    }

    /**
     * Not synchronized, so it can take effect while another thread holds the monitor. Worker loops
     * see the volatile flag at their next check.
     */
    public void cancel2() {
        Logger.i(TAG, "cancel()");
        cancelled = true;
        this.listener = null;
    }

    /**
     * Never returns null. A missing DAO or a query exception yields an empty list.
     */
    private synchronized List<String> loadSmsIds(Context context, String lastId, boolean asc) {
        List<String> resultList = new LinkedList<String>();

        IDao smsDao = getSmsDao(context);
        if (smsDao != null) {
            try {
                resultList.addAll(((SYSSmsDao) smsDao).queryInboxIdsAfter(lastId, asc));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultList;
    }

    /**
     * Filters ids in place and returns the same list. On a missing DAO or an exception the list is
     * emptied.
     */
    private synchronized List<String> removeSmsIds(Context context, List<String> ids) {
        IDao smsDao = getSmsDao(context);
        if (smsDao != null) {
            try {
                ((SYSSmsDao) smsDao).filterMissingIds(ids);
            } catch (Exception e) {
                e.printStackTrace();
                ids.clear();
            }
        } else {
            ids.clear();
        }

        return ids;
    }

    /**
     * Returns null when the DAO is unavailable or the conversion throws.
     */
    private synchronized List<SyncItem> tryLoadSmsRecords(Context context, List<String> ids) {
        IDao smsDao = getSmsDao(context);
        if (smsDao == null) {
            return null;
        }
        try {
            return new LinkedList<SyncItem>(((SYSSmsDao) smsDao).convertToEntities(ids));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list for null or empty ids, a missing DAO or an exception.
     */
    public synchronized List<SyncItem> loadSmsRecords(Context context, List<String> ids) {
        List<SyncItem> resultList = new LinkedList<SyncItem>();
        if (ids != null && ids.size() > 0) {
            IDao smsDao = getSmsDao(context);
            if (smsDao != null) {
                try {
                    resultList.addAll(((SYSSmsDao) smsDao).convertToEntities(ids));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return resultList;
    }

    public synchronized IDao.ENUM_IDaoReturnValue deleteSms(Context context,
            String id) {
        // ACTION_FAILED is the result when there is no DAO or the delete throws.
        IDao.ENUM_IDaoReturnValue deleted = IDao.ENUM_IDaoReturnValue.ACTION_FAILED;

        IDao smsDao = getSmsDao(context);
        if (smsDao != null) {
            try {
                deleted = ((SYSSmsDao) smsDao).delete(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deleted;
    }

    public synchronized void deleteCachedIds(Context context, List<String> cleanId) {
        if (cleanId != null && cleanId.size() > 0) {
            SmsHibernateManager.getInstance().removeByIds(context, cleanId);
        }
    }

    /**
     * The first non-null DAO is kept for this helper's lifetime; a null result is retried on the
     * next call.
     */
    private synchronized IDao getSmsDao(Context context) {
        if (smsDao == null) {
            smsDao = DaoFactory.getDaoByType(4, context);
        }

        return smsDao;
    }
}
