package com.tencent.qqpim.sdk.sync.calllog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.adaptive.core.AdaptiveCore;
import com.tencent.qqpim.sdk.model.CallLogData;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.util.DaoTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import contact.vcard.DateUtil;

/**
 * Default call-log DAO over the system CallLog provider, working on SyncItems (CallLogData with
 * TEL, N, STARTTIME, DURATION and CALLTYPE properties). Device adaptations extend it and change
 * the hooks: queryAllIds, queryByUri and queryWithSelection decide which rows are counted,
 * listed and read (they must filter alike), addCallType maps the provider's call type to the
 * CALLTYPE value, and isSupported and putContactId decide whether and how a written call gets
 * the id of its contact.
 */
public class SYSCallLogDaoV2 implements IDao {

    /**
     * Names under which some ROMs keep the id of the call's contact in the call log.
     */
    private static final String[] CONTACT_ID_COLUMNS = {"raw_contact_id", "contactid", "contactsid"};

    private static final String[] RECORD_PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};

    protected Context context;

    protected ContentResolver contentResolver;

    /**
     * The call log's contact id column, or null when the device's call log has none.
     */
    private String contactIdColumn;

    public SYSCallLogDaoV2(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        contactIdColumn = findContactIdColumn();
    }

    /**
     * Returns the DAO the adaptation config picked for this device; without one, a
     * SYSCallLogDaoV2, which is then kept in AdaptiveCore so later calls get the same object.
     */
    public static IDao getIDao(Context context) {
        AdaptiveCore core = AdaptiveCore.getInstance(context);
        IDao dao = core.getCallLogDao();
        if (dao == null) {
            dao = new SYSCallLogDaoV2(context);
            core.setCallLogDao(dao);
        }
        return dao;
    }

    private String findContactIdColumn() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls._ID + " < 0",
                    null, null);
            if (cursor != null) {
                for (String column : CONTACT_ID_COLUMNS) {
                    if (cursor.getColumnIndex(column) >= 0) {
                        return column;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Cursor over the ids of the rows that count, listed by getAllEntityId and counted by
     * queryNumber.
     */
    protected Cursor queryAllIds() {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, null, null,
                null);
    }

    /**
     * Cursor over every row that counts, newest first; query() reads it.
     */
    protected Cursor queryByUri(Uri uri, String[] projection) {
        return contentResolver.query(uri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Cursor over the rows matching the selection (null for all), newest first; the reads by id
     * use it.
     */
    protected Cursor queryWithSelection(String[] projection, String selection) {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Puts the CALLTYPE value for the provider's call type into the property and adds it to the
     * record. Types other than incoming, outgoing and missed add nothing.
     */
    protected void addCallType(int type, VcardProperty property, CallLogData callLog) {
        if (property == null || callLog == null) {
            return;
        }
        String typeName;
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                typeName = "INCOMING";
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                typeName = "OUTGOING";
                break;
            case CallLog.Calls.MISSED_TYPE:
                typeName = "MISS";
                break;
            default:
                return;
        }
        property.appendSegment(2, typeName);
        callLog.setProperty(property);
    }

    /**
     * Whether written calls get the id of their contact in the device's contact id column.
     * Devices where that column is only partly compatible answer false.
     */
    protected boolean isSupported() {
        return true;
    }

    /**
     * Writes under key the id of the first contact with the number value, if there is one.
     */
    protected void putContactId(Context context, String key, String value,
                                ContentProviderOperation.Builder builder) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(value));
            cursor = context.getContentResolver().query(uri,
                    new String[]{android.provider.ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                builder.withValue(key, cursor.getString(0));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int queryNumber() {
        Cursor cursor = null;
        try {
            cursor = queryAllIds();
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
     * The ids from queryAllIds, or, with isImsi, the ids of the calls with one of the given
     * numbers.
     */
    @Override
    public List<String> getAllEntityId(List<String> entityIds, boolean isImsi) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = null;
        try {
            if (isImsi && entityIds != null) {
                for (String number : entityIds) {
                    if (number == null) {
                        continue;
                    }
                    Cursor c = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                            "PHONE_NUMBERS_EQUAL(" + CallLog.Calls.NUMBER + ", ?)", new String[]{number},
                            CallLog.Calls.DEFAULT_SORT_ORDER);
                    if (c != null) {
                        while (c.moveToNext()) {
                            result.add(c.getString(0));
                        }
                        c.close();
                    }
                }
                return result;
            }
            cursor = queryAllIds();
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return the date (ms) of every call that counts
     */
    public List<Long> getAllTimeWithMs() {
        ArrayList<Long> result = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = queryByUri(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE});
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<?> query() {
        Cursor cursor = null;
        try {
            cursor = queryByUri(CallLog.Calls.CONTENT_URI, RECORD_PROJECTION);
            if (cursor == null) {
                return null;
            }
            List<SyncItem> result = new ArrayList<SyncItem>();
            while (cursor.moveToNext()) {
                result.add(toRecord(cursor));
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public SyncItem query(String entityId) {
        SyncItem[] items = queryBatch(new String[]{entityId});
        return items == null ? null : items[0];
    }

    @Override
    public SyncItem query(String entityId, SyncItem.FilterType type) {
        return query(entityId);
    }

    /**
     * Reads the calls of the given ids, in the order of ids; an id with no (readable) row gives
     * null at its place. Ids that are not row numbers are skipped.
     */
    @Override
    public SyncItem[] queryBatch(String[] entityIds) {
        if (entityIds == null) {
            return null;
        }
        SyncItem[] result = new SyncItem[entityIds.length];
        String selection = buildIdSelection(entityIds);
        if (selection == null) {
            return result;
        }
        HashMap<String, SyncItem> byId = new HashMap<String, SyncItem>();
        Cursor cursor = null;
        try {
            cursor = queryWithSelection(RECORD_PROJECTION, selection);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                SyncItem item = toRecord(cursor);
                byId.put(item.getKey(), item);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (int i = 0; i < entityIds.length; i++) {
            result[i] = entityIds[i] == null ? null : byId.get(entityIds[i].trim());
        }
        return result;
    }

    private CallLogData toRecord(Cursor cursor) {
        CallLogData record = new CallLogData();
        record.setKey(String.valueOf(cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID))));
        record.setProperty(newProperty("TEL", cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))));
        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        record.setProperty(newProperty("N", name == null ? "" : name));
        record.setProperty(newProperty("STARTTIME",
                DateUtil.formatTimestamp(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)))));
        record.setProperty(newProperty("DURATION",
                String.valueOf(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)))));
        VcardProperty type = new VcardProperty();
        type.appendSegment(0, "CALLTYPE");
        addCallType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)), type, record);
        return record;
    }

    private static VcardProperty newProperty(String name, String value) {
        VcardProperty property = new VcardProperty();
        property.appendSegment(0, name);
        property.appendSegment(2, value);
        return property;
    }

    /**
     * "_id IN (...)" over the ids that are row numbers, written back from their parsed values;
     * null when none is.
     */
    private static String buildIdSelection(String[] ids) {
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
            sb.append(sb.length() == 0 ? CallLog.Calls._ID + " IN (" : ",").append(rowId);
        }
        if (sb.length() == 0) {
            return null;
        }
        return sb.append(")").toString();
    }

    @Override
    public boolean isExisted(String entityId) {
        SyncItem[] items = entityId == null ? null : queryBatch(new String[]{entityId});
        return items != null && items[0] != null;
    }

    @Override
    public String queryNameById(String id) {
        SyncItem item = query(id);
        if (item == null || !item.reset()) {
            return null;
        }
        while (!item.isAtEnd()) {
            VcardProperty property = item.getProperty();
            item.moveNext();
            if (property != null && "N".equals(property.getSegment(0))) {
                return property.getSegment(2);
            }
        }
        return null;
    }

    /**
     * The values for one call, from its TEL, N, STARTTIME, ENDTIME, DURATION, CALLTYPE and NEW
     * properties; null when there is nothing to write.
     */
    private ContentValues toValues(SyncItem item) {
        if (item == null || !item.reset()) {
            return null;
        }
        ContentValues values = new ContentValues();
        String number = null;
        boolean hasDuration = false;
        long startTime = 0;
        long endTime = 0;
        while (!item.isAtEnd()) {
            VcardProperty property = item.getProperty();
            item.moveNext();
            if (property == null) {
                continue;
            }
            String name = property.getSegment(0);
            String value = property.getSegment(2);
            if ("TEL".equals(name)) {
                number = value;
            } else if ("N".equals(name)) {
                values.put(CallLog.Calls.CACHED_NAME, value);
            } else if ("STARTTIME".equals(name)) {
                startTime = DaoTools.parseTimestamp(value);
                values.put(CallLog.Calls.DATE, startTime);
            } else if ("ENDTIME".equals(name)) {
                endTime = DaoTools.parseTimestamp(value);
            } else if ("DURATION".equals(name)) {
                values.put(CallLog.Calls.DURATION, value);
                hasDuration = true;
            } else if ("CALLTYPE".equals(name)) {
                if ("INCOMING".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                } else if ("OUTGOING".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                } else if ("MISS".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
                }
            } else if ("NEW".equals(name)) {
                values.put(CallLog.Calls.NEW, value);
            }
        }
        values.put(CallLog.Calls.NUMBER, number == null ? "-1" : number);
        if (!hasDuration) {
            values.put(CallLog.Calls.DURATION,
                    (startTime != 0 && endTime != 0 && startTime < endTime) ? (endTime - startTime) / 1000 : 0);
        }
        return values;
    }

    private ContentProviderOperation.Builder toInsert(SyncItem item) {
        ContentValues values = toValues(item);
        if (values == null) {
            return null;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(CallLog.Calls.CONTENT_URI).withValues(values);
        String number = values.getAsString(CallLog.Calls.NUMBER);
        if (contactIdColumn != null && !"-1".equals(number) && isSupported()) {
            putContactId(context, contactIdColumn, number, builder);
        }
        return builder;
    }

    @Override
    public String add(SyncItem item) {
        List<SyncItem> items = new ArrayList<SyncItem>();
        items.add(item);
        List<String> ids = new ArrayList<String>();
        add(items, ids, new int[1]);
        return ids.get(0);
    }

    /**
     * Writes the calls in one batch. entityIds receives, per call, the new id or null, and results
     * the matching code.
     *
     * @return false when the batch could not be applied
     */
    @Override
    public boolean add(List<SyncItem> items, List<String> entityIds, int[] results) {
        if (items == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int[] operationOfItem = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ContentProviderOperation.Builder builder = toInsert(items.get(i));
            if (builder == null) {
                operationOfItem[i] = -1;
            } else {
                operationOfItem[i] = operations.size();
                operations.add(builder.build());
            }
        }
        ContentProviderResult[] applied = null;
        if (!operations.isEmpty()) {
            try {
                applied = contentResolver.applyBatch(CallLog.AUTHORITY, operations);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            String newId = null;
            if (operationOfItem[i] >= 0 && applied != null && operationOfItem[i] < applied.length
                    && applied[operationOfItem[i]].uri != null) {
                newId = String.valueOf(ContentUris.parseId(applied[operationOfItem[i]].uri));
            }
            if (entityIds != null) {
                entityIds.add(newId);
            }
            if (results != null && i < results.length) {
                results[i] = DaoTools.toErrorCode(newId != null ? ENUM_IDaoReturnValue.ACTION_SUCCEED
                        : ENUM_IDaoReturnValue.ACTION_FAILED);
            }
        }
        return true;
    }

    @Override
    public ENUM_IDaoReturnValue update(SyncItem item) {
        if (item == null || item.getKey() == null) {
            return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        }
        ContentValues values = toValues(item);
        if (values == null) {
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
        try {
            int count = contentResolver.update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?",
                    new String[]{item.getKey()});
            return count > 0 ? ENUM_IDaoReturnValue.ACTION_SUCCEED : ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        } catch (Throwable e) {
            e.printStackTrace();
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
    }

    @Override
    public boolean update(List<SyncItem> items, int[] results) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            ENUM_IDaoReturnValue ret = update(items.get(i));
            if (results != null && i < results.length) {
                results[i] = DaoTools.toErrorCode(ret);
            }
        }
        return true;
    }

    @Override
    public ENUM_IDaoReturnValue delete(String entityId) {
        if (entityId == null) {
            return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        }
        return delete(new String[]{entityId});
    }

    @Override
    public ENUM_IDaoReturnValue delete(String[] entityIds) {
        String selection = entityIds == null ? null : buildIdSelection(entityIds);
        if (selection == null) {
            return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        }
        try {
            int count = contentResolver.delete(CallLog.Calls.CONTENT_URI, selection, null);
            return count > 0 ? ENUM_IDaoReturnValue.ACTION_SUCCEED : ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        } catch (Throwable e) {
            e.printStackTrace();
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
    }

    /**
     * Deletes the calls listed by getAllEntityId, that is the ones that count on this device.
     */
    @Override
    public ENUM_IDaoReturnValue deleteAll() {
        List<String> ids = getAllEntityId(null, false);
        if (ids == null) {
            return ENUM_IDaoReturnValue.ACTION_FAILED;
        }
        if (ids.isEmpty()) {
            return ENUM_IDaoReturnValue.ACTION_SUCCEED;
        }
        return delete(ids.toArray(new String[ids.size()]));
    }

    /**
     * Checks that the call log can be written here: adds a row and deletes it again.
     *
     * @return true when both worked
     */
    @Override
    public boolean addAndDel() {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, "-1");
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.NEW, 0);
        try {
            Uri uri = contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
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
