/*
 * Maps backup items onto rows of the Android call log through the system ContentResolver, and
 * reads ids and dates back out. add() and update() walk an item's lines and translate tagged
 * fields such as TEL, STARTTIME, DURATION and CALLTYPE into CallLog.Calls columns, then insert or
 * update one row. getAllEntityId() and getAllTime() query the call log table directly. getIDao()
 * hands out one shared instance kept in DaoManager, creating the concrete SYSCallLogDaoV2 subclass
 * on first use.
 */
package com.tencent.belnonor.dao.calllog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;

import java.util.ArrayList;
import java.util.List;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.transfer.PhoneContactLookup;
import app.sdk.syncengine.TccErrorCode;
import dao.DaoFactory;
import contact.vcard.DateUtil;

/**
 * Subclasses supply the selection-based getAllEntityId(String, String); the rest of ContactDao is
 * implemented here.
 */
public abstract class SYSCallLogDao implements ContactDao {

    /**
     * Obtained in the constructor; every insert, update and query in this class goes through it.
     */
    protected ContentResolver contentResolver;

    protected Context context;

    private static final String TAG = "SYSCallLogDao";

    /**
     * Read by add(): when htcRawContactIDColumnExist is true, the contact id found for the call's
     * number is written into the column with this name.
     */
    String mHtcExtendedColumnName;

    boolean htcRawContactIDColumnExist = false;

    SYSCallLogDao(Context ctx) {
        this.contentResolver = ctx.getContentResolver();
    }

    /**
     * The first call creates a SYSCallLogDaoV2 and stores it in DaoManager; later calls return
     * that stored instance, ignoring ctx.
     */
    public static ContactDao getIDao(Context ctx) {
            ContactDao dao = DaoManager.getInstance().getCalllogDao();
            if (dao == null) {
                dao = new SYSCallLogDaoV2(ctx);
                DaoManager.getInstance().setCalllogDao(dao);
            }
            return dao;
    }

