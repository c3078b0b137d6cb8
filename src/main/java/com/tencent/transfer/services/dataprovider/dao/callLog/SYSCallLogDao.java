/*
 * Reads, inserts, updates and deletes entries of the Android system call log through the
 * ContentResolver, translating between CalendarComponent property lists and call-log columns.
 * getIDao picks and caches one concrete subclass per DaoAdapter, and callers work through that
 * shared instance. Id lookups feed delete and deleteAll, while add and updateComponent walk a
 * component's properties from moveToFirst until isAfterLast and build ContentValues from them.
 * Large id or number lists are split into fixed-size batches so that each query or delete carries
 * a bounded number of bound arguments.
 */
package com.tencent.transfer.services.dataprovider.dao.callLog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;

import com.tencent.transfer.services.dataprovider.dao.adaptive.core.DaoAdapter;
import com.tencent.transfer.services.dataprovider.dao.util.CalendarValueUtils;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.transfer.PhoneContactLookup;
import vf.DaoFactory;
import com.tencent.transfer.services.dataprovider.dao.DataDao;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarErrorCode;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

public abstract class SYSCallLogDao implements DataDao {
    private static final String TAG = "SYSCallLogDao";
    protected Context context;
    protected ContentResolver contentResolver;
    protected String mHtcExtendedColumnName;

