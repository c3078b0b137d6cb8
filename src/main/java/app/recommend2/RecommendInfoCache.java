/*
 * Caches RecommendItemList objects at two levels, a SoftCache in memory over the ep_recommend_info
 * table, keyed by a list's cid or by a key built from a RecommendContext. Each put writes both
 * levels and replaces any row with that key. A lookup is served from memory only when every key of
 * the batch is there; otherwise the whole batch is queried from the database once and the rows
 * found are copied back into memory. Expiry is -1 for never or an epoch-millisecond deadline,
 * checked on put, on lookup and in removeExpired(). Until init() runs, or when the storage service
 * is absent, database steps are skipped and only memory is used.
 */
package app.recommend2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.qq.taf.jce.JceInputStream;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import service.ServiceLocator;
import datastore.CacheStore;
import datastore.Database;

public class RecommendInfoCache {
    private Database database;
    private final SoftCache<String, RecommendItemList> memoryCache = new SoftCache<>();

    public RecommendInfoCache() {
    }

    public synchronized void init() {
        initDb();
    }

    /**
     * Keys each list by its cid in decimal, so cid 12 gives "12", and a later list with the same
     * cid replaces the earlier one.
     */
    public synchronized void putAllItemLists(ArrayList<RecommendItemList> lists) {
        Iterator<RecommendItemList> it = lists.iterator();
        while (it.hasNext()) {
            RecommendItemList item = it.next();
            this.put(toStringValue(item.cid), item);
        }
    }

    private String toStringValue(int c) {
        return String.valueOf(c);
    }

    /**
     * Pairs contexts and lists by index; when the counts differ, for example 2 contexts and 3
     * lists, nothing is stored.
     */
    public synchronized void putAllItems(ArrayList<RecommendContext> contexts, ArrayList<RecommendItemList> lists) {
        int activeCount = contexts.size();
        if (lists.size() != activeCount) {
            return;
        }
        for (int i = 0; i < activeCount; i++) {
            this.put(this.keyOf(contexts.get(i)), lists.get(i));
        }
    }

