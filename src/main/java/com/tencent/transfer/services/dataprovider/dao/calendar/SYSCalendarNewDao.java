/*
 * Copies device calendar events into records of named property lines for backup, and writes such
 * records back as new events through a ContentResolver. The constructor and getIDao use the same
 * platform check (Android 4 or above) to pick the legacy or modern accessor, reminder helper and
 * subclass. Reading goes from doReadCalendars to assemblyCalendarData, which has the subclass map
 * column positions before building one SYSCalendar per cursor row. Writing goes from add to the
 * subclass's getContentValues, which also fills a builder with reminder text; that text is stored
 * for the new row id once the insert succeeds. Deletion splits ids into IN selections of at most
 * 250.
 */
package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import contact.vcard.DateUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.transfer.BackupItem;
import app.util.Md5Utils;
import com.tencent.belnonor.dao.object.VCardLine;
import app.sdk.syncengine.TccErrorCode;
import app.transfer.ContactDao;
import com.tencent.transfer.services.dataprovider.dao.object.SYSCalendar;

public abstract class SYSCalendarNewDao implements ContactDao {
    protected static final String TAG = "SYSCalendarNewDao";

    protected ContentResolver mContentResolver;

    /**
     * Events table URI, shared by every instance and used by isExisted, add and delete; it starts
     * null in this class.
     */
    protected static Uri calanderEventURI = null;

    protected CalendarAccessor mCalendarAcc = null;

    /**
     * Used by insertReminders when writing; reading uses the reminder helper passed to
     * doReadCalendars instead.
     */
    protected CalendarReminder mCalendarReminder = null;

    /**
     * Set by the subclass's mapColumnIndex; while false, assemblyCalendarData returns null for
     * every row.
     */
    protected boolean columnIndexMapped = false;

    /**
     * The index_ fields are cursor column positions filled by mapColumnIndex; -1 means not yet
     * mapped.
     */
    protected int index_id = -1;

    protected int index_title = -1;

    protected int index_event_location = -1;

    protected int index_desc = -1;

    protected int index_event_status = -1;

    protected int index_dtstart = -1;

    protected int index_dtend = -1;

    protected int index_eventtimezone = -1;

    protected int index_duration = -1;

    protected int index_allday = -1;

    protected int index_hasalarm = -1;

    protected int index_rrule = -1;

    protected SYSCalendarNewDao(Context context) {
        mContentResolver = context.getContentResolver();
        if (!PlatformInfo.isAndroid4OrAbove()) {
            mCalendarAcc = new LegacyCalendarAccessor(context);
            mCalendarReminder = new LegacyCalendarReminder(context);
        } else {
            mCalendarAcc = new ModernCalendarAccessor(context);
            mCalendarReminder = new ModernCalendarReminder(context);
        }
    }

    /**
     * Returns the subclass that matches the same platform check the constructor uses to pick its
     * helpers.
     */
    public static ContactDao getIDao(Context context) {
        if (!PlatformInfo.isAndroid4OrAbove()) {
            return new SYSCalendarNewDaoV4Below(context);
        } else {
            return new SYSCalendarNewDaoV4Up(context);
        }
    }

