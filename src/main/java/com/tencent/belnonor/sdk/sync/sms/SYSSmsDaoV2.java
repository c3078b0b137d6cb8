package com.tencent.belnonor.sdk.sync.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.util.DaoTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default SMS DAO over the system SMS provider, working on SyncItems. Device adaptations extend
 * it and change the hooks: getSmsFilter picks the messages that are counted and read,
 * queryAllIds the ids that are listed, and addSmsItems how a list of messages is written.
 */
public class SYSSmsDaoV2 extends SYSSmsDao {

    /**
     * Messages in the queued, failed, outbox and draft boxes are neither counted nor read.
     */
    private static final String DEFAULT_FILTER = "type not in (6,5,4,3)";

    public SYSSmsDaoV2(Context context) {
        super(context);
        this.context = context;
        this.baseUri = Uri.parse("content://sms");
        initFolderMaps();
    }

    /**
     * Selection of the messages queryNumber counts and queryBatch and convertToEntities read.
     */
    protected String getSmsFilter() {
        return DEFAULT_FILTER;
    }

    @Override
    public int queryNumber() {
        Cursor c = null;
        try {
            c = resolver.query(baseUri, new String[]{"_id"}, getSmsFilter(), null, null);
            return c == null ? 0 : c.getCount();
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the messages of the given ids, newest first; ids of messages that are not read (see
     * getSmsFilter) give nothing.
     */
    @Override
    public List<SyncItem> convertToEntities(List<String> ids) {
        List<SyncItem> result = new ArrayList<SyncItem>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        String selection = buildIdSelection(ids);
        if (selection == null) {
            return result;
        }
        String filter = getSmsFilter();
        if (filter != null) {
            selection = selection + " AND (" + filter + ")";
        }
        Cursor c = null;
        try {
            c = resolver.query(baseUri, null, selection, null, "date desc");
            if (c == null) {
                return result;
            }
            while (c.moveToNext()) {
                SyncItem item = buildEntity(c);
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * @return the date (ms) of every message that getSmsFilter lets through, or null when the
     *         messages cannot be read
     */
    public List<Long> getAllTimeWithMs() {
        Cursor c = null;
        try {
            c = resolver.query(baseUri, new String[]{"date"}, getSmsFilter(), null, null);
            if (c == null) {
                return null;
            }
            List<Long> result = new ArrayList<Long>(c.getCount());
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same as convertToEntities, with the results at the places of their ids; an id with no
     * message gives null.
     */
    @Override
    public SyncItem[] queryBatch(String[] ids) {
        if (ids == null) {
            return null;
        }
        List<String> idList = new ArrayList<String>();
        for (String id : ids) {
            idList.add(id);
        }
        HashMap<String, SyncItem> byKey = new HashMap<String, SyncItem>();
        for (SyncItem item : convertToEntities(idList)) {
            byKey.put(item.getKey(), item);
        }
        SyncItem[] result = new SyncItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i] == null ? null : byKey.get(ids[i].trim());
        }
        return result;
    }

    /**
     * "_id IN (...)" over the ids that are row numbers, written back from their parsed values;
     * null when none is.
     */
    private static String buildIdSelection(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            long rowId;
            try {
                rowId = Long.parseLong(id.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            sb.append(sb.length() == 0 ? "_id IN (" : ",").append(rowId);
        }
        if (sb.length() == 0) {
            return null;
        }
        return sb.append(")").toString();
    }

    /**
     * Writes the messages through addSmsItems. entityIds receives, per message, the new id or
     * null, and results the matching code.
     */
    @Override
    public boolean add(List<SyncItem> items, List<String> entityIds, int[] results) {
        if (items == null) {
            return false;
        }
        return addSmsItems(items, entityIds, results);
    }

    /**
     * How a list of messages is written: by default in one batch, falling back to one message at
     * a time when the batch fails; adaptations that need it call addSmsItemsCompat directly.
     */
    protected boolean addSmsItems(List<SyncItem> items, List<String> entityIds, int[] results) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int[] operationOfItem = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            SyncItem item = items.get(i);
            ContentValues values = item == null ? null : buildValues(item, new AtomicInteger());
            if (values == null) {
                operationOfItem[i] = -1;
            } else {
                operationOfItem[i] = operations.size();
                operations.add(ContentProviderOperation.newInsert(baseUri).withValues(values).build());
            }
        }
        ContentProviderResult[] applied = null;
        if (!operations.isEmpty()) {
            try {
                applied = resolver.applyBatch(baseUri.getAuthority(), operations);
            } catch (Throwable e) {
                e.printStackTrace();
                return addSmsItemsCompat(items, entityIds, results);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            String newId = null;
            if (operationOfItem[i] >= 0 && applied != null && operationOfItem[i] < applied.length
                    && applied[operationOfItem[i]].uri != null) {
                newId = String.valueOf(ContentUris.parseId(applied[operationOfItem[i]].uri));
            }
            putResult(entityIds, results, i, newId);
        }
        return true;
    }

    /**
     * Writes the messages one at a time with add(SyncItem), so one bad message does not stop the
     * others.
     */
    protected boolean addSmsItemsCompat(List<SyncItem> items, List<String> entityIds, int[] results) {
        for (int i = 0; i < items.size(); i++) {
            SyncItem item = items.get(i);
            putResult(entityIds, results, i, item == null ? null : add(item));
        }
        return true;
    }

    /**
     * Checks that messages can be written here (not the case unless this is the default SMS
     * app): adds an empty inbox message and deletes it again.
     *
     * @return true when both worked
     */
    @Override
    public boolean addAndDel() {
        ContentValues values = new ContentValues();
        values.put("address", "");
        values.put("body", "");
        values.put("type", 1);
        values.put("read", 1);
        values.put("date", System.currentTimeMillis());
        try {
            Uri uri = resolver.insert(baseUri, values);
            if (uri == null) {
                return false;
            }
            return resolver.delete(uri, null, null) > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void putResult(List<String> entityIds, int[] results, int index, String newId) {
        if (entityIds != null) {
            entityIds.add(newId);
        }
        if (results != null && index < results.length) {
            results[index] = DaoTools.toErrorCode(newId != null ? ENUM_IDaoReturnValue.ACTION_SUCCEED
                    : ENUM_IDaoReturnValue.ACTION_FAILED);
        }
    }
}