    @Override
    public String add(BackupItem item) {

        String newID = null;
        // A null or unchanged item inserts nothing and yields a null id.
        if (item == null || !item.isChanged()) {
            return newID;
        }

        VCardLine vCardLine = null;
        String part = null;

        // These flags and times collect across all lines, so defaults and the derived duration are
        // decided only after the loop ends.
        boolean hasNumber = false;
        boolean hasDuration = false;
        long starttime = 0;
        long endtime = 0;
        String number = null;

        ContentValues values = new ContentValues();
        // Reads the item's lines one at a time until isDeleted() reports true; isEmpty() at the
        // bottom advances it.
        while (!item.isDeleted()) {

            vCardLine = item.getContact();

            if (null == vCardLine) {
                item.isEmpty();
                continue;
            }

            // Only part 0 (the tag) and part 2 (the value) of a line are read.
            if (vCardLine.getPart(0).equals("TEL")) {
                hasNumber = true;
                part = vCardLine.getPart(2);
                number = part;
                values.put(CallLog.Calls.NUMBER, part);
            } else if (vCardLine.getPart(0).equals("N")) {
                if (htcRawContactIDColumnExist) {
                    PhoneContactLookup dao = (PhoneContactLookup) DaoFactory.createDao(1);
                    if (dao != null) {
                        // number holds the value of the latest TEL line seen so far, so this
                        // lookup gets the real number only if TEL came before N; otherwise it
                        // receives null.
                        String id = dao.lookupFirstContactIDByPhone(number);
                        if (id != null && id.length() > 0) {
                            values.put(mHtcExtendedColumnName, id);
                        }
                    }
                }

                PhoneContactLookup dao = (PhoneContactLookup) DaoFactory.createDao(1);
                String name = null;
                if (dao != null) {
                    name = dao.lookupFirstContactNameByPhone(number);
                }
                // Falls back to the name carried in the line when the lookup returns nothing.
                if (name == null || name.length() == 0) {
                    name = vCardLine.getPart(2);
                }
                values.put(CallLog.Calls.CACHED_NAME, name);
            } else if (vCardLine.getPart(0).equals("STARTTIME")) {
                String startTimeString = vCardLine.getPart(2);
                starttime = DateUtil.parseTimestamp(startTimeString);
                values.put(CallLog.Calls.DATE, starttime);
            }

            // A separate chain whose tags do not overlap the first one, so each line still sets at
            // most one field.
            if (vCardLine.getPart(0).equals("ENDTIME")) {
                String endTimeString = vCardLine.getPart(2);
                endtime = DateUtil.parseTimestamp(endTimeString);
            } else if (vCardLine.getPart(0).equals("DURATION")) {
                part = vCardLine.getPart(2);
                // Stored as the raw string from the line; its presence stops the duration from
                // being derived later.
                values.put(CallLog.Calls.DURATION, part);
                hasDuration = true;
            } else if (vCardLine.getPart(0).equals("CALLTYPE")) {
                // Any other CALLTYPE value leaves the TYPE column unset.
                if (vCardLine.getPart(2).equals("INCOMING"))
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                else if (vCardLine.getPart(2).equals("OUTGOING"))
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                else if (vCardLine.getPart(2).equals("MISS"))
                    values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
            } else if (vCardLine.getPart(0).equals("NEW")) {
                part = vCardLine.getPart(2);
                values.put(CallLog.Calls.NEW, part);
            } else if (vCardLine.getPart(0).equals("DATE")) {
                part = vCardLine.getPart(2);
                // ContentValues.put replaces earlier values, so whichever of STARTTIME or DATE
                // comes later decides the stored DATE.
                values.put(CallLog.Calls.DATE, part);
            }

            item.isEmpty();
        }

        if (!hasNumber) {
            // A row without a TEL line is still inserted, with "-1" as its number.
            values.put(CallLog.Calls.NUMBER, "-1");
        }

        // Derives a duration only when both times are known and ordered; for example starttime
        // 1,000 and endtime 61,000 give (61,000 − 1,000) / 1000 = 60.
        if (!hasDuration && starttime != 0 && endtime != 0 && starttime < endtime) {
            values.put(CallLog.Calls.DURATION, (endtime - starttime) / 1000);
            hasDuration = true;
        }
        // Guarantees the DURATION column is always set on insert.
        if (!hasDuration) {
            values.put(CallLog.Calls.DURATION, 0);
        }

        Uri newuri = null;
        try {
            // The new row id is parsed from the returned URI; any failure is printed and a null id
            // is returned.
            newuri = this.contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
            if (newuri != null) {
                newID = String.valueOf(ContentUris.parseId(newuri));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return newID;
    }

    @Override
    public int delete(String[] ids) {
        return 0;
    }

    /**
     * Deletes nothing and returns 2, the same code update(BackupItem) returns on
     * IllegalArgumentException.
     */
    public int deleteAll() {
        return 2;
    }

    public abstract List getAllEntityId(String selection, String selectionArgs);

    @Override
    public List getAllEntityId(List ids, boolean isQueryByNum) {

    	Cursor cursor = null;
        ArrayList<String> selectIds = null;
        try {
            selectIds = new ArrayList<String>();

	        // Without number matching, every row's _id is returned and ids is ignored.
	        if (!isQueryByNum) {
	            cursor = this.contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, null, null,
	                    CallLog.Calls.DEFAULT_SORT_ORDER);
	            if (cursor == null) {
	                return null;
	            }
	            for (int i = 0; i < cursor.getCount(); i++) {
	                cursor.moveToPosition(i);
	                selectIds.add(String.valueOf(cursor.getLong(0)));
	            }
	        } else {
	            if (ids == null) {
	                // Caught by the Throwable handler below, so a null ids list ends with a null
	                // result.
	                throw new Exception("If isQueryByNum is true, selection can not be null");
	            }
	
	            // numbers are matched in batches of 900; the remainder sits at the front of the list
	            int idCount = ids.size();
	
	            // For 1,950 numbers, remainder is 150 and ptimes is 2: full batches cover indices
	            // 150–1049 and 1050–1949, and the remainder batch covers 0–149.
	            int remainder = idCount % 900;
	            int ptimes = idCount / 900;
	            StringBuilder sb = null;
	            if (ptimes > 0) {
	                // Capacity is an estimate of 46 characters per clause; the builder is cleared
	                // and reused for each batch.
	                sb = new StringBuilder(900 * 46);
	            } else {
	                sb = new StringBuilder(remainder * 46);
	            }
	
	            String[] subIds = null;
	
	            // Batches run from the last block of 900 down to the first, each as its own query
	            // with 900 bound arguments.
	            for (int j = ptimes - 1; j >= 0; j--) {
	                subIds = new String[900];
	                for (int i = 0; i < subIds.length; i++) {
	                    subIds[i] = (String) ids.get(remainder + i + (j * 900));
	                }
	                sb.delete(0, sb.length());
	
	                // 899 clauses joined with OR plus the final one give exactly 900 placeholders,
	                // one per entry in subIds.
	                for (int x = 899; x > 0; x--) {
	                    sb.append("PHONE_NUMBERS_EQUAL(?,").append(CallLog.Calls.NUMBER).append(")").append(" OR ");
	                }
	                sb.append("PHONE_NUMBERS_EQUAL(?,").append(CallLog.Calls.NUMBER).append(")");
	
	                cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, sb.toString(), subIds,
	                        CallLog.Calls.DEFAULT_SORT_ORDER);
	                // Ids are appended without deduplication, so a row matching numbers in two
	                // batches appears twice.
	                if (cursor != null) {
	                    for (int i = 0; i < cursor.getCount(); i++) {
	                        cursor.moveToPosition(i);
	                        selectIds.add(String.valueOf(cursor.getLong(0)));
	                    }
	                    cursor.close();
	                }
	            }
	
	            if (remainder > 0) {
	                sb.delete(0, sb.length());
	                String[] remainderIds = new String[remainder];
	                // Fills indices remainder−1 down to 1 while adding one OR clause each; index 0
	                // and the last clause follow, e.g. remainder 3 gives three placeholders for
	                // three arguments.
	                for (int x = remainder - 1; x > 0; x--) {
	                    remainderIds[x] = (String) ids.get(x);
	                    sb.append("PHONE_NUMBERS_EQUAL(?,").append(CallLog.Calls.NUMBER).append(")").append(" OR ");
	                }
	                remainderIds[0] = (String) ids.get(0);
	                sb.append("PHONE_NUMBERS_EQUAL(?,").append(CallLog.Calls.NUMBER).append(")");
	
	                cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, sb.toString(), remainderIds,
	                        CallLog.Calls.DEFAULT_SORT_ORDER);
	                if (cursor != null) {
	                    for (int i = 0; i < cursor.getCount(); i++) {
	                        cursor.moveToPosition(i);
	                        selectIds.add(String.valueOf(cursor.getLong(0)));
	                    }
	                    cursor.close();
	                }
	            }
	
	        }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return selectIds;
    }

