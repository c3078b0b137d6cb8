/*
 * Finds inbox messages that match SmsChecker's rule and keeps a per-message cache that records
 * whether each id is suspected. start() queues three pool tasks that run together. syncCache
 * re-checks ids the cache already marks as suspected. syncRestSmsIds loads the messages after the
 * last suspected id into the shared pendingSms queue in 500-id batches. detectRestSms drains that
 * queue, waits on cacheLock for syncCache, then reports finish and writes its results. Listener
 * callbacks pass through synchronized notifiers that drop calls after cancel2(). refreshCache and
 * updateCacheAsync2 rebuild the cache without a listener and store whether anything is suspected
 * under the "S_C_I_C" preference.
 */
package sms.cleanup;

import app.AppContext;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.ui.util.DeviceCompat;
import app.ui.util.SmsPermissionHelper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.smscleanup.CleanupIdCache;
import com.tencent.belnonor.apps.smscleanup.cache.SmsChecker;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.utils.SmsWritePermission;
import com.tencent.wscl.wslib.platform.FileLog;

import com.tencent.qqpim.thread.ThreadPoolManager;
import dao.DaoFactory;
import doctor.stats.RunningState;
import prefs.SharedPrefsSettings;
import sms.cleanup2.SmsCleanupCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shared instance is obtained from onStart(), but the constructor is public too, and every
 * instance runs init() when it is created.
 */
public class SmsCleanupHelper {

    /**
     * Volatile, so the unlocked read in onStart() sees a fully built instance published by another
     * thread.
     */
    private static volatile SmsCleanupHelper instance = null;

    /**
     * Created lazily by getSmsDao(); every query method casts it to SYSSmsDao.
     */
    private ContactDao smsDao = null;
    /**
     * Reached only through the synchronized notify methods; cancel2() sets it to null.
     */
    private CleanupListener listener = null;

    /**
     * Volatile because the pool tasks poll it between messages and batches; start() resets it and
     * cancel2() sets it.
     */
    private volatile boolean cancelled = false;
    /**
     * Set false by syncCache before its task is queued and set true by that task under cacheLock;
     * detectRestSms waits for it before it finishes.
     */
    private boolean cacheDone = false;
    /**
     * Written true under the pendingSms monitor by the producer task; together with an empty queue
     * it ends the consumer loop.
     */
    private boolean restDone = false;

    /**
     * Built in init() only on supported devices, so it stays null on other devices.
     */
    private SmsPermissionHelper syncHelper = null;

    /**
     * Hand-off between syncRestSmsIds, which adds whole batches, and detectRestSms, which removes
     * up to 500 at a time; its monitor also guards restDone.
     */
    private final LinkedList<BackupItem> pendingSms = new LinkedList<BackupItem>();
    /**
     * Number of ids found by syncRestSmsIds; detectRestSms uses it as the total for its progress.
     */
    private int restCount = 0;
    /**
     * Stop flag for refreshCache, which clears it on entry and sets it on exit; setFinished(true)
     * from another thread makes a running refresh stop after the current message.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Monitor for cacheDone: syncCache notifies on it and detectRestSms waits on it.
     */
    private Object cacheLock = new Object();

    /**
     * True from start() until detectRestSms ends; onFinish() reports its inverse.
     */
    private boolean running = false;

    /**
     * Only creates and returns the shared instance, using double-checked locking; no scan starts
     * here.
     */
    public static SmsCleanupHelper onStart() {
        if (instance == null) { //NOSONAR
            synchronized (SmsCleanupHelper.class) {
                if (instance == null) { //NOSONAR
                    instance = new SmsCleanupHelper();
                }
            }
        }
        return instance;
    }

    public SmsCleanupHelper() {
        init();
    }