    public synchronized void removeExpired() {
        Iterator<Map.Entry<String, RecommendItemList>> it = this.memoryCache.entries().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RecommendItemList> item = it.next();
            if (this.isExpiredItem(item.getValue())) {
                it.remove();
            }
        }
        this.clearExpiredRows();
    }

    @VisibleForTesting
    void put(String c, RecommendItemList l) {
        if (this.isExpiredItem(l)) {
            return;
        }
        this.memoryCache.put(c, l);
        this.writeToDb(c, l);
    }

    private boolean isExpiredItem(RecommendItemList i) {
        return this.isExpired(i.expire);
    }

    /**
     * -1 means no expiry. Any other value is a deadline in System.currentTimeMillis() terms, so
     * the field default 0 is always expired and a list that never set expire is never stored.
     */
    private boolean isExpired(long t) {
        return t != -1L && System.currentTimeMillis() >= t;
    }

    /**
     * Deleting the key's row first lets the insert store a fresh row even when the key already
     * exists, since _cidInfo is the table's primary key. Returns the insert result, or -1 without
     * a database.
     */
    @VisibleForTesting
    long writeToDb(String key, RecommendItemList list) {
        if (this.database == null) {
            return -1;
        }
        byte[] data = list.toByteArray();
        ContentValues values = new ContentValues();
        values.put("_cidInfo", key);
        values.put("expire", list.expire);
        values.put("data", data);
        this.deleteRow(key);
        return this.database.insert("ep_recommend_info", values);
    }

    public synchronized ArrayList<RecommendItemList> getItems(ArrayList<RecommendContext> contexts) {
        ArrayList<RecommendItemList> res = null;
        ArrayList<String> keys = new ArrayList<>();
        RecommendContext c;
        for (RecommendContext temp : contexts) {
            c = temp;
            keys.add(this.keyOf(c));
        }
        res = this.get(keys);
        // When there is no lookup result, for example with no database, callers still get one null
        // slot per context, so the result always lines up index by index with the input.
        if (res == null) {
            res = new ArrayList<>();
            Iterator<RecommendContext> temp = contexts.iterator();
            while (temp.hasNext()) {
                temp.next();
                res.add(null);
            }
        }
        return res;
    }

    private synchronized void initDb() {
        CacheStore persistentStorageService = ServiceLocator.get(CacheStore.class);
        if (persistentStorageService != null) {
            List config = new ArrayList<>();
            config.add(new Pair<>(new RecommendInfoDbHelper(), 1));
            persistentStorageService.openDatabases(config);
            this.database = persistentStorageService.getDatabase("EncryptDefaultDBProvider");
        } else {
            this.database = null;
        }
    }

    private int deleteRow(String c) {
        if (this.database == null) {
            return -1;
        }
        return this.database.delete("ep_recommend_info", "_cidInfo='" + c + "'", null);
    }

    private void clearExpiredRows() {
        if (this.database == null) {
            return;
        }
        String[] args = null;
        String whereClause = "expire != -1 AND expire<" + System.currentTimeMillis();
        this.database.delete("ep_recommend_info", whereClause, args);
    }

    private void evict(String c) {
        this.memoryCache.remove(c);
        this.deleteRow(c);
    }

    /**
     * The memory pass stops at the first absent key and discards what it gathered, then all keys
     * are re-read from the table. Expired memory hits are evicted and yield null. Example: keys
     * [a, b] with only a in memory query both; if only a's row is found, the result is [listA,
     * null] and listA goes back into memory.
     */
    @VisibleForTesting
    ArrayList<RecommendItemList> get(List<String> cc) {
        ArrayList<RecommendItemList> cache = new ArrayList<>();
        boolean memoryMiss = false;
        for (String c : cc) {
            RecommendItemList item = this.memoryCache.get(c);
            if (item == null) {
                memoryMiss = true;
                break;
            }
            boolean expired = this.isExpiredItem(item);
            if (expired) {
                item = null;
                this.evict(c);
            }
            cache.add(item);
        }
        if (memoryMiss) {
            cache = this.queryFromDb(cc);
            if (cache != null && cc.size() == cache.size()) {
                int activeCount = cc.size();
                for (int i = 0; i < activeCount; i++) {
                    if (cache.get(i) != null) {
                        this.memoryCache.put(cc.get(i), cache.get(i));
                    }
                }
            }
        }
        return cache;
    }

    private String notExpiredClause() {
        return "(expire > " + System.currentTimeMillis() + " or expire = -1)";
    }

    /**
     * Fetches all keys in one query limited to unexpired rows, then reorders by the input keys so
     * a key without a row maps to null; rows with a null blob are skipped. Returns null without a
     * database, for an empty key list, or when the cursor is null.
     */
    private ArrayList<RecommendItemList> queryFromDb(List<String> cc) {
        if (this.database == null) {
            return null;
        }
        String whereClause = this.buildWhereClause(cc);
        if (whereClause == null) {
            return null;
        }
        whereClause = whereClause + " AND " + this.notExpiredClause();
        Log.i("RecommendInfoCacheTest", "sql=" + whereClause);
        Cursor cursor = this.database.query(
                "ep_recommend_info",
                (String[]) null,
                whereClause,
                (String[]) null,
                (String) null);
        HashMap<String, RecommendItemList> saver = new HashMap<>();
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("_cidInfo"));
            byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
            if (blob == null) {
                continue;
            }
            JceInputStream stream = new JceInputStream(blob);
            RecommendItemList temp = new RecommendItemList();
            temp.readFrom(stream);
            saver.put(key, temp);
        }
        cursor.close();
        ArrayList<RecommendItemList> cache = new ArrayList<>();
        for (String temp : cc) {
            cache.add(saver.get(temp));
        }
        return cache;
    }

    /**
     * Example: keys ["5", "7_ab"] give (_cidInfo='5' OR _cidInfo='7_ab'), and the outer
     * parentheses keep the appended AND applying to the whole OR group.
     */
    private String buildWhereClause(List<String> keyVec) {
        if (keyVec == null || keyVec.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyVec.size(); i++) {
            if (i != 0) {
                sb.append(" OR ");
            }
            sb.append("_cidInfo");
            sb.append("=");
            sb.append("'");
            sb.append(keyVec.get(i));
            sb.append("'");
        }
        sb.insert(0, "(");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Without context the key is the bare cid, the same key putAllItemLists uses, so both paths
     * share entries. With context it is the cid, an underscore and the MD5 hex of the sorted
     * context, falling back to the raw string if hashing fails. Example: cid 3 with {b=2, a=1}
     * hashes "_a-1_b-2" into "3_" plus 32 hex digits.
     */
    @VisibleForTesting
    String keyOf(RecommendContext c) {
        String raw = this.buildSortedKey(c.context);
        if (raw == null) {
            return this.toStringValue(c.cid);
        }
        String res = this.md5(raw);
        if (res == null) {
            res = raw;
        }
        return c.cid + "_" + res;
    }

    /**
     * Sorting entries by key makes equal maps give equal strings whatever their iteration order;
     * null or empty maps give null.
     */
    private String buildSortedKey(Map<String, String> context) {
        if (context != null && !context.isEmpty()) {
            List<Map.Entry<String, String>> contextVec = new ArrayList<>(context.entrySet());
            Collections.sort(contextVec, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                    return entry1.getKey().compareTo(entry2.getKey());
                }
            });
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> temp : contextVec) {
                sb.append("_");
                sb.append(temp.getKey());
                sb.append("-");
                sb.append(temp.getValue());
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, zero-padded so byte 10 becomes "0a".
     * Returns null for empty input or when MD5 or UTF-8 is unavailable.
     */
    private String md5(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] rawBytes = digest.digest(raw.getBytes("UTF-8"));

            StringBuilder hex = new StringBuilder();
            for (byte value : rawBytes) {
                int unsigned = value & 255;
                String tmp = Integer.toHexString(unsigned);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                hex.append(tmp);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
