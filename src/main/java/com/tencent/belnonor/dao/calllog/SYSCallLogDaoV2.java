package com.tencent.belnonor.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.sdk.syncengine.TccErrorCode;
import app.transfer.BackupItem;
import app.transfer.PhoneContactLookup;
import contact.vcard.DateUtil;
import dao.DaoFactory;

/**
 * Default call-log DAO over the system CallLog provider. Device adaptations extend it and change
 * the hooks: getQueryNumber, getCursorInQuery and getCursorInQueryBatch decide which rows are
 * counted, listed and read (they must filter alike, so the count matches the rows read),
 * getCallLogType maps the provider's call type to the CALLTYPE value, and isHasCalltype,
 * hasRawContactIDButItsNull and addRawContactID shape the rows written by the batch add.
 */
public class SYSCallLogDaoV2 extends SYSCallLogDao {

    /**
     * Names under which some ROMs keep the id of the call's contact in the call log.
     */
    private static final String[] CONTACT_ID_COLUMNS = {"raw_contact_id", "contactid", "contactsid"};

    private static final String[] RECORD_PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};

    public SYSCallLogDaoV2(Context ctx) {
        super(ctx);
        this.context = ctx;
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
     * the records from it.
     */
    protected Cursor getCursorInQueryBatch(String[] projection, String selection) {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Puts the CALLTYPE value for the provider's call type into the line and adds the line to the
     * entity. Types other than incoming, outgoing and missed add no line.
     */
    protected void getCallLogType(int type, VCardLine vcardLine, CallLogEntity callLogEntity) {
        if (vcardLine == null || callLogEntity == null) {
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
        vcardLine.appendPart(2, typeName);
        callLogEntity.setContact(vcardLine);
    }

    /**
     * Whether a record is written by the batch add, given whether it carries a CALLTYPE line. By
     * default every record is written; adaptations that answer with the flag skip records
     * without a call type.
     */
    protected boolean isHasCalltype(boolean isHasCalltype) {
        return true;
    }

    /**
     * Whether the batch add fills the contact id column the device's call log has (which would
     * otherwise stay null). Adaptations for devices that must not get it answer false.
     */
    protected boolean hasRawContactIDButItsNull() {
        return true;
    }

    /**
     * Writes under column the id of the first contact with the given number, if there is one.
     */
    protected void addRawContactID(Context context, String column, String phone,
                                   ContentProviderOperation.Builder builder) {
        PhoneContactLookup lookup = (PhoneContactLookup) DaoFactory.createDao(1);
        if (lookup == null) {
            return;
        }
        String contactId = lookup.lookupFirstContactIDByPhone(phone);
        if (contactId != null && contactId.length() > 0) {
            builder.withValue(column, contactId);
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
     * Without isQueryByNum, the ids come from getCursorInQuery, so they are the rows
     * queryNumber counts; the lookup by numbers is the base class's.
     */
    @Override
    public List getAllEntityId(List ids, boolean isQueryByNum) {
        if (isQueryByNum) {
            return super.getAllEntityId(ids, true);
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
     * Ids of the rows matching the selection, whose single placeholder takes selectionArgs; a
     * null selection lists every row, newest first.
     */
    @Override
    public List getAllEntityId(String selection, String selectionArgs) {
        Cursor cursor = null;
        try {
            String[] args = (selection != null && selectionArgs != null) ? new String[]{selectionArgs} : null;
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

    @Override
    public BackupItem[] queryBatch(String[] ids) {
        return queryBatch(ids, BackupItem.FilterType.FILTER_CALLlOG_ALL);
    }

    /**
     * Reads the records of the given ids, in the order of ids; an id with no (readable) row gives
     * null at its place. The filter picks the lines: FILTER_CALLLOG_PHONENUM only TEL,
     * FILTER_CALLlOG_DATE only STARTTIME, FILTER_CALLLOG_NAME TEL and N, any other filter all of
     * TEL, N, STARTTIME, DURATION and CALLTYPE. Ids that are not row numbers are skipped.
     */
    public BackupItem[] queryBatch(String[] ids, BackupItem.FilterType filter) {
        if (ids == null) {
            return null;
        }
        BackupItem[] result = new BackupItem[ids.length];
        String selection = buildIdSelection(ids);
        if (selection == null) {
            return result;
        }
        HashMap<String, BackupItem> byId = new HashMap<String, BackupItem>();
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
                CallLogEntity entity = new CallLogEntity();
                entity.setSourceId(id);
                boolean all = filter != BackupItem.FilterType.FILTER_CALLLOG_PHONENUM
                        && filter != BackupItem.FilterType.FILTER_CALLlOG_DATE
                        && filter != BackupItem.FilterType.FILTER_CALLLOG_NAME;
                if (filter != BackupItem.FilterType.FILTER_CALLlOG_DATE) {
                    entity.setContact(newLine("TEL", cursor.getString(numberIndex)));
                }
                if (all || filter == BackupItem.FilterType.FILTER_CALLLOG_NAME) {
                    String name = cursor.getString(nameIndex);
                    entity.setContact(newLine("N", name == null ? "" : name));
                }
                if (all || filter == BackupItem.FilterType.FILTER_CALLlOG_DATE) {
                    entity.setContact(newLine("STARTTIME", DateUtil.formatTimestamp(cursor.getLong(dateIndex))));
                }
                if (all) {
                    entity.setContact(newLine("DURATION", String.valueOf(cursor.getLong(durationIndex))));
                    VCardLine typeLine = new VCardLine();
                    typeLine.appendPart(0, "CALLTYPE");
                    getCallLogType(cursor.getInt(typeIndex), typeLine, entity);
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

    private static VCardLine newLine(String name, String value) {
        VCardLine line = new VCardLine();
        line.appendPart(0, name);
        line.appendPart(2, value);
        return line;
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
     * Writes the records in one batch. ids receives, per record, the new row id or null, and
     * results the matching TCC code; a record that is null, unchanged or refused by
     * isHasCalltype is not written and gets TCC_ERR_DATA_INVALID.
     *
     * @return false when the batch could not be applied
     */
    @Override
    public boolean add(List items, List ids, int[] results) {
        if (items == null) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int[] operationOfItem = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ContentProviderOperation.Builder builder = buildInsert((BackupItem) items.get(i));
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
            int code = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            if (operationOfItem[i] >= 0) {
                code = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
                if (applied != null && operationOfItem[i] < applied.length
                        && applied[operationOfItem[i]].uri != null) {
                    newId = String.valueOf(ContentUris.parseId(applied[operationOfItem[i]].uri));
                    code = TccErrorCode.TCC_ERR_NONE.toInt();
                }
            }
            if (ids != null) {
                ids.add(newId);
            }
            if (results != null && i < results.length) {
                results[i] = code;
            }
        }
        return true;
    }

    /**
     * The insert for one record, from its TEL, N, STARTTIME, ENDTIME, DURATION, CALLTYPE, NEW and
     * DATE lines as in add(BackupItem); null when the record is not to be written.
     */
    private ContentProviderOperation.Builder buildInsert(BackupItem item) {
        if (item == null || !item.isChanged()) {
            return null;
        }
        ContentValues values = new ContentValues();
        String number = null;
        String name = null;
        boolean hasCallType = false;
        boolean hasDuration = false;
        long startTime = 0;
        long endTime = 0;
        while (!item.isDeleted()) {
            VCardLine line = item.getContact();
            item.isEmpty();
            if (line == null) {
                continue;
            }
            String label = line.getPart(0);
            String value = line.getPart(2);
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
                    hasCallType = true;
                } else if ("OUTGOING".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                    hasCallType = true;
                } else if ("MISS".equals(value)) {
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
                    hasCallType = true;
                }
            } else if ("NEW".equals(label)) {
                values.put(CallLog.Calls.NEW, value);
            } else if ("DATE".equals(label)) {
                values.put(CallLog.Calls.DATE, value);
            }
        }
        if (!isHasCalltype(hasCallType)) {
            return null;
        }
        values.put(CallLog.Calls.NUMBER, number == null ? "-1" : number);
        // A contact stored under the number gives the name; the record's own name is the
        // fallback.
        String contactName = null;
        PhoneContactLookup lookup = number == null ? null : (PhoneContactLookup) DaoFactory.createDao(1);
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
        if (htcRawContactIDColumnExist && number != null && hasRawContactIDButItsNull()) {
            addRawContactID(context, mHtcExtendedColumnName, number, builder);
        }
        return builder;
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