    /**
     * On supported devices, records the default SMS app when this app already is the default or
     * holds SMS write permission; on other devices it does nothing.
     */
    private void init() {
        if (DeviceCompat.isDeviceSupported(AppContext.context)) {
            if (syncHelper == null) {
                syncHelper = new SmsPermissionHelper(AppContext.context);
            }
            boolean isDefault = syncHelper.isDefaultSmsApp();
            boolean auth = SmsWritePermission.isSmsPermissionGranted(AppContext.context);
            if (isDefault || auth) {
                syncHelper.saveDefaultSmsApp();
            }
        }
    }

    /**
     * Returns at once after queuing the passes. The listener gets onStart on this thread, then
     * progress from syncCache (against the cache size) and from detectRestSms (against restCount),
     * then onFinish.
     */
    public synchronized void start(final Context context, CleanupListener listener) {
        FileLog.logDebug("SmsCleanupHelper", "isNeedCleanupAsync()!!");

        setRunningState2(true);
        RunningState.setRunning(true);
        setListener(listener);
        // Reset before notifyStart(), which would otherwise drop the callback after an earlier
        // cancel2().
        cancelled = false;

        // When SmsChecker reports a reloaded rule file, the cache is emptied before any pass reads it.
        if (SmsChecker.checkAndReload(context)) {
            SmsCleanupCache.getInstance().clear(context);
        }
        notifyStart();
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        // Each of these synchronized calls resets its own done flag before queuing, so both flags
        // are false before detectRestSms is queued; the three tasks then run concurrently on the
        // pool.
        syncCache(context);
        syncRestSmsIds(context);
        detectRestSms(context);
    }

    /**
     * Re-checks ids the cache lists as suspected. Each message that can still be read is either
     * reported through onSmsDelete or re-stored as not suspected, and ids whose messages no longer
     * come back are removed from the cache.
     */
    private synchronized void syncCache(final Context context) {
        cacheDone = false;

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logDebug("SmsCleanupHelper", "read cache start!!");
                List<String> cached = SmsCleanupCache.getInstance().getSuspectedSmsIds(context);
                FileLog.logDebug("SmsCleanupHelper", "read cache finish!!");
                int totalCount = SmsCleanupCache.getInstance().size2(context);
                int remain = totalCount - cached.size();
                // Progress covers the whole cache: the remain non-suspected entries count as done
                // in step-sized slices, one slice per message handled. Example: 1200 cached and
                // 200 suspected give remain 1000 and step 10, so each message adds 11 and the
                // slices run out after 100 messages. With remain under 100, step is 0 and all of
                // remain is added after the loop.
                int step = remain / 100;

                if (cached.size() > 0) {
                    List<String> ids = CleanupIdCache.getIds();
                    List<String> syncedSms = new LinkedList<String>();
                    List<sms.cleanup2.SmsRecord> syncedRecord = new LinkedList<sms.cleanup2.SmsRecord>();

                    int start = 0;
                    int end = 500;
                    int finishedCount = 0;

                    while (true) {
                        if (end > cached.size()) {
                            end = cached.size();
                        }

                        FileLog.logDebug("SmsCleanupHelper", "read cache sms start!!");
                        // A view into cached; the views are not used after the loop, where cached
                        // itself is changed by removeAll.
                        List<String> tmp = cached.subList(start, end);
                        List<BackupItem> list = tryQuerySmsBatch(context, tmp);
                        if (list == null) {
                            // Unread ids are kept, since their messages may still exist.
                            syncedSms.addAll(tmp);
                            list = new LinkedList<BackupItem>();
                        }

                        FileLog.logDebug("SmsCleanupHelper", "read cache sms finish!!" + list.size());

                        if (list != null && list.size() > 0 && !cancelled) {
                            for (BackupItem each : list) {
                                SmsRecord record = new SmsRecord(each);
                                // A message stays suspected only if its id is not in
                                // CleanupIdCache, it has no send name distinct from its sender,
                                // and it is in the inbox; otherwise it is re-stored with the flag
                                // false. No spam rule runs in this pass.
                                if (ids.contains(record.getSmsId())
                                    || !TextUtils.isEmpty(record.getSendName()) || !record.isInbox()) {
                                    syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), false));
                                } else {
                                    // Reports the message to the listener; nothing is appended for
                                    // it, so its stored entry is left as it was.
                                    onSmsDelete(record);
                                }
                                // Every message read here, kept or reported, is marked synced, so
                                // the cleanup after the loop will not remove its id.
                                syncedSms.add(record.getSmsId());
                                ++finishedCount;

                                // spread the already processed messages over the progress in small steps
                                if (remain > 0) {
                                    if (remain > step) {
                                        remain = remain - step;
                                        finishedCount = finishedCount + step;
                                    } else {
                                        finishedCount += remain;
                                        remain = 0;
                                    }
                                }

                                onProgress(finishedCount, totalCount);

                                // A cancel ends this batch early; the check after the sleep then
                                // ends the batch loop.
                                if (cancelled) {
                                    break;
                                }
                            }
                            list.clear();
                        }