    /**
     * Returns the DATE of every call, formatted by DateUtil, in the default sort order; a null
     * cursor or an error gives an empty or partial list rather than null.
     */
    public ArrayList getAllTime() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = this.contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE}, null, null,
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor == null) {
                return list;
            }
            int dateIndex = 0;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Only DATE is projected, so this index is the same on every row.
                dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
                list.add(DateUtil.formatTimestamp(cursor.getLong(dateIndex)));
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
     * Builds an _id IN clause from raw ids, e.g. {"3","7"} gives "_id IN (3,7)"; a null array
     * gives null.
     */
    String getSelectionStrings(String[] ids) {
        if (ids == null)
            return null;
        final int idcount = ids.length - 1;
        StringBuilder sb = new StringBuilder();
        if (ids.length > 0) {
            sb.append("_id IN (");
        }
        for (int i = 0; i <= idcount; i++) {
            sb.append(ids[i]);
            if (i != idcount) {
                sb.append(",");
            }
        }
        // An empty array never opened the clause, so the result is an empty string with no closing
        // bracket.
        if (sb.length() > 1) {
            sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public String queryNameById(String id) {
        return null;
    }

    /**
     * Returns 1 if a row was updated, 0 if none was or the item is null or unchanged, and 2 on
     * IllegalArgumentException.
     */
    public int update(BackupItem item) {
        if (item != null && item.isChanged()) {
            Uri uri = null;
            int num = 0;
            try {
                // The target row is addressed by the item's source id appended to the call log
                // URI.
                uri = Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, item.getSourceId());
                ContentValues callLogRecordValues = new ContentValues();
                VCardLine vCardLine = null;
                boolean hasNumber = false;
                long starttime = 0;
                long endtime = 0;
                boolean hasDuration = false;
                while (!item.isDeleted()) {

                    vCardLine = item.getContact();
                    if (null == vCardLine) {
                        item.isEmpty();
                        continue;
                    }

                    // Unlike add(), the name is taken straight from the line with no contact
                    // lookup, and NEW and DATE lines are not applied.
                    if (vCardLine.getPart(0).equals("TEL")) {
                        hasNumber = true;
                        callLogRecordValues.put(CallLog.Calls.NUMBER, vCardLine.getPart(2));
                    } else if (vCardLine.getPart(0).equals("N")) {
                        callLogRecordValues.put(CallLog.Calls.CACHED_NAME, vCardLine.getPart(2));
                    } else if (vCardLine.getPart(0).equals("STARTTIME")) {
                        String startTimeString = vCardLine.getPart(2);
                        starttime = DateUtil.parseTimestamp(startTimeString);
                        callLogRecordValues.put(CallLog.Calls.DATE, starttime);
                    } else if (vCardLine.getPart(0).equals("ENDTIME")) {
                        String endTimeString = vCardLine.getPart(2);
                        endtime = DateUtil.parseTimestamp(endTimeString);
                    } else if (vCardLine.getPart(0).equals("DURATION")) {
                        hasDuration = true;
                        callLogRecordValues.put(CallLog.Calls.DURATION, vCardLine.getPart(2));
                    } else if (vCardLine.getPart(0).equals("CALLTYPE")) {
                        if (vCardLine.getPart(2).equals("INCOMING"))
                            callLogRecordValues.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                        else if (vCardLine.getPart(2).equals("OUTGOING"))
                            callLogRecordValues.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                        else if (vCardLine.getPart(2).equals("MISS"))
                            callLogRecordValues.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
                    }

                    item.isEmpty();
                }

                if (!hasNumber) {
                    callLogRecordValues.put(CallLog.Calls.NUMBER, "-1");
                }

                // Unlike add(), no zero duration is forced, so an existing DURATION stays when
                // none is given or derived.
                if (!hasDuration && starttime != 0 && endtime != 0 && starttime < endtime) {
                    callLogRecordValues.put(CallLog.Calls.DURATION, (endtime - starttime) / 1000);
                }

                num = this.contentResolver.update(uri, callLogRecordValues, null, null);
            } catch (IllegalArgumentException e) {
                return 2;
            }
            if (num > 0) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean update(List items, int[] resultCodes) {
        // resultCodes must have at least items.size() slots; each slot gets the code for the item
        // at the same index.
        for (int i = 0; i < items.size(); i++) {
            BackupItem contact = (BackupItem) items.get(i);
            if (contact == null) {
                resultCodes[i] = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            } else {
                resultCodes[i] = DateUtil.toErrorCode(update(contact));
            }
        }
        // Always returns true; per-item outcomes are reported only through resultCodes.
        return true;
    }
}
