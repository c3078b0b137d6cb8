package com.tencent.transfer.services.dataprovider.dao.callLog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarErrorCode;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;
import com.tencent.transfer.services.dataprovider.object.CallLogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.transfer.PhoneContactLookup;
import contact.vcard.DateUtil;
import vf.DaoFactory;

/**
 * Default call log DAO of the transfer over the system CallLog provider; entities are CallLogData
 * with the properties TEL, N, STARTTIME, DURATION and CALLTYPE. Device adaptations extend it and
 * change the hooks: getQueryNumber, getCursorInQuery and getCursorInQueryBatch decide which rows
 * are counted, listed and read (they must filter alike, so the count matches the rows read), and
 * addRawContactID fills the contact id column of the rows written by the batch add.
 */
public class SYSCallLogDaoV2 extends SYSCallLogDao {

    /**
     * Names under which some ROMs keep the id of the call's contact in the call log.
     */
    private static final String[] CONTACT_ID_COLUMNS = {"raw_contact_id", "contactid", "contactsid"};

    private static final String[] RECORD_PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};

    public SYSCallLogDaoV2(Context context) {
        super(context);
        this.context = context;
        findContactIdColumn();
    }

    /**
     * Looks at the provider's columns once, so the writes know whether (and under which name) the
     * call log holds the contact id.
     */
    private void findContactIdColumn() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls._ID + " < 0",
                    null, null);
            if (cursor == null) {
                return;
            }
            for (String column : CONTACT_ID_COLUMNS) {
                if (cursor.getColumnIndex(column) >= 0) {
                    mHtcExtendedColumnName = column;
                    htcRawContactIDColumnExist = true;
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Cursor over the ids of the rows that count; queryNumber counts its rows.
     */
    protected Cursor getQueryNumber() {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, null, null,
                null);
    }

    /**
     * Cursor over every row that counts, newest first; getAllEntityId lists its ids.
     */
    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
        return contentResolver.query(uri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Cursor over the rows matching the selection (null for all), newest first; queryBatch reads
     * the entities from it.
     */
    protected Cursor getCursorInQueryBatch(String[] projection, String selectionStr) {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selectionStr, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Writes under rawContactsID the id of the first contact with the given number, if there is
     * one.
     */
    protected void addRawContactID(Context activity, String rawContactsID, String normalNumSrc,
                                   ContentProviderOperation.Builder builder) {
        PhoneContactLookup lookup = (PhoneContactLookup) DaoFactory.getDao(DaoFactory.TYPE_CONTACT, activity);
        if (lookup == null) {
            return;
        }
        String contactId = lookup.lookupFirstContactIDByPhone(normalNumSrc);
        if (contactId != null && contactId.length() > 0) {
            builder.withValue(rawContactsID, contactId);
        }
    }

    @Override
    public int queryNumber() {
        Cursor cursor = null;
        try {
            cursor = getQueryNumber();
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
     * Without isQueryByNum, the ids come from getCursorInQuery, so they are the rows queryNumber
     * counts; the lookup by numbers is the base class's.
     */
    @Override
    public List<String> getAllEntityId(List<String> selection, boolean isQueryByNum) {
        if (isQueryByNum) {
            return super.getAllEntityId(selection, true);
        }
        Cursor cursor = null;
        try {
            cursor = getCursorInQuery(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID});
            if (cursor == null) {
                return null;
            }
            ArrayList<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(String.valueOf(cursor.getLong(0)));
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
     * Ids of the rows matching the selection, whose single placeholder takes selectionArg; a null
     * selection lists every row, newest first. Null when the query fails.
     */
    @Override
    public List<String> getAllEntityId(String selection, String selectionArg) {
        Cursor cursor = null;
        try {
            String[] args = (selection != null && selectionArg != null) ? new String[]{selectionArg} : null;
            cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                    selection, args, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor == null) {
                return null;
            }
            ArrayList<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(String.valueOf(cursor.getLong(0)));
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
     * The start time of every call, formatted as the STARTTIME property, newest first; empty when
     * the query gives no cursor.
     */
    @Override
    public List<String> getAllTime() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE}, null,
                    null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(DateUtil.formatTimestamp(cursor.getLong(0)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads the entities of the given ids, in the order of ids; an id with no (readable) row gives
     * null at its place. Ids that are not row numbers are skipped. Null for null ids or when the
     * query fails.
     */
    @Override
    public CalendarComponent[] queryBatch(String[] ids) {
        if (ids == null) {
            return null;
        }
        CalendarComponent[] result = new CalendarComponent[ids.length];
        String selection = buildIdSelection(ids);
        if (selection == null) {
            return result;
        }
        HashMap<String, CalendarComponent> byId = new HashMap<String, CalendarComponent>();
        Cursor cursor = null;
        try {
            cursor = getCursorInQueryBatch(RECORD_PROJECTION, selection);
            if (cursor == null) {
                return null;
            }
            int idIndex = cursor.getColumnIndex(CallLog.Calls._ID);
            int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
            int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
            while (cursor.moveToNext()) {
                String id = String.valueOf(cursor.getLong(idIndex));
                CallLogData entity = new CallLogData();
                entity.setId(id);
                entity.addProperty(newProperty("TEL", cursor.getString(numberIndex)));
                String name = cursor.getString(nameIndex);
                entity.addProperty(newProperty("N", name == null ? "" : name));
                entity.addProperty(newProperty("STARTTIME", DateUtil.formatTimestamp(cursor.getLong(dateIndex))));
                entity.addProperty(newProperty("DURATION", String.valueOf(cursor.getLong(durationIndex))));
                String callType = callTypeName(cursor.getInt(typeIndex));
                if (callType != null) {
                    entity.addProperty(newProperty("CALLTYPE", callType));
                }
                byId.put(id, entity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i] == null ? null : byId.get(ids[i].trim());
        }
        return result;
    }

    /**
     * CALLTYPE value of the provider's call type; null for types other than incoming, outgoing
     * and missed.
     */
    private static String callTypeName(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "INCOMING";
            case CallLog.Calls.OUTGOING_TYPE:
                return "OUTGOING";
            case CallLog.Calls.MISSED_TYPE:
                return "MISS";
            default:
                return null;
        }
    }

    private static CalendarProperty newProperty(String name, String value) {
        CalendarProperty property = new CalendarProperty();
        property.setValue(0, name);
        property.setValue(2, value);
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

    /**
     * Writes the entities in one batch. newIds receives, per entity, the new row id or null, and
     * results the matching CalendarErrorCode; an entity that is null or has no property is not
     * written and gets TCC_ERR_DATA_INVALID.
     *
     * @return false when the batch could not be applied
     */
    @Override
    public boolean add(List<CalendarComponent> entities, List<String> newIds, int[] results) {
        if (entities == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int[] operationOfEntity = new int[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            ContentProviderOperation.Builder builder = buildInsert(entities.get(i));
            if (builder == null) {
                operationOfEntity[i] = -1;
            } else {
                operationOfEntity[i] = operations.size();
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
        for (int i = 0; i < entities.size(); i++) {
            String newId = null;
            int code = CalendarErrorCode.TCC_ERR_DATA_INVALID.getCode();
            if (operationOfEntity[i] >= 0) {
                code = CalendarErrorCode.TCC_ERR_DATA_COMMAND_FAILED.getCode();
                if (applied != null && operationOfEntity[i] < applied.length
                        && applied[operationOfEntity[i]].uri != null) {
                    newId = String.valueOf(ContentUris.parseId(applied[operationOfEntity[i]].uri));
                    code = CalendarErrorCode.TCC_ERR_NONE.getCode();
                }
            }
            if (newIds != null) {
                newIds.add(newId);
            }
            if (results != null && i < results.length) {
                results[i] = code;
            }
        }
        return true;
    }

    /**
     * The insert for one entity, from its TEL, N, STARTTIME, ENDTIME, DURATION and CALLTYPE
     * properties as in add(CalendarComponent); null when it has no property.
     */
    private ContentProviderOperation.Builder buildInsert(CalendarComponent entity) {
        if (entity == null || !entity.moveToFirst()) {
            return null;
        }
        ContentValues values = new ContentValues();
        String number = null;
        String name = null;
        boolean hasDuration = false;
        long startTime = 0;
        long endTime = 0;
        while (!entity.isAfterLast()) {
            CalendarProperty property = entity.getCurrentProperty();
            entity.moveToNext();
            if (property == null || property.getValue(0) == null) {
                continue;
            }
            String label = property.getValue(0);
            String value = property.getValue(2);
            if ("TEL".equals(label)) {
                number = value;
            } else if ("N".equals(label)) {
                name = value;
            } else if ("STARTTIME".equals(label)) {
                startTime = DateUtil.parseTimestamp(value);
                values.put(CallLog.Calls.DATE, startTime);
            } else if ("ENDTIME".equals(label)) {
                endTime = DateUtil.parseTimestamp(value);
            } else if ("DURATION".equals(label)) {
                values.put(CallLog.Calls.DURATION, value);
                hasDuration = true;
            } else if ("CALLTYPE".equals(label)) {
                if ("INCOMING".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                } else if ("OUTGOING".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                } else if ("MISS".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
                }
            }
        }
        values.put(CallLog.Calls.NUMBER, number == null ? "-1" : number);
        // A contact stored under the number gives the name; the entity's own name is the
        // fallback.
        String contactName = null;
        PhoneContactLookup lookup = number == null ? null
                : (PhoneContactLookup) DaoFactory.getDao(DaoFactory.TYPE_CONTACT, context);
        if (lookup != null) {
            contactName = lookup.lookupFirstContactNameByPhone(number);
        }
        if (contactName == null || contactName.length() == 0) {
            contactName = name;
        }
        if (contactName != null) {
            values.put(CallLog.Calls.CACHED_NAME, contactName);
        }
        if (!hasDuration) {
            values.put(CallLog.Calls.DURATION,
                    (startTime != 0 && endTime != 0 && startTime < endTime) ? (endTime - startTime) / 1000 : 0);
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(CallLog.Calls.CONTENT_URI).withValues(values);
        if (htcRawContactIDColumnExist && number != null) {
            addRawContactID(context, mHtcExtendedColumnName, number, builder);
        }
        return builder;
    }
}