    /**
     * When true, add also writes the matched contact id into the column named by
     * mHtcExtendedColumnName; otherwise that column is never touched.
     */
    protected boolean htcRawContactIDColumnExist = false;
    public SYSCallLogDao(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /**
     * 获取当前Dao实例
     */
    public static DataDao getIDao(Context context) {
        // The DAO is cached in the DaoAdapter singleton, so the legacy-or-not choice below is made
        // once and later calls return the same instance.
        DataDao dao = DaoAdapter.getInstance(context).getCallLogDao();

        if (dao == null) {
            new StringBuilder(" IDao callLog is null model is")
                .append(Build.MODEL);
            if (PlatformInfo.isLegacyDevice()) {
                dao = new SYSCallLogDaoV1(context);
            } else {
                dao = new SYSCallLogDaoV2(context);
            }
            DaoAdapter.getInstance(context).setCallLogDao(dao);
        }

        return dao;
    }

    /**
     * Call-log entries have no name lookup here; this always returns null.
     */
    @Override public String queryNameById(String strEntityId) {
        return null;
    }

    public abstract List<String> getAllEntityId(String id, String number);

    /**
     * With isQueryByNum false the selection list is ignored and every call-log _id is returned,
     * newest first; with it true, only rows whose number matches one of the given numbers are
     * returned. Returns null when the provider returns no cursor or any error is thrown.
     */
    @Override public List<String> getAllEntityId(List<String> selection,
        boolean isQueryByNum) {
        List<String> strEntityIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            if (isQueryByNum) {
                if (selection == null) {
                    throw new Exception(
                        "If isQueryByNum is true, selection can not be null");
                }
                int size = selection.size();
                // Numbers are matched in batches of 900 bound arguments. For 2000 numbers, mount
                // is 2 and remainder is 200.
                int mount = size / 900;
                int remainder = size % 900;
                StringBuilder sb;
                if (mount > 0) {
                    // Capacity is sized at 46 characters per number, for either a full 900-number
                    // batch or just the remainder.
                    sb = new StringBuilder(41400);
                } else {
                    sb = new StringBuilder(remainder * 46);
                }
                // Batches are taken from the end of the list. With 2000 numbers, i=1 covers
                // indexes 1100–1999 and i=0 covers 200–1099, which leaves indexes 0–199 for the
                // remainder query.
                for (int i = mount - 1; i >= 0; i--) {
                    String[] selectionArgs = new String[900];
                    for (int j = 0; j < 900; j++) {
                        selectionArgs[j] =
                            selection.get(remainder + j + i * 900);
                    }
                    sb.delete(0, sb.length());
                    // This produces 899 "OR" clauses plus the final clause, so the expression has
                    // exactly 900 placeholders, one per selectionArgs entry.
                    for (int k = 899; k > 0; k--) {
                        sb.append("PHONE_NUMBERS_EQUAL(?,number) OR ");
                    }
                    sb.append("PHONE_NUMBERS_EQUAL(?,number)");
                    cursor = contentResolver
                        .query(CallLog.Calls.CONTENT_URI,
                            new String[] { "_id" },
                            sb.toString(), selectionArgs, "date DESC");
                    if (cursor != null) {
                        for (int k = 0; k < cursor.getCount(); k++) {
                            cursor.moveToPosition(k);
                            strEntityIds
                                .add(String.valueOf(cursor.getLong(0)));
                        }
                        cursor.close();
                    }
                }
                if (remainder > 0) {
                    sb.delete(0, sb.length());
                    // This builds remainder−1 "OR" clauses and one final clause, so the
                    // placeholder count equals remainderArgs.length.
                    for (int k = remainder - 1; k > 0; k--) {
                        sb.append("PHONE_NUMBERS_EQUAL(?,number) OR ");
                    }
                    sb.append("PHONE_NUMBERS_EQUAL(?,number)");
                    String[] remainderArgs = selection.subList(0, remainder)
                        .toArray(new String[0]);
                    cursor = contentResolver
                        .query(CallLog.Calls.CONTENT_URI,
                            new String[] { "_id" },
                            sb.toString(), remainderArgs, "date DESC");
                    // The remainder cursor is left open here on purpose; the shared loop below
                    // reads its rows, and the finally block closes it.
                    if (cursor == null) {
                        return strEntityIds;
                    }
                } else {
                    // When the size is an exact multiple of 900, every batch has already been
                    // read, so the ids collected so far are returned.
                    return strEntityIds;
                }
            } else {
                cursor = contentResolver
                    .query(CallLog.Calls.CONTENT_URI, new String[] { "_id" },
                        null, null, "date DESC");
            }
            if (cursor != null) {
                for (int k = 0; k < cursor.getCount(); k++) {
                    cursor.moveToPosition(k);
                    strEntityIds.add(String.valueOf(cursor.getLong(0)));
                }
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            new StringBuilder(
                "getAllEntityId(String[] selectionArgs, boolean isQueryByNum):")
                .append(e.getMessage());
            return null;
        } catch (Throwable e) {
            new StringBuilder(
                "getAllEntityId(String[] selectionArgs, boolean isQueryByNum):")
                .append(e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strEntityIds;
    }

    public abstract List<String> getAllTime();

    /**
     * Builds a literal id list with the values placed inline, not bound. For {"5","7"} the result
     * is "_id IN (5,7)"; an empty array gives "" and a null array gives null.
     */
    protected String getSelectionStrings(String[] entityIds) {
        if (entityIds == null) {
            return null;
        }

        StringBuilder whereBuilder = new StringBuilder();
        int length = entityIds.length - 1;
        if (entityIds.length > 0) {
            whereBuilder.append("_id IN (");
        }

        for (int i = 0; i <= length; i++) {
            whereBuilder.append(entityIds[i]);
            if (i != length) {
                whereBuilder.append(",");
            }
        }

        // This is only true when the "_id IN (" prefix was written, so an empty array does not get
        // a stray ")".
        if (whereBuilder.length() > 1) {
            whereBuilder.append(")");
        }

        return whereBuilder.toString();
    }

    /**
     * daoResults must be at least as long as icalendars, because slot i receives the result for
     * component i. Null components get TCC_ERR_DATA_INVALID, and the method returns true
     * regardless of the individual outcomes.
     */
    @Override public boolean update(List<CalendarComponent> icalendars,
        int[] daoResults) {
        int calendarSize;
        calendarSize = icalendars.size();

        for (int i = 0; i < calendarSize; i++) {
            CalendarComponent icalendar = icalendars.get(i);
            if (icalendar == null) {
                daoResults[i] = CalendarErrorCode.TCC_ERR_DATA_INVALID.getCode();
                continue;
            }

            int daoResult = updateComponent(icalendar);
            daoResults[i] = CalendarValueUtils.toResultCode(daoResult);

        }

        return true;
    }

    @Override public int deleteAll() {
        try {
            // Passing false makes getAllEntityId return every call-log id, so this removes the
            // whole log in batches via delete.
            List<String> entityIds = getAllEntityId(null, false);
            if (entityIds == null) {
                return DaoResult.FAILED;
            }

            return delete(entityIds.toArray(new String[0]));
        } catch (Throwable e) {
            new StringBuilder("delete Throwable ").append(e.getMessage());
        }

        return DaoResult.FAILED;
    }

    /**
     * Deletes in batches of 250 bound ids; 600 ids run as 0–250, 250–500 and 500–600. A batch that
     * removes no rows, or that throws, ends the call with FAILED, and batches already deleted stay
     * deleted. A null or empty array returns NO_CHANGE.
     */
    public int delete(String[] entityIds) {
        if (entityIds != null && entityIds.length > 0) {
            List<String> wholeEntityIds = Arrays.asList(entityIds);
            int wholeSize = wholeEntityIds.size();
            int cursor = 0;
            while (cursor < wholeEntityIds.size()) {
                int end = cursor + 250;
                if (end > wholeSize) {
                    end = wholeSize;
                }
                List<String> partEntityIds = wholeEntityIds.subList(cursor, end);
                String[] partArgs = partEntityIds.toArray(new String[0]);
                String whereCause = buildIdSelection(partArgs.length);

                try {
                    int count = contentResolver.delete(CallLog.Calls.CONTENT_URI, whereCause, partArgs);
                    if (count <= 0) {
                        return DaoResult.FAILED;
                    }
                    cursor = end;
                } catch (Throwable ex) {
                    new StringBuilder("delete Throwable ").append(
                        ex.getMessage());
                    return DaoResult.FAILED;
                }
            }
            return DaoResult.SUCCEED;
        } else {
            return DaoResult.NO_CHANGE;
        }
    }

    /**
     * Produces one placeholder per id. For example, a count of 3 gives "_id IN (?,?,?)".
     */
    private static String buildIdSelection(int count) {
        StringBuilder sb = new StringBuilder("_id IN (");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.append(")").toString();
    }

    /**
     * Returns the new row id as a string, or null if the component is null, empty or the insert
     * fails. Each property's value 0 is the field name and value 2 is its content.
     */
    public String add(CalendarComponent icalendar) {
        if (icalendar == null || !icalendar.moveToFirst()) {
            return null;
        }
        ContentValues values = new ContentValues();
        String strEntityId = null;
        boolean isSetPhone = false;
        boolean isSetDur = false;
        long startTime = 0;
        long endTime = 0;
        String phoneNumber = null;
        String contact_id = null;

        while (!icalendar.isAfterLast()) {
            CalendarProperty prop = icalendar.getCurrentProperty();

            if (prop != null) {
                // phoneNumber is remembered because the contact lookups under "N" use it. If "N"
                // comes before "TEL" in the component, those lookups receive null.
                if (prop.getValue(0).equals("TEL")) {
                    phoneNumber = prop.getValue(2);
                    values.put("number", phoneNumber);
                    isSetPhone = true;
                } else if (prop.getValue(0).equals("N")) {
                    if (htcRawContactIDColumnExist) {
                        PhoneContactLookup contactLookup = (PhoneContactLookup) DaoFactory
                            .getDao(0,
                                context);
                        if (null != contactLookup) {
                            contact_id = contactLookup
                                .lookupFirstContactIDByPhone(phoneNumber);

                            if (contact_id != null
                                && contact_id.length() > 0) {
                                values.put(mHtcExtendedColumnName, contact_id);
                            }
                        }
                    }

                    String contact_name = null;
                    PhoneContactLookup contactLookup = (PhoneContactLookup) DaoFactory
                        .getDao(4,
                            context);
                    if (null != contactLookup) {
                        contact_name = contactLookup
                            .lookupFirstContactNameByPhone(phoneNumber);
                    }
                    // The contact name found for the number takes precedence; the name carried in
                    // the "N" property is only a fallback.
                    if (contact_name == null || contact_name.length() == 0) {
                        contact_name = prop.getValue(2);
                    }
                    values.put("name", contact_name);
                } else if (prop.getValue(0).equals("STARTTIME")) {
                    startTime = CalendarValueUtils.parseTime(prop.getValue(2));
                    values.put("date", startTime);
                }

                // This starts a separate chain rather than an else-branch, so every property is
                // also tested here. Since the names differ, at most one branch across both chains
                // matches.
                if (prop.getValue(0).equals("ENDTIME")) {
                    endTime = CalendarValueUtils.parseTime(prop.getValue(2));
                } else if (prop.getValue(0).equals("DURATION")) {
                    values.put("duration", prop.getValue(2));
                    isSetDur = true;
                } else if (prop.getValue(0).equals("CALLTYPE")) {
                    if (prop.getValue(2).equals("INCOMING")) {
                        // The values 1, 2 and 3 correspond to CallLog.Calls INCOMING_TYPE,
                        // OUTGOING_TYPE and MISSED_TYPE. Any other CALLTYPE value leaves "type"
                        // unset.
                        values.put("type", 1);
                    } else if (prop.getValue(2).equals("OUTGOING")) {
                        values.put("type", 2);
                    } else if (prop.getValue(2).equals("MISS")) {
                        values.put("type", 3);
                    }
                }

                icalendar.moveToNext();
            }

        }
        // A number is always written; "-1" is used when the component has no TEL property.
        if (!isSetPhone) {
            values.put("number", "-1");
        }

        // An explicit DURATION wins; otherwise the duration is derived in seconds from the start
        // and end times. For start 1,000,000 ms and end 1,065,000 ms, the duration is 65.
        if (!isSetDur && startTime != 0 && endTime != 0 && startTime < endTime) {
            values.put("duration", (endTime - startTime) / 1000);
            isSetDur = true;
        }

        // If no duration could be set or derived, it falls back to 0, so the inserted row always
        // has one.
        if (!isSetDur) {
            values.put("duration", 0);
        }

        try {
            Uri uri = contentResolver
                .insert(CallLog.Calls.CONTENT_URI, values);
            // ContentUris.parseId reads the trailing numeric id from the returned content URI.
            Long id = ContentUris.parseId(uri);
            strEntityId = String.valueOf(id);
        } catch (Throwable e) {
            new StringBuilder("add Throwable ").append(e.getMessage());
            return null;
        }

        return strEntityId;
    }

    /**
     * Updates the single row whose id is icalendar.getId(), appended to the call-log URI. Returns
     * SUCCEED when a row changed, NO_CHANGE when none did or the component is empty, and FAILED
     * only on IllegalArgumentException; other exceptions propagate to the caller.
     */
    public int updateComponent(CalendarComponent icalendar) {
        if (icalendar == null || !icalendar.moveToFirst()) {
            return DaoResult.NO_CHANGE;
        }
        new StringBuilder("update  strEntityId = ")
            .append(icalendar.getId());

        try {
            Uri uri = Uri.withAppendedPath(CallLog.Calls.CONTENT_URI,
                icalendar.getId());
            ContentValues values = new ContentValues();
            boolean isSetPhone = false;
            boolean isSetDur = false;
            long endTime = 0;
            long startTime = 0;

            while (!icalendar.isAfterLast()) {
                CalendarProperty prop = icalendar.getCurrentProperty();

                if (prop != null) {
                    if (prop.getValue(0).equals("TEL")) {
                        values.put("number", prop.getValue(2));
                        isSetPhone = true;
                    } else if (prop.getValue(0).equals("N")) {
                        // Unlike add, the "N" value is written as-is, with no contact lookup and
                        // no HTC contact-id column.
                        values.put("name", prop.getValue(2));
                    } else if (prop.getValue(0).equals("STARTTIME")) {
                        startTime = CalendarValueUtils.parseTime(prop.getValue(2));
                        values.put("date", startTime);
                    } else if (prop.getValue(0).equals("ENDTIME")) {
                        endTime = CalendarValueUtils.parseTime(prop.getValue(2));
                    } else if (prop.getValue(0).equals("DURATION")) {
                        values.put("duration", prop.getValue(2));
                        isSetDur = true;
                    } else if (prop.getValue(0).equals("CALLTYPE")) {
                        if (prop.getValue(2).equals("INCOMING")) {
                            values.put("type", 1);
                        } else if (prop.getValue(2).equals("OUTGOING")) {
                            values.put("type", 2);
                        } else if (prop.getValue(2).equals("MISS")) {
                            values.put("type", 3);
                        }
                    }

                    icalendar.moveToNext();
                }

            }

            // As in add, a missing TEL property overwrites the stored number with "-1".
            if (!isSetPhone) {
                values.put("number", "-1");
            }

            // Duration is derived only when no DURATION property was given and both times are set
            // with start before end. There is no fallback to 0 here, so an existing duration is
            // otherwise left as it is.
            if (!isSetDur && startTime != 0 && endTime != 0 &&
                startTime < endTime) {
                values.put("duration", (endTime - startTime) / 1000);
                isSetDur = true;
            }
            return ((contentResolver.update(uri, values, null,
                null)) > 0) ? DaoResult.SUCCEED : DaoResult.NO_CHANGE;
        } catch (IllegalArgumentException ex) {
            return DaoResult.FAILED;
        }
    }

}