                        start = end;
                        end = start + 500;

                        // The 5 ms pause is taken only when another batch follows.
                        if (!cancelled && start < cached.size()) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        FileLog.logDebug("SmsCleanupHelper", "sync cache one batch finish!!");

                        if (cancelled || start >= cached.size()) {
                            break;
                        }
                    }

                    FileLog.logDebug("SmsCleanupHelper", "sync cache other finish!!");

                    // Skipped on cancel, so an interrupted pass removes no ids from the cache.
                    if (!cancelled) {
                        // Adds the slices not yet spread, for example all of remain when step was
                        // 0.
                        if (remain > 0) {
                            finishedCount += remain;
                            onProgress(finishedCount, totalCount);
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Any suspected id for which no batch returned a message, and that was not
                        // in a failed batch, is removed from the cache and counted as progress.
                        if (cached.size() > syncedSms.size()) {
                            cached.removeAll(syncedSms);
                            SmsCleanupCache.getInstance().removeIds(context, cached);
                            finishedCount += cached.size();
                            onProgress(finishedCount, totalCount);
                        }
                    }

                    // Not-suspected results are written even after a cancel.
                    if (syncedRecord.size() > 0) {
                        SmsCleanupCache.getInstance().append2(context, syncedRecord);
                        syncedRecord.clear();
                    }

                    syncedSms.clear();
                    cached.clear();

                    FileLog.logDebug("SmsCleanupHelper", "sync cached finish!!");
                }

                // Reached also when the cache held no suspected ids, so detectRestSms is released
                // either way.
                synchronized (cacheLock) {
                    cacheDone = true;
                    cacheLock.notifyAll();
                }
                FileLog.logDebug("SmsCleanupHelper", "wait up other thread!!");
            }
        });
    }

    /**
     * Producer for detectRestSms: loads the messages whose ids querySmsIds returns for the last
     * suspected id and pushes them onto pendingSms in 500-id batches.
     */
    private synchronized void syncRestSmsIds(final Context context) {
        restDone = false;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                FileLog.logDebug("SmsCleanupHelper", "read last cache smsid start!!");

                String lastId = SmsCleanupCache.getInstance().getLastSuspectedId(context);
                // Passing true lets querySmsIds consume the one-time S_C_I_S preference.
                List<String> list = querySmsIds(context, lastId, true);

                FileLog.logDebug("SmsCleanupHelper", "read sms finish from last cache smsid!!");

                // Set before any batch is queued, so detectRestSms has its progress total before
                // it handles the first message.
                restCount = list.size();

                if (restCount > 0) {
                    int start = 0;
                    int end = 500;

                    while (true) {
                        if (end > list.size()) {
                            end = list.size();
                        }

                        FileLog.logDebug("SmsCleanupHelper", "read rest sms start!!" + end);

                        List<String> tmp = list.subList(start, end);
                        List<BackupItem> sms = querySmsBatch(context, tmp);

                        FileLog.logDebug("SmsCleanupHelper", "read rest sms finish!!");
                        // Batches read after a cancel are dropped instead of queued.
                        if (sms != null && sms.size() > 0 && !cancelled) {
                            synchronized (pendingSms) {
                                pendingSms.addAll(sms);
                                // Wakes the consumer as soon as each batch is available, not after
                                // the whole scan.
                                pendingSms.notifyAll();
                            }
                            sms.clear();
                        }

                        start = end;
                        end = start + 500;

                        if (!cancelled && start < list.size()) {
                            try {
                                // 200 ms between batches, only while more remain.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (cancelled || start >= list.size()) {
                            break;
                        }
                    }
                    list.clear();
                }

                // Setting restDone and notifying under the monitor the consumer waits on means a
                // consumer that found the queue empty is woken even when no batch was ever queued.
                synchronized (pendingSms) {
                    restDone = true;
                    pendingSms.notifyAll();
                }
            }
        });
    }

    /**
     * Consumer: drains pendingSms, classifies each message with the spam rule as well, then waits
     * for syncCache before reporting finish and saving every result.
     */
    private synchronized void detectRestSms(final Context context) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logDebug("SmsCleanupHelper", "detect rest sms start!!");

                // The exclusion list is read once per pass.
                List<String> ids = CleanupIdCache.getIds();

                int finishedCount = 0;
                List<BackupItem> tmp = new ArrayList<BackupItem>();
                List<sms.cleanup2.SmsRecord> syncedRecord = new ArrayList<sms.cleanup2.SmsRecord>();

                boolean loop = true;

                while (true) {

                    int count = 0;
                    synchronized (pendingSms) {
                        count = pendingSms.size();
                        if (count <= 0) {
                            // An empty queue while the producer is still running blocks here until
                            // a batch arrives or restDone is set. The wait is entered once, so the
                            // code below also copes with finding the queue still empty.
                            if (!restDone) {
                                FileLog.logDebug("SmsCleanupHelper", "wait for notify!!");
                                try {
                                    pendingSms.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                FileLog.logDebug("SmsCleanupHelper", "wait up by other thread(sms)!!");
                            }
                        }

                        // At most 500 messages are taken per round, so they are processed outside
                        // the lock while the producer keeps adding.
                        while (pendingSms.size() > 0 && tmp.size() < 500) {
                            tmp.add(pendingSms.remove(0));
                        }

                        // The loop ends only when the producer is done and nothing is left queued.
                        // Example: with restDone true and 300 messages still queued after 500 were
                        // taken, it runs another round.
                        loop = !(restDone && pendingSms.size() <= 0);
                    }


                    FileLog.logDebug("SmsCleanupHelper", "handle rest sms!!");

                    if (tmp.size() > 0 && !cancelled) {
                        for (BackupItem each : tmp) {
                            SmsRecord record = new SmsRecord(each);

                            if (ids.contains(record.getSmsId())
                                || !TextUtils.isEmpty(record.getSendName()) || !record.isInbox()
                                || !SmsChecker.isSpam(context, record)) {
                                syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), false));
                            } else {
                                onSmsDelete(record);
                                // Messages in this pass are new to the cache, so both outcomes are
                                // recorded and the flag tells suspected from not. Unlike
                                // syncCache, a message must also match SmsChecker's rule to
                                // count as suspected.
                                syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), true));
                            }
                            ++finishedCount;
                            // restCount is the total, so the current count climbs toward it over
                            // the whole pass.
                            onProgress(finishedCount, restCount);

                            if (cancelled) {
                                break;
                            }
                        }
                        tmp.clear();
                    }

                    if (!cancelled && loop) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    FileLog.logDebug("SmsCleanupHelper", "handle rest sms finish!!");
                    if (cancelled || !loop) {
                        break;
                    }
                }

                FileLog.logDebug("SmsCleanupHelper", "handle rest finish!!");

                // Waits once for syncCache, so the finish callback and the writes below come after
                // the cache pass; if cacheDone is already set, no wait happens.
                synchronized (cacheLock) {
                    if (!cacheDone) {
                        try {
                            cacheLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        FileLog.logDebug("SmsCleanupHelper", "wait up by other thread!!");
                    }
                }

                // Anything still queued after a cancel is discarded.
                pendingSms.clear();
                // Sent before the results are saved. After a cancel it is skipped, but the results
                // are still appended and both running flags are cleared.
                notifyFinish();

                SmsCleanupCache.getInstance().append2(context, syncedRecord);
                syncedRecord.clear();

                RunningState.setRunning(false);
                setRunningState2(false);
                FileLog.logDebug("SmsCleanupHelper", "handle other proccedure finish!!");
            }
        });
    }

    public synchronized void setRunningState2(boolean running) {
        FileLog.logDebug("SmsCleanupHelper", "setRunningState()!!->" + running);
        this.running = running;
    }

    /**
     * True when no scan started by start() is in progress: start() sets running before queuing
     * work, and detectRestSms clears it as its last step.
     */
    public synchronized boolean onFinish() {
        return !running;
    }

    /**
     * Not synchronized, so it can be called while refreshCache holds the lock; true makes that
     * refresh stop early.
     */
    public void setFinished(boolean finished) {
        this.finished.set(finished);
    }

    /**
     * Runs on the caller's thread and answers whether any suspected message exists, storing the
     * answer under S_C_I_C. It first prunes cache ids through checkCachedIds. If nothing suspected
     * remains, it scans messages after the last suspected id until it finds one.
     */
    public synchronized boolean refreshCache(Context context) {
        // Returns false without touching the cache or S_C_I_C when the contact permission has not
        // been checked.
        if (!ContactPermissionHelper.isContactPermissionChecked()) {
            return false;
        }
        if (SmsChecker.checkAndReload(context)) {
            SmsCleanupCache.getInstance().clear(context);
        }
        finished.set(false);
        FileLog.logDebug("SmsCleanupHelper", "refresh cache start!!");
        //清除缓存ID
        List<String> cached = SmsCleanupCache.getInstance().getSmsIds(context);

        FileLog.logDebug("SmsCleanupHelper", "start to checkCachedIds!!" + cached.size());
        // checkCachedIds may change the list in place. Whatever it leaves is deleted from the
        // cache below; on failure it empties the list, so nothing is deleted.
        checkCachedIds(context, cached);

        FileLog.logDebug("SmsCleanupHelper", "start to delete ids!!" + cached.size());

        if (cached.size() > 0) {
            SmsCleanupCache.getInstance().removeIds(context, cached);
            cached.clear();
        }

        FileLog.logDebug("SmsCleanupHelper", "refresh cache finish!!");

        boolean result = false;

        // A cache that still holds a suspected id answers true with no scan.
        if (SmsCleanupCache.getInstance().hasSuspected(context)) {
            result = true;
        } else {
            int start = 0;
            int end = 500;

            FileLog.logDebug("SmsCleanupHelper", "read syssms ids start!!");
            String id = SmsCleanupCache.getInstance().getLastSuspectedId(context);
            // Passing false leaves the one-time S_C_I_S preference untouched.
            List<String> list = querySmsIds(context, id, false);

            FileLog.logDebug("SmsCleanupHelper", "read syssms ids end!!" + id + "," + list.size());

            if (list.size() > 0) { //NOSONAR

                List<String> ids = CleanupIdCache.getIds();

                List<sms.cleanup2.SmsRecord> syncedRecord = new ArrayList<sms.cleanup2.SmsRecord>();

                while (true) {
                    if (end >= list.size()) {
                        end = list.size();
                    }

                    FileLog.logDebug("SmsCleanupHelper", "read syssms start!!" + start + "," + end);
                    List<String> tmp = list.subList(start, end);
                    List<BackupItem> backupItems = querySmsBatch(context, tmp);


                    // querySmsBatch returns an empty list rather than null on failure, so this
                    // size() call cannot meet null.
                    FileLog.logDebug("SmsCleanupHelper", "read syssms start!!" + backupItems.size());

                    if (backupItems != null && backupItems.size() > 0) {
                        for (BackupItem each : backupItems) {
                            SmsRecord record = new SmsRecord(each);

                            if (ids.contains(record.getSmsId())
                                || !TextUtils.isEmpty(record.getSendName()) || !record.isInbox()
                                || !SmsChecker.isSpam(context, record)) {
                                syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), false));
                            } else {
                                // The batch is still finished after a hit, so every message in it
                                // is stored; the loop ends at the check below.
                                result = true;
                                syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), true));
                            }

                            if (finished.get()) {
                                break;
                            }
                        }
                        backupItems.clear();
                    }

                    FileLog.logDebug("SmsCleanupHelper", "next batch start!!");

                    start = end;
                    end = start + 500;

                    // Stops at a hit, on setFinished(true), at the end of the list, or once 10000
                    // ids are covered. With 25000 ids, the 20th batch ends at 10000 and the rest
                    // is not examined in this call.
                    if (finished.get() || result || start >= list.size() || start >= 10000) {
                        break;
                    }
                }

                list.clear();

                // Results are written even when the scan stopped early.
                SmsCleanupCache.getInstance().append2(context, syncedRecord);
                syncedRecord.clear();

                FileLog.logDebug("SmsCleanupHelper", "read syssms ids end!!" + start + "," + end + "," + finished);
            }
        }

        FileLog.logDebug("SmsCleanupHelper", "return resilt!!" + result);

        // Written on every path past the permission check.
        SharedPrefsSettings.getInstance().putBoolean("S_C_I_C", result);
        finished.set(true);

        return result;
    }

    public int getCacheCount(Context context) {
        return SmsCleanupCache.getInstance().getSuspectCount(context);
    }

    /**
     * On a pool thread, rebuilds the whole cache at most once per 30 days. It reads the date stamp
     * S_C_C_D; when that is empty or at least 30 whole days old, it classifies every message from
     * id "0", replaces the cache, and refreshes S_C_I_C and the stamp.
     */
    public synchronized void updateCacheAsync2(final Context context) {
        FileLog.logDebug("SmsCleanupHelper", "updateCacheAsync()!!");

        // The result is ignored here; a completed rebuild clears the cache itself.
        SmsChecker.checkAndReload(context);

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String oldDateStr = SharedPrefsSettings.getInstance().getString("S_C_C_D", "");

                    FileLog.logDebug("SmsCleanupHelper", "start update full cache!!oldDateStr->" + oldDateStr);

                    long day = 0;
                    if (!TextUtils.isEmpty(oldDateStr)) {
                        Date d = sdf.parse(oldDateStr);
                        long diff = System.currentTimeMillis() - d.getTime();

                        // Whole days, truncated: a stamp 29 days and 23 hours old gives 29 and no
                        // rebuild, while 30 days gives 30.
                        day = diff / (24 * 60 * 60 * 1000);
                    }
                    FileLog.logDebug("SmsCleanupHelper", "start update full cache!!day->" + day);
                    if (day >= 30 || TextUtils.isEmpty(oldDateStr)) {
                        // Starts from id "0" and leaves S_C_I_S untouched.
                        List<String> list = querySmsIds(context, "0", false);

                        FileLog.logDebug("SmsCleanupHelper", "read syssms ids end!!");

                        // With no ids the stamp is not written, so the next call checks again.
                        if (list.size() > 0) {

                            int start = 0;
                            int end = 500;

                            List<String> ids = CleanupIdCache.getIds();
                            List<sms.cleanup2.SmsRecord> syncedRecord = new ArrayList<sms.cleanup2.SmsRecord>();

                            while (true) {
                                if (end >= list.size()) {
                                    end = list.size();
                                }

                                FileLog.logDebug("SmsCleanupHelper", "read syssms start!!" + start + "," + end);
                                List<String> tmp = list.subList(start, end);
                                List<BackupItem> backupItems = querySmsBatch(context, tmp);

                                FileLog.logDebug("SmsCleanupHelper", "read syssms start!!" + backupItems.size());

                                if (backupItems != null && backupItems.size() > 0) {
                                    for (BackupItem each : backupItems) {
                                        SmsRecord record = new SmsRecord(each);
                                        // Same rule as detectRestSms, but nothing is reported to a
                                        // listener and no cancel flag is checked.
                                        if (ids.contains(record.getSmsId())
                                            || !TextUtils.isEmpty(record.getSendName()) || !record.isInbox()
                                            || !SmsChecker.isSpam(context, record)) {
                                            syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), false));
                                        } else {
                                            syncedRecord.add(sms.cleanup2.SmsRecord.RecordFactory.create(record.getSmsId(), true));
                                        }
                                    }
                                    backupItems.clear();
                                }

                                FileLog.logDebug("SmsCleanupHelper", "next batch start!!");

                                start = end;
                                end = start + 500;

                                // The old cache is cleared and replaced only after the last batch,
                                // so an exception midway leaves the previous cache and stamp in
                                // place.
                                if (start >= list.size()) {
                                    list.clear();

                                    SmsCleanupCache.getInstance().clear(context);
                                    SmsCleanupCache.getInstance().append2(context, syncedRecord);
                                    syncedRecord.clear();

                                    boolean resilt = SmsCleanupCache.getInstance().hasSuspected(context);
                                    SharedPrefsSettings.getInstance().putBoolean("S_C_I_C", resilt);

                                    String currentDayStr = sdf.format(new Date(System.currentTimeMillis()));
                                    SharedPrefsSettings.getInstance().putString("S_C_C_D", currentDayStr);

                                    FileLog.logDebug("SmsCleanupHelper", "start update full cache finish!!currentDayStr->" + currentDayStr);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A stamp that fails to parse also lands here, so no rebuild runs and the
                    // stamp stays as it was.
                    e.printStackTrace();
                }

            }
        });
    }

    private synchronized void setListener(CleanupListener listener) {
        this.listener = listener;
    }

    /**
     * Sets S_C_I_C to true even when the callback is skipped because of a cancel or a missing
     * listener.
     */
    private synchronized void onSmsDelete(SmsRecord sms) {
        CleanupListener l = listener;
        if (l != null && !cancelled) {
            l.onSmsDelete(sms);
        }
        //此处有短信的更改，更新对应KEY的数据。
        SharedPrefsSettings.getInstance().putBoolean("S_C_I_C", true);
    }

    /**
     * Each notifier copies listener to a local before the null check and drops the call once
     * cancelled.
     */
    private synchronized void notifyStart() {
        CleanupListener l = listener;
        if (l != null && !cancelled) {
            l.onStart();
        }
    }

    private synchronized void onProgress(int current, int total) {
        CleanupListener l = listener;
        if (l != null && !cancelled) {
            l.onProgress(current, total);
        }
    }

    private synchronized void notifyFinish() {
        CleanupListener l = listener;
        if (l != null && !cancelled) {
            l.onFinish();
        }
    }

    /**
     * Not synchronized, so the volatile flag is set at once. Running passes stop after their
     * current message or batch but still run their final steps, such as saving results and
     * clearing the running flags.
     */
    public void cancel2() {
        FileLog.logDebug("SmsCleanupHelper", "cancel()");
        cancelled = true;
        listener = null;
    }

    /**
     * Never returns null. The list is empty when the DAO is missing, READ_SMS is not granted, or
     * the query throws.
     */
    private synchronized List<String> querySmsIds(Context context, String lastId, boolean detectRest) {

        List<String> list = new LinkedList<String>();

        if (getSmsDao(context) != null) {
            try {

                boolean rs;

                // With detectRest, S_C_I_S (default true) is read and flipped to false before the
                // query, so only the first such call passes true to the DAO, even if that query
                // fails. That call also stamps S_C_C_D when it is empty, which makes
                // updateCacheAsync2 wait 30 days before its first full rebuild.
                if (detectRest) {
                    rs = SharedPrefsSettings.getInstance().getBoolean("S_C_I_S", true);

                    if (rs) {
                        SharedPrefsSettings.getInstance().putBoolean("S_C_I_S", false);
                        String oldDate = SharedPrefsSettings.getInstance().getString("S_C_C_D", "");
                        if (TextUtils.isEmpty(oldDate)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            String currentDayStr = sdf.format(new Date(System.currentTimeMillis()));
                            SharedPrefsSettings.getInstance().putString("S_C_C_D", currentDayStr);
                        }
                    }
                } else {
                    rs = false;
                }
                if (PermissionChecker.checkPermission("android.permission.READ_SMS")) {
                    List<String> l = ((SYSSmsDao) smsDao).queryLargerThanEntityIds(lastId, rs);
                    list.addAll(l);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the list it was given, emptied when there is no DAO or the check throws.
     */
    private synchronized List<String> checkCachedIds(Context context, List<String> dirtyIds) {
        if (getSmsDao(context) != null) {
            try {
                ((SYSSmsDao) smsDao).checkCachedIdsForUpdate(dirtyIds);
            } catch (Exception e) {
                e.printStackTrace();
                dirtyIds.clear();
            }
        } else {
            dirtyIds.clear();
        }
        return dirtyIds;
    }

    /**
     * Returns null when the DAO is unavailable or the query throws.
     */
    private synchronized List<BackupItem> tryQuerySmsBatch(Context context, List<String> ids) {
        // The null result lets syncCache tell a failed read, whose ids it keeps, from an empty
        // one.
        ContactDao dao = getSmsDao(context);
        if (dao == null) {
            return null;
        }
        try {
            return new LinkedList<BackupItem>(((SYSSmsDao) dao).queryBatch(ids));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike tryQuerySmsBatch, a failure and a null or empty id list all yield an empty list, so
     * callers cannot tell them apart.
     */
    public synchronized List<BackupItem> querySmsBatch(Context context, List<String> ids) {

        List<BackupItem> list = new LinkedList<BackupItem>();

        if (ids != null && ids.size() > 0) {
            ContactDao dao = getSmsDao(context);
            if (dao != null) {
                try {
                    List<BackupItem> l = ((SYSSmsDao) dao).queryBatch(ids);
                    list.addAll(l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Returns the DAO's delete result, or 2 when there is no DAO or the delete throws.
     */
    public synchronized int deleteSms(Context context, String id) {
        ContactDao dao = getSmsDao(context);
        if (dao != null) {
            try {
                return ((SYSSmsDao) dao).delete(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 2;
    }

    public synchronized void deleteCachedIds(Context context, List<String> ids) {
        // Null or empty lists are ignored.
        if (ids != null && ids.size() > 0) {
            SmsCleanupCache.getInstance().removeIds(context, ids);
        }
    }

    /**
     * Creates the DAO on first use and keeps it; if createDao returns null, later calls try again.
     */
    private synchronized ContactDao getSmsDao(Context context) {
        if (smsDao == null) {
            smsDao = DaoFactory.createDao(4);
        }
        return smsDao;
    }

    /**
     * onStart is called on the thread that called start(); the other callbacks come from pool
     * threads.
     */
    public interface CleanupListener {

        public void onStart();

        public void onProgress(int current, int total);

        public void onSmsDelete(SmsRecord sms);

        public void onFinish();
    }

}