    /**
     * Hashes the DTSTART, DURATION and SUMMARY values joined in that order and returns the MD5
     * hex, or null for a null or unchanged item. A missing value is appended by StringBuilder as
     * the text "null", so DTSTART "A", no DURATION and SUMMARY "B" hash the string "AnullB".
     */
    public String caculateKeyFieldsMd5(BackupItem cd) {
        String md5 = null;
        String keyFields = "";
        StringBuilder md5String = new StringBuilder(keyFields);

        // The key fields DTSTART, DURATION and SUMMARY are concatenated in that order and hashed
        String dtStart = null;
        String duration = null;
        String summary = null;
        if (cd != null && cd.isChanged()) {
            while (!cd.isDeleted()) {
                VCardLine calp = cd.getContact();
                if (calp != null) {
                    String name = calp.getPart(0);
                    if (name != null) {
                        String value = calp.getPart(2);
                        if (value != null) {
                            if (name.equals("DTSTART")) {
                                dtStart = value;
                            } else
                                if (name.equals("DURATION")) {
                                    duration = value;
                                } else if (name.equals("SUMMARY")) {
                                    summary = value;
                                }
                        }
                    }
                }
                cd.isEmpty();
            }
            md5String
                    .append(dtStart)
                    .append(duration).append(summary);
            try {
                md5 = Md5Utils.md5HexOfBytes(md5String.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    public boolean isExisted(String id) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            cursor = mContentResolver.query(calanderEventURI, new String[] {
                "_id"
            }, "_id=?", new String[] {
                id
            }, null);
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (Exception e) {
            // treated as not existing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    @Deprecated
    public List<?> query() {
        return null;
    }

    /**
     * Single-record lookups return null here.
     */
    public BackupItem query(String id) {
        return null;
    }

    public BackupItem query(String id, BackupItem.FilterType listener) {
        return null;
    }

    /**
     * Returns one entry per cursor row, starting from the first row; rows that
     * assemblyCalendarData rejects are added as null entries. A null or empty cursor gives an
     * empty list. The cursor is not closed here.
     */
    protected List<BackupItem> doReadCalendars(Cursor cursor, CalendarReminder reminder) {
        List<BackupItem> records = new ArrayList<BackupItem>();
        if (cursor != null && cursor.moveToFirst()) {
            BackupItem data = null;
            do {
                data = assemblyCalendarData(cursor, reminder);
                records.add(data);
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }

        return records;
    }

    /**
     * Returns null for a null cursor, unmapped columns, a null event id, or any Throwable raised
     * while reading, for example from a non-numeric id.
     */
    protected BackupItem assemblyCalendarData(Cursor cursor, CalendarReminder reminder) {
        if (null == cursor) {
            return null;
        }

        // Mapping runs again for each row; the subclass decides whether to repeat the lookup.
        mapColumnIndex(cursor);
        if (!columnIndexMapped) {
            return null;
        }
        SYSCalendar data = new SYSCalendar();

        try {
            String eventId = cursor.getString(index_id);
            if (null == eventId) {
                return null;
            }
            // Field 0 of a property holds its name, field 2 its value
            VCardLine cp1 = null;
            // SUMMARY, LOCATION and DESCRIPTION lines are built only for non-empty text; null or
            // "" leaves them out.
            String title = cursor.getString(index_title);
            if (!TextUtils.isEmpty(title)) {
                cp1 = new VCardLine();
                cp1.setPart(0, "SUMMARY");
                cp1.setPart(2, title);
            }

            String event_location = cursor.getString(index_event_location);
            VCardLine cp2 = null;
            if (!TextUtils.isEmpty(event_location)) {
                cp2 = new VCardLine();
                cp2.setPart(0, "LOCATION");
                cp2.setPart(2, event_location);
            }

            String description = cursor.getString(index_desc);
            VCardLine cp3 = null;
            if (!TextUtils.isEmpty(description)) {
                cp3 = new VCardLine();
                cp3.setPart(0, "DESCRIPTION");
                cp3.setPart(2, description);
            }

            VCardLine cp4 = new VCardLine();
            cp4.setPart(0, "STATUS");

            String eventStatus;
            // Stored status 0, 1 and 2 map to the three texts below; any other value is written as
            // CONFIRMED.
            switch (cursor.getInt(index_event_status)) {
                case 0:
                    eventStatus = "TENTATIVE";
                    break;
                case 1:
                    eventStatus = "CONFIRMED";
                    break;
                case 2:
                    eventStatus = "CONCELLED";
                    break;
                default:
                    eventStatus = "CONFIRMED";
                    break;
            }
            cp4.setPart(2, eventStatus);

            // Start and end are read as millisecond timestamps and turned into text by
            // DateUtil.formatTimestamp; both lines are always emitted.
            long dtstart = cursor.getLong(index_dtstart);
            VCardLine cp5 = new VCardLine();
            cp5.setPart(0, "DTSTART");
            cp5.setPart(2, DateUtil.formatTimestamp(dtstart));

            long dtend = cursor.getLong(index_dtend);
            VCardLine cp6 = new VCardLine();
            cp6.setPart(0, "DTEND");
            cp6.setPart(2, DateUtil.formatTimestamp(dtend));

            String timezone = cursor.getString(index_eventtimezone);
            VCardLine cp7 = null;
            if (!TextUtils.isEmpty(timezone)) {
                cp7 = new VCardLine();
                cp7.setPart(0, "X-TIMEZONE");
                // The zone id gets a "TZID=" prefix, so "UTC" is stored as "TZID=UTC".
                cp7.setPart(2, "TZID=" + timezone);
            }

            String duration = cursor.getString(index_duration);
            VCardLine cp8 = null;
            if (!TextUtils.isEmpty(duration)) {
                cp8 = new VCardLine();
                cp8.setPart(0, "DURATION");
                cp8.setPart(2, duration);
            }

            String rrule = cursor.getString(index_rrule);
            VCardLine cp11 = null;
            if (!TextUtils.isEmpty(rrule)) {
                cp11 = new VCardLine();
                cp11.setPart(0, "RRULE");
                cp11.setPart(2, rrule);
            }

            VCardLine cp9 = new VCardLine();
            cp9.setPart(0, "X-ALLDAYEVENT");
            // The all-day flag is kept as its integer text, so 1 becomes "1".
            cp9.setPart(2, String.valueOf(cursor.getInt(index_allday)));

            // Integer.valueOf throws NumberFormatException for a non-numeric id; the catch below
            // turns that into a null record.
            VCardLine cp10 = contructReminders(reminder, Integer.valueOf(eventId));

            // The calls below fix the order of lines in the record; addRecord skips the null ones,
            // and RRULE comes after X-ALARM.
            data.setSourceId(eventId);
            addRecord(data, cp1);
            addRecord(data, cp2);
            addRecord(data, cp3);
            addRecord(data, cp4);
            addRecord(data, cp5);
            addRecord(data, cp6);
            addRecord(data, cp7);
            addRecord(data, cp8);
            addRecord(data, cp9);
            addRecord(data, cp10);
            addRecord(data, cp11);
        } catch (Throwable e) {
            return null;
        }
        return data;
    }

    protected void addRecord(SYSCalendar cc, VCardLine cp) {
        if (cc != null && cp != null) {
            cc.setContact(cp);
        }
    }

    /**
     * Returns an X-ALARM line holding the helper's reminder text for the event, or null when that
     * text is null or empty.
     */
    protected VCardLine contructReminders(CalendarReminder reminder, int eventId) {
        String reminderSegment = reminder.getReminders(eventId);
        VCardLine cp10 = null;
        if (!TextUtils.isEmpty(reminderSegment)) {
            cp10 = new VCardLine();
            cp10.setPart(0, "X-ALARM");
            cp10.setPart(2, reminderSegment);
        }
        return cp10;
    }

    /**
     * The subclass turns the item into ContentValues and appends reminder text to sb. A null
     * result means nothing is inserted. Reminders are stored only after the insert returns a URI,
     * and any exception from conversion, insert or reminders makes the result null.
     */
    public String add(BackupItem t1) {
        String id = null;
        if (t1 != null) {
            StringBuilder sb = new StringBuilder();
            try {
                ContentValues contentValues = getContentValues(t1, sb);
                if (null != contentValues) {
                    Uri insertUri = mContentResolver.insert(calanderEventURI, contentValues);
                    if (null != insertUri) {
                        long newId = ContentUris.parseId(insertUri);
                        // The new row id is the URI's last path segment, so a URI ending in /57
                        // gives "57".
                        id = ((Long)newId).toString();
                        insertReminders(newId, sb.toString());
                    }
                }
            } catch (Exception e) {
                id = null;
            }
        }
        return id;
    }

    protected void insertReminders(long calendarId, String reminders) {
        mCalendarReminder.addReminders(calendarId, reminders);
    }

    @Override
    public boolean add(List dataList, List id, int[] result) {
        int num = dataList.size();
        boolean ret = true;
        for (int index = 0; index < num; index++) {
            String localId = add((BackupItem) dataList.get(index));
            id.add(localId);
            if (localId == null) {
                result[index] = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
            } else {
                result[index] = TccErrorCode.TCC_ERR_NONE.toInt();
            }

        }
        return ret;
    }

    /**
     * Updates are not carried out here: the single form returns 0 and the batch form returns false
     * without touching result.
     */
    public int update(BackupItem t) {
        return 0;
    }

    @Override
    public boolean update(List dataList, int[] result) {
        return false;
    }

    /**
     * Returns null when the subclass gives no cursor. If reading throws partway through, the ids
     * collected so far are returned.
     */
    public List<String> getAllIds() {
        List<String> numberList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getNormalCursor(new String[] {
                "_id"
            }, null, null, null);
            if (cursor == null) {
                return null;
            }
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                numberList.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            // the ids read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numberList;
    }

    @Override
    public abstract List<String> getAllEntityId(List folderIds, boolean readConfig);

    /**
     * Supplies the events cursor; getAllIds asks it only for the _id column.
     */
    protected abstract Cursor getNormalCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    @Override
    public abstract int queryNumber();

    /**
     * Must set the index_ fields and columnIndexMapped for the given cursor.
     */
    protected abstract void mapColumnIndex(Cursor cursor);

    /**
     * Returns null to skip the insert, and appends the reminder text to sb for insertReminders.
     */
    protected abstract ContentValues getContentValues(BackupItem t1, StringBuilder sb);

    @Override
    public abstract BackupItem[] queryBatch(String[] id);

    /**
     * Builds "field IN (a,b,...)" by appending each id followed by a comma and then turning the
     * last comma into ')'. For example, "_id" with {"3","7"} gives "_id IN (3,7)". Ids are
     * inserted as they are, with no quoting. A null or empty array gives null.
     */
    protected final String getSelectionStrings(String field, String[] ids) {
        String retStr = null;
        if (ids != null && ids.length != 0) {
            int length = ids.length;
            // The capacity is only a starting size; the builder grows if the ids are longer.
            StringBuilder selection = new StringBuilder(19 + length * 5);
            if (length > 0) {
                selection.append(field);
                selection.append(" IN (");
                for (String id : ids) {
                    selection.append(id);
                    selection.append(',');
                }
                selection.setCharAt(selection.length() - 1, ')');
            }
            retStr = selection.toString();
        }
        return retStr;
    }

    public int delete(String id) {
        return 0;
    }

    /**
     * Deletes in batches of 250, so 600 ids run as [0,250), [250,500) and [500,600). A batch that
     * removes no rows or throws stops the loop with FAILED, and rows removed by earlier batches
     * stay deleted. SUCCEED means every batch removed at least one row.
     */
    public int delete(String ids[]) {
        int ret = -1;
        int querySize = 250;
        if (ids != null && ids.length > 0) {
            List<String> list = Arrays.asList(ids);
            int size = list.size();
            int start = 0;
            while (start < list.size()) {
                int end = start + querySize;
                if (end > size) {
                    end = size;
                }

                // subList is a view over the array-backed list; start moves to end so the next
                // pass takes the following slice.
                List<String> queryIds = list.subList(start, end);
                start = end;

                ContentResolver cr = mContentResolver;
                try {
                    String selection = getSelectionStrings("_id", queryIds.toArray(new String[0]));
                    if (selection != null) {
                        int totalDelete = cr.delete(calanderEventURI, selection, null);
                        if (totalDelete <= 0) {
                            ret = DaoResult.FAILED;
                            break;
                        }
                    }

                    ret = DaoResult.SUCCEED;
                } catch (Throwable t) {
                    ret = DaoResult.FAILED;
                    break;
                }
            }
        } else {
            // A null or empty id array yields NO_CHANGE, so deleteAll on an empty table returns
            // NO_CHANGE, not SUCCEED.
            ret = DaoResult.NO_CHANGE;
        }
        return ret;
    }

    /**
     * Gives FAILED when the id list cannot be read or anything throws; otherwise it gives delete's
     * result for every current id.
     */
    public int deleteAll() {
        int result;
        try {
            List<String> list = getAllIds();
            if (list == null) {
                result = DaoResult.FAILED;
            } else {
                result = delete(list.toArray(new String[0]));
            }
        } catch (Throwable t) {
            result = DaoResult.FAILED;
        }
        return result;
    }

    /**
     * Write probe: adds an event at the current minute through add and deletes it again; true when
     * both succeed.
     */
    @Override
    public boolean addAndDel() {
        // Only DTSTART and DTEND are set, both to the same formatted current time.
        SYSCalendar probe = new SYSCalendar();
        String now = DateUtil.formatTimestamp(System.currentTimeMillis());
        VCardLine start = new VCardLine();
        start.setPart(0, "DTSTART");
        start.setPart(2, now);
        probe.setContact(start);
        VCardLine end = new VCardLine();
        end.setPart(0, "DTEND");
        end.setPart(2, now);
        probe.setContact(end);
        String id = add(probe);
        // Short-circuiting means the delete runs only when add returned an id.
        return id != null && delete(new String[] { id }) == DaoResult.SUCCEED;
    }

    public abstract List<String> getKeyFieldsMd5();

    protected abstract Cursor queryData(String selection, String[] protection);

    @Override
    public String queryNameById(String idStr) {
        return null;
    }

}
