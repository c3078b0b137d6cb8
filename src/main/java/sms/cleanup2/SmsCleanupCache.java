/*
 * Keeps one process-wide, in-memory list of SmsRecord entries sorted by ascending numeric id and
 * answers queries over it: all ids, the ids whose result flag is true, their count, and the id of
 * the last entry. Every public method is synchronized on the single instance, and each query first
 * calls ensureLoaded, which fills an empty list once from SmsHibernateStore.read2. append2, remove
 * and removeIds change the list and then pass it to SmsHibernateStore.write2, which saves a copy
 * in the background. clear empties the list and deletes the file. Records are matched by id
 * through SmsRecord.equals, so appending a record whose id is already cached replaces the old
 * entry.
 */
package sms.cleanup2;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SmsCleanupCache {

    public static final String TAG = "c";
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there cannot hand
     * another thread a partly built object.
     */
    private static volatile SmsCleanupCache instance;//单例
    /**
     * Sorted ascending by numeric id after each load and append, so its last element has the
     * largest id.
     */
    private List<SmsRecord> cache = new LinkedList<>();//存放所有数据
    /**
     * Set after the first ensureLoaded or a non-empty append2; once true, ensureLoaded no longer
     * reads the file, so appended records are not mixed with a later file load.
     */
    private boolean loaded = false;
    /**
     * Compares ids as integers, so "9" sorts before "10", where string order would reverse them;
     * if either record is null the pair counts as equal.
     */
    private Comparator<SmsRecord> recordComparator = new Comparator<SmsRecord>() {

        @Override
        public int compare(SmsRecord o1, SmsRecord o2) {
            int o1Id = 0;
            int o2Id = 0;
            if (o1 != null && o2 != null) {
                o1Id = Integer.parseInt(o1.getId());
                o2Id = Integer.parseInt(o2.getId());
                if (o1Id > o2Id) {
                    return 1;
                } else if (o1Id < o2Id) {
                    return -1;
                }
            }
            return 0;
        }

    };

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each building an instance.
     */
    public static SmsCleanupCache getInstance() {
        if (instance == null) {
            synchronized (SmsCleanupCache.class) {
                if (instance == null) {
                    instance = new SmsCleanupCache();
                }
            }
        }
        return instance;
    }

    /*
     * 疑似短信列表
     */
    public synchronized List<String> getSuspectedSmsIds(Context context) {
        ensureLoaded(context);

        List<String> rblt = new LinkedList<>();
        // Walks the sorted list, so the returned ids come out in ascending order in a fresh list
        // on each call.
        for (SmsRecord record : cache) {
            if (record.getResult()) {
                rblt.add(record.getId());
            }
        }
        FileLog.logDebug("SmsCleanupHibernateManager", String.format("getCachedSuspectedSmsIds().size()->%d", rblt.size()));
        return rblt;
    }

    /*
     * 疑似短信数量
     */
    public synchronized int getSuspectCount(Context context) {
        ensureLoaded(context);

        int count = 0;
        for (SmsRecord record : cache) {
            if (record.getResult()) {
                count++;
            }
        }
        FileLog.logInfo(TAG, "suspect count = " + count);
        return count;
    }

    /*
     * 返回所有短信
     */
    public synchronized List<String> getSmsIds(Context context) {
        ensureLoaded(context);

        List<String> rblt = new LinkedList<>();
        for (SmsRecord record : cache) {
            rblt.add(record.getId());
        }
        FileLog.logDebug("SmsCleanupHibernateManager", String.format("getCachedSmsIds()->%d", rblt.size()));
        return rblt;
    }

    /*
     * 是否存在疑似短信
     */
    public synchronized boolean hasSuspected(Context context) {
        ensureLoaded(context);

        for (SmsRecord record : cache) {
            if (record.getResult()) {
                return true;
            }
        }
        return false;
    }

    public synchronized int size2(Context context) {
        ensureLoaded(context);

        FileLog.logInfo(TAG, "mCache.size()=" + cache.size());
        return cache.size();
    }

    /*
     * 返回缓存中最新的一个短信id
     */
    public synchronized String getLastSuspectedId(Context context) {
        ensureLoaded(context);

        // Stays "0" when the list is empty. Otherwise the last element is taken because sorting
        // puts the largest id there, whatever its result flag; e.g. ids 5, 12, 40 give "40".
        String lastId = "0";
        int len = cache.size();
        if (len > 0) {
            SmsRecord record = cache.get(len - 1);
            lastId = record.getId();
        }
        FileLog.logDebug("SmsCleanupHibernateManager", String.format("getCachedSuspectedSmsIds()->%s", lastId));
        return lastId;
    }

    /**
     * The file is read only once, and only if the cache is still empty at that point.
     */
    public synchronized void ensureLoaded(Context context) {
        if (!loaded) {
            if (cache.size() <= 0) {
                // Sorting after the read keeps the ascending-id order whatever order the file
                // held.
                cache.addAll(SmsHibernateStore.read2(context));
                sortRecords(cache);
            }
            loaded = true;
        }
    }

    /*
     * 追加新短信
     */
    public synchronized void append2(Context context, List<SmsRecord> records) {
        // Null or empty input changes nothing and writes nothing.
        if (records != null && records.size() > 0) {
            FileLog.logDebug("SmsCleanupHibernateManager", String.format("append()%d->%d", cache.size(), records.size()));
            // Removing by id before adding means a cached id takes the incoming record's flag
            // instead of gaining a second entry; e.g. cached 7:false plus incoming 7:true leaves a
            // single 7:true.
            cache.removeAll(records);//移除所有
            cache.addAll(records);//添加所有
            sortRecords(cache);//排序
            FileLog.logDebug("SmsCleanupHibernateManager", String.format("append()%d", cache.size()));
            loaded = true;

            // write2 copies the list before queuing its task, so changes made after this call do
            // not reach that write.
            SmsHibernateStore.write2(context, cache);
        }
    }

    /*
     * 移除短信
     */
    public synchronized void remove(Context context, List<SmsRecord> records) {
        if (records != null && records.size() > 0) {
            // The file is rewritten only if something was actually removed; emptying the list this
            // way makes the write task delete the file.
            if (cache.removeAll(records)) {
                SmsHibernateStore.write2(context, cache);
            }
        }
    }

    /*
     * 移除短信
     */
    public synchronized void removeIds(Context context, List<String> ids) {

        if (ids != null && ids.size() > 0) {
            // Gathers the cached records whose id is in ids and hands them to remove; ids that are
            // not cached are ignored.
            List<SmsRecord> records = new LinkedList<>();
            for (SmsRecord record : cache) {
                if (ids.contains(record.getId())) {
                    records.add(record);
                }
            }
            remove(context, records);
        }
    }

    private void sortRecords(List<SmsRecord> records) {
        Collections.sort(records, recordComparator);
    }

    public synchronized void clear(Context context) {
        // loaded keeps its value, so later queries see the empty list rather than reading the file
        // again.
        cache.clear();
        SmsHibernateStore.delete(context);
    }

}
