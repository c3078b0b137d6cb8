/*
 * Keeps an in-memory list of SMS records, each an id with a suspected flag, and mirrors it to a
 * file through SmsHibernateStorage. Every query first calls ensureLoaded, which fills the list
 * from the file while the list is empty. Each change that alters the list hands the whole list to
 * SmsHibernateStorage.save, which queues the write. All public methods synchronize on the single
 * instance, so loads, queries and changes never interleave.
 */
package com.tencent.belnonor.apps.smscleanup.hibernate;

import android.content.Context;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SmsHibernateManager {

    /**
     * Volatile, so the double-checked null test in getInstance sees a fully built instance created
     * on another thread.
     */
    private static volatile SmsHibernateManager instance = null;

    public static SmsHibernateManager getInstance() {
        if(instance == null) {
            synchronized (SmsHibernateManager.class) {
                if(instance == null) {
                    instance = new SmsHibernateManager();
                }
            }
        }

        return instance;
    }

    /**
     * Kept in ascending numeric id order after each load and append; remove only drops entries, so
     * the order holds.
     */
    private List<SmsRecord> records = new LinkedList<SmsRecord>();

    /**
     * Returns ids in list order, so ascending, in a new list built on each call, so callers can
     * change it freely.
     */
    public synchronized List<String> getCachedSuspectedSmsIds2(Context context) {
        ensureLoaded(context);
        List<String> ret = new LinkedList<String>();
        for(SmsRecord current : records) {
            if(current.isSuspected()) {
                ret.add(current.getSmsId());
            }
        }
        Logger.i("SmsCleanupHibernateManager", String.format("getCachedSuspectedSmsIds()->%d", ret.size()));
        return ret;
    }


    public synchronized List<String> getCachedSmsIds2(Context context) {
        ensureLoaded(context);
        List<String> ret = new LinkedList<String>();
        for(SmsRecord current : records) {
            ret.add(current.getSmsId());
        }
        Logger.i("SmsCleanupHibernateManager", String.format("getCachedSmsIds()->%d", ret.size()));
        return ret;
    }

    /**
     * 判断缓存中是否有疑似短信
     */
    public synchronized boolean hasCachedSuspected(Context context) {
        ensureLoaded(context);
        for(SmsRecord current : records) {
            if(current.isSuspected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取缓存的数量
     */
    public synchronized int getCachedCount(Context context) {
        ensureLoaded(context);
        return records.size();
    }

    /**
     * 获取缓存的最后的短信的id
     */
    public synchronized String getLastCachedSmsId(Context context) {
        // An empty cache gives "0".
        ensureLoaded(context);
        int size = records.size();
        String ret = "0";
        if(size > 0) {
            // The list is sorted ascending, so the last entry has the highest id: ids 3, 7, 12
            // give "12".
            ret = records.get(size - 1).getSmsId();
        }

        Logger.i("SmsCleanupHibernateManager", String.format("getCachedSuspectedSmsIds()->%s", ret));

        return ret;
    }

    public synchronized void ensureLoaded(Context context) {
        // 如果没有数据从文件加载一次
        if(records.size() <= 0) {
            List<SmsRecord> loaded = SmsHibernateStorage.load(context);
            records.addAll(loaded);
            sortRecords(records);
        }
    }

    public synchronized void append2(Context context, List<SmsRecord> appends) {

        // 没有要缓存的内容
        if(appends == null || appends.size() <= 0) {
            return;
        }

        Logger.i("SmsCleanupHibernateManager", String.format("append()%d->%d", records.size(), appends.size()));

        // 清除重名的数据并增加新的数据
        records.removeAll(appends);
        records.addAll(appends);

        sortRecords(records);

        Logger.i("SmsCleanupHibernateManager", String.format("append()%d", records.size()));

        SmsHibernateStorage.save(context, records);
    }

    public synchronized void remove(Context context, List<SmsRecord> removeList) {
        if(removeList == null || removeList.size() <= 0) {
            return;
        }
        // The file is saved only when removeAll reports that at least one record matched.
        boolean hasChange = records.removeAll(removeList);
        // 移除了真实的内容才进行同步文件
        if(hasChange) {
            SmsHibernateStorage.save(context, records);
        }
    }

    public synchronized void removeByIds(Context context, List<String> smsIds) {
        if(smsIds == null || smsIds.size() <= 0) {
            return;
        }

        // Collects the cached records whose id is in smsIds and lets remove drop them and save;
        // ids that are not cached are ignored.
        List<SmsRecord> targets = new LinkedList<SmsRecord>();
        for(SmsRecord current : records) {
            if(smsIds.contains(current.getSmsId())) {
                targets.add(current);
            }
        }

        remove(context, targets);
    }

    /**
     * 按短信id的数值升序比较。
     */
    private Comparator<SmsRecord> comparator = new Comparator<SmsRecord>() {

        @Override
        public int compare(SmsRecord s1, SmsRecord s2) {
            return compareRecords(s1, s2);
        }

        public int compareRecords(SmsRecord object1, SmsRecord object2) {
            // SmsRecord's constructor only accepts digit ids, so they parse as numbers: "12"
            // against "9" yields 1, while string order would put "12" first. A null on either side
            // compares as equal.
            if(object1 != null && object2 != null) {
                int id1 = Integer.parseInt(object1.getSmsId());
                int id2 = Integer.parseInt(object2.getSmsId());
                if(id1 > id2) {
                    return 1;
                }
                else if(id2 > id1) {
                    return -1;
                }
            }

            return 0;
        }
    };

    private void sortRecords(List<SmsRecord> records) {
        Collections.sort(records, comparator);
    }

    public synchronized void clear(Context context) {
        // Clears memory and deletes the file directly, without going through the background
        // writer.
        records.clear();
        SmsHibernateStorage.deleteHibernateFile(context);
    }
}
