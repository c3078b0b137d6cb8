package com.tencent.belnonor.dao.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.sdk.syncengine.TccErrorCode;
import app.transfer.BackupItem;
import contact.vcard.DateUtil;

/**
 * Default SMS DAO over the system SMS provider. Device adaptations extend it and change the
 * hooks: getQueryNumberSelect picks the messages that are counted, getQuerySelection the ones
 * that are read, returnGetAllEntityIdCursor the ids that are listed, and AddOneByOneDefault how a
 * list of messages is written.
 */
public class SYSSmsDaoV2 extends SYSSmsDao {

    /**
     * Messages in the queued, failed, outbox and draft boxes are neither counted nor read.
     */
    private static final String DEFAULT_SELECTION = "type not in (6,5,4,3)";

    public SYSSmsDaoV2(Context context) {
        super(context);
        this.context = context;
        smsUri = Uri.parse(SMS_URI);
        initHashMaps();
        hasColumnSeen = hasColumn(DB_COLUMN_SEEN);
    }

    private boolean hasColumn(String column) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(smsUri, null, DB_COLUMN_ID + " < 0", null, null);
            return cursor != null && cursor.getColumnIndex(column) >= 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Selection of the messages queryNumber counts.
     */
    protected String getQueryNumberSelect() {
        return DEFAULT_SELECTION;
    }

    /**
     * Selection of the messages queryBatch and getAllTime read.
     */
    protected String getQuerySelection() {
        return DEFAULT_SELECTION;
    }

    @Override
    public int queryNumber() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(smsUri, new String[]{DB_COLUMN_ID}, getQueryNumberSelect(), null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the messages of the given ids (Strings), newest first; ids of messages that are not
     * read (see getQuerySelection) give nothing.
     */
    @Override
    public List queryBatch(List batchArgs) {
        List result = new ArrayList();
        if (batchArgs == null || batchArgs.isEmpty()) {
            return result;
        }
        String idSelection = buildIdSelection(batchArgs);
        if (idSelection == null) {
            return result;
        }
        String selection = getQuerySelection();
        selection = selection == null ? idSelection : idSelection + " AND (" + selection + ")";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(smsUri, null, selection, null, DEFAULT_ORDER);
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                BackupItem item = getSMSEntity(cursor);
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same as queryBatch(List), with the results at the places of their ids; an id with no message
     * gives null.
     */
    @Override
    public BackupItem[] queryBatch(String[] ids) {
        if (ids == null) {
            return null;
        }
        List ordered = new ArrayList();
        for (String id : ids) {
            ordered.add(id);
        }
        HashMap<String, BackupItem> byId = new HashMap<String, BackupItem>();
        for (Object o : queryBatch(ordered)) {
            BackupItem item = (BackupItem) o;
            byId.put(item.getSourceId(), item);
        }
        BackupItem[] result = new BackupItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i] == null ? null : byId.get(ids[i].trim());
        }
        return result;
    }

    /**
     * "_id IN (...)" over the ids that are row numbers, written back from their parsed values;
     * null when none is.
     */
    private static String buildIdSelection(List ids) {
        StringBuilder sb = new StringBuilder();
        for (Object o : ids) {
            if (o == null) {
                continue;
            }
            long rowId;
            try {
                rowId = Long.parseLong(o.toString().trim());
            } catch (NumberFormatException e) {
                continue;
            }
            sb.append(sb.length() == 0 ? DB_COLUMN_ID + " IN (" : ",").append(rowId);
        }
        if (sb.length() == 0) {
            return null;
        }
        return sb.append(")").toString();
    }

    /**
     * @return the date of every message read, by message id, as its SENDDATE line gives it
     */
    @Override
    public Map getAllTime() {
        HashMap<String, String> result = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(smsUri, new String[]{DB_COLUMN_ID, DB_COLUMN_DATE}, getQuerySelection(),
                    null, DEFAULT_ORDER);
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), DateUtil.formatTimestamp(cursor.getLong(1)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes the messages through AddOneByOneDefault. ids receives, per message, the new id or
     * null, and results the matching TCC code.
     */
    @Override
    public boolean add(List items, List ids, int[] results) {
        if (items == null) {
            return false;
        }
        return AddOneByOneDefault(items, ids, results);
    }

    /**
     * How a list of messages is written: by default in one batch, falling back to one message at
     * a time when the batch fails; adaptations that need it call addOneByOne directly.
     */
    protected boolean AddOneByOneDefault(List items, List ids, int[] results) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int[] operationOfItem = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            BackupItem item = (BackupItem) items.get(i);
            ContentValues values = item == null ? null : getContentValues(item, new AtomicInteger());
            if (values == null) {
                operationOfItem[i] = -1;
            } else {
                operationOfItem[i] = operations.size();
                operations.add(ContentProviderOperation.newInsert(smsUri).withValues(values).build());
            }
        }
        ContentProviderResult[] applied = null;
        if (!operations.isEmpty()) {
            try {
                applied = contentResolver.applyBatch(smsUri.getAuthority(), operations);
            } catch (Throwable e) {
                e.printStackTrace();
                return addOneByOne(items, ids, results);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            String newId = null;
            int code = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            if (operationOfItem[i] >= 0) {
                code = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
                if (applied != null && operationOfItem[i] < applied.length
                        && applied[operationOfItem[i]].uri != null) {
                    newId = String.valueOf(ContentUris.parseId(applied[operationOfItem[i]].uri));
                    code = TccErrorCode.TCC_ERR_NONE.toInt();
                }
            }
            putResult(ids, results, i, newId, code);
        }
        return true;
    }

    /**
     * Writes the messages one at a time with add(BackupItem), so one bad message does not stop
     * the others.
     */
    protected boolean addOneByOne(List items, List ids, int[] results) {
        for (int i = 0; i < items.size(); i++) {
            BackupItem item = (BackupItem) items.get(i);
            String newId = item == null ? null : add(item);
            int code;
            if (item == null) {
                code = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            } else if (newId == null) {
                code = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
            } else {
                code = TccErrorCode.TCC_ERR_NONE.toInt();
            }
            putResult(ids, results, i, newId, code);
        }
        return true;
    }

    private static void putResult(List ids, int[] results, int index, String newId, int code) {
        if (ids != null) {
            ids.add(newId);
        }
        if (results != null && index < results.length) {
            results[index] = code;
        }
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
        values.put(DB_COLUMN_ADDRESS, "");
        values.put(DB_COLUMN_BODY, "");
        values.put(DB_COLUMN_TYPE, TYPE_RECV_BOX);
        values.put(DB_COLUMN_READ, 1);
        values.put(DB_COLUMN_DATE, System.currentTimeMillis());
        try {
            Uri uri = contentResolver.insert(smsUri, values);
            if (uri == null) {
                return false;
            }
            return contentResolver.delete(uri, null, null) > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
