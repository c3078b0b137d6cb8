package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.text.TextUtils;

import contact.vcard.DateUtil;

import java.util.ArrayList;
import java.util.List;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardLine;
import app.util.TextCodec;

/**
 * Calendar event access through the legacy calendar provider URIs.
 */
public class SYSCalendarNewDaoV4Below extends SYSCalendarNewDao {

    static {
        // The authority is picked once, when the class loads. The field is assigned in a static
        // initializer, so it is static and shared by every instance.
        if (Build.VERSION.SDK_INT >= 8) {
            calanderEventURI = Uri.parse("content://com.android.calendar/events");
        } else {
            calanderEventURI = Uri.parse("content://calendar/events");
        }
    }

    protected SYSCalendarNewDaoV4Below(Context context) {
        super(context);
        // Wraps the shared URI with CalendarAccountUriBuilder and writes the result back into the
        // same static field, so each construction builds from whatever value the field holds at
        // that moment.
        calanderEventURI = new CalendarAccountUriBuilder(context, mContentResolver).build(calanderEventURI);
    }

    /**
     * Builds one fingerprint per non-deleted event by joining the formatted DTSTART, DURATION and
     * TITLE and passing the UTF-8 bytes to TextCodec.encode. For example, a row with a null
     * duration and the title Lunch yields the formatted start followed by nullLunch, because
     * StringBuilder appends a null String as the text null. Rows whose encoding is null are
     * skipped, and a failure part-way returns the fingerprints gathered so far.
     */
    @Override
    public List<String> getKeyFieldsMd5() {
        String COL_DTSTART = "dtstart";
        String COL_DURATION = "duration";
        String COL_TITLE = "title";
        String[] columns = {COL_DTSTART, COL_DURATION, COL_TITLE};
        int index_dtstart = -1;
        int index_duration = -1;
        int index_title = -1;
        android.database.Cursor data = null;
        String dtstart = "";
        String duration = "";
        String title = "";
        StringBuilder strbuilder = new StringBuilder();
        List<String> fieldsMd5 = new ArrayList<String>();
        try {
            data = getNormalCursor(columns, null, null, null);
            // moveToFirst guards the do-while so an empty cursor yields an empty list. The column
            // indexes are looked up once and reused for all rows.
            if (data != null && data.moveToFirst()) {
                index_dtstart = data.getColumnIndex(COL_DTSTART);
                index_duration = data.getColumnIndex(COL_DURATION);
                index_title = data.getColumnIndex(COL_TITLE);
                do {
                    // Clearing the reused builder keeps one row's fields from leaking into the
                    // next row's fingerprint.
                    strbuilder.delete(0, strbuilder.length());
                    dtstart = DateUtil.formatTimestamp(data.getLong(index_dtstart));
                    duration = data.getString(index_duration);
                    title = data.getString(index_title);
                    strbuilder.append(dtstart);
                    strbuilder.append(duration);
                    strbuilder.append(title);
                    String md5EntityId = null;
                    md5EntityId = TextCodec.encode(strbuilder.toString().getBytes("UTF-8"));
                    if (md5EntityId != null) {
                        fieldsMd5.add(md5EntityId);
                    }

                } while (data.moveToNext());
            }

        } catch (IllegalArgumentException e) {
            new StringBuilder("getKeyFieldsMd5  IllegalArgumentException  ").append(e.getMessage());
        } catch (Throwable t) {
            new StringBuilder("getKeyFieldsMd5 Throwable ").append(t.getMessage());
        } finally {
            // The cursor is closed on every path, including after a caught failure.
            if (data != null) {
                data.close();
                data = null;
            }
        }
        return fieldsMd5;
    }

    /**
     * Collects the _id of each non-deleted event as a decimal string, in the order the provider
     * returns them. The list is never null and holds whatever was read before any failure.
     */
    @Override
    public List<String> getAllEntityId(List filter, boolean isIncrease) {
        Cursor cursor = null;
        List<String> allEntityId = new ArrayList<String>();
        try {
            cursor = getNormalCursor(new String[] { "_id" }, null, null, null);
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    long id = cursor.getLong(0);
                    allEntityId.add(String.valueOf(id));
                }
            }
        } catch (IllegalArgumentException i) {
            new StringBuilder("getAllEntityId  IllegalArgumentException  ").append(i.getMessage());
        } catch (Throwable t) {
            new StringBuilder("getAllEntityId Throwable ").append(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        new StringBuilder("getAllEntityId leave size = ").append(allEntityId.size());
        return allEntityId;
    }

    /**
     * Loads the reminder data before reading, because doReadCalendars takes mCalendarReminder
     * alongside the cursor. Returns null only when calendarlist was never set, for instance when a
     * throwable escaped queryData or doReadCalendars.
     */
    @Override
    public BackupItem[] queryBatch(String[] querykeys) {
        if (!mCalendarReminder.isLoaded()) {
            mCalendarReminder.load();
        }
        Cursor data = null;
        List<BackupItem> calendarlist = null;
        try {
            data = queryData(BaseColumns._ID, querykeys);
            calendarlist = doReadCalendars(data, mCalendarReminder);
        } catch (Throwable t) {
            new StringBuilder("query batch t=").append(t.toString());
        } finally {
            if (data != null) {
                data.close();
                data = null;
            }
        }
        if (calendarlist != null) {
            return calendarlist.toArray(new BackupItem[0]);
        }
        return null;
    }

    /**
     * The id restriction comes from getSelectionStrings. With a clause S, the first query's
     * selection is S and deleted=? with argument 0; with null, it is just deleted=?. All columns
     * are returned, ordered by sortOrder, which queryBatch sets to _ID.
     */
    @Override
    protected Cursor queryData(String sortOrder, String[] idArrays) {
        String selection = getSelectionStrings(BaseColumns._ID, idArrays);
        Cursor data = null;
        if (selection == null) {
            selection = "";
        } else {
            selection += " and ";
        }
        try {
            data = mContentResolver.query(calanderEventURI, null, selection + CalendarContract.Calendars.DELETED + "=?",
                    new String[] { "0" }, sortOrder);

        } catch (Exception e) {
            new StringBuilder("queryData()").append(e.getCause());
            data = null;
        }
        // Providers without a "deleted" column are queried by visibility instead
        if (data == null) {
            // The fallback keeps the same id restriction and replaces only the deleted test. If it
            // fails too, null is returned.
            try {
                data = mContentResolver.query(calanderEventURI, null, selection + "visibility=?",
                        new String[] { "1" }, sortOrder);

            } catch (Exception e2) {
                new StringBuilder("queryData()").append(e2.getCause());
                data = null;
            }
        }
        return data;
    }

    /**
     * Counts non-deleted events through getNormalCursor. A null cursor or any throwable gives 0.
     */
    @Override
    public int queryNumber() {
        String[] columns = { BaseColumns._ID };
        Cursor cursor = null;
        int number = 0;
        try {
            cursor = getNormalCursor(columns, null, null, null);
            if (cursor != null) {
                number = cursor.getCount();
            }
        } catch (Throwable t) {
            new StringBuilder("queryNumber Throwable=").append(t.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return number;
    }

    /**
     * Caches the twelve column indexes in inherited fields the first time a cursor has all of
     * them. If any column is missing, its index is -1, columnIndexMapped stays false, and the
     * lookup runs again on the next call.
     */
    @Override
    protected void mapColumnIndex(Cursor event) {
        if (!columnIndexMapped) {
            index_id = event.getColumnIndex(BaseColumns._ID);
            index_title = event.getColumnIndex(CalendarContract.Events.TITLE);
            index_event_location = event.getColumnIndex(CalendarContract.Events.EVENT_LOCATION);
            index_desc = event.getColumnIndex(CalendarContract.Events.DESCRIPTION);
            index_event_status = event.getColumnIndex(CalendarContract.Events.STATUS);
            index_dtstart = event.getColumnIndex(CalendarContract.Events.DTSTART);
            index_dtend = event.getColumnIndex(CalendarContract.Events.DTEND);
            index_eventtimezone = event.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE);
            index_duration = event.getColumnIndex(CalendarContract.Events.DURATION);
            index_allday = event.getColumnIndex(CalendarContract.Events.ALL_DAY);
            index_hasalarm = event.getColumnIndex(CalendarContract.Events.HAS_ALARM);
            index_rrule = event.getColumnIndex(CalendarContract.Events.RRULE);
            if (index_id >= 0 && index_title >= 0 && index_event_location >= 0 &&
                    index_desc >= 0 && index_event_status >= 0 && index_dtstart >= 0 &&
                    index_dtend >= 0 && index_eventtimezone >= 0 && index_duration >= 0 &&
                    index_allday >= 0 && index_hasalarm >= 0 && index_rrule >= 0) {
                columnIndexMapped = true;
            }
        }
    }

    /**
     * Converts a changed BackupItem into event columns, taking each line's name from part 0 and
     * its value from part 2 and skipping lines with an empty value. SUMMARY, DESCRIPTION,
     * X-ALLDAYEVENT, LOCATION, STATUS and X-TIMEZONE are written at once. DTSTART text, DTEND,
     * DURATION and RRULE are kept until all lines are read. X-ALARM text is appended to the
     * caller's alarm builder. Returns null for a null or unchanged item.
     */
    @Override
    protected ContentValues getContentValues(BackupItem calendarComponent, StringBuilder alarm) {
        ContentValues values = null;
        if (calendarComponent == null || !calendarComponent.isChanged()) {
            return values;
        }
        values = new ContentValues();
        VCardLine cp = null;
        String value = null;
        String name = null;
        String duration = "";
        String rrule = "";
        // -1 marks that no DTEND line was seen.
        long defaultdtend = -1;
        String dtstart = "";
        // The loop ends only when isDeleted returns true, so it depends on the calls made inside
        // it to change the item's state.
        while (!calendarComponent.isDeleted()) {
            cp = calendarComponent.getContact();
            if (cp != null) {
                value = cp.getPart(2);
                if (value != null && value.length() != 0) {
                    name = cp.getPart(0);
                    if (name.equals("SUMMARY")) {
                        values.put(CalendarContract.Events.TITLE, value);
                    } else if (name.equals("DESCRIPTION")) {
                        values.put(CalendarContract.Events.DESCRIPTION, value);
                    } else if (name.equals("X-ALLDAYEVENT")) {
                        values.put(CalendarContract.Events.ALL_DAY, value);
                    } else if (name.equals("DTSTART")) {
                        dtstart = value;
                        values.put(CalendarContract.Events.DTSTART, DateUtil.parseTimestamp(value));
                    } else if (name.equals("DTEND")) {
                        defaultdtend = DateUtil.parseTimestamp(value);
                    } else if (name.equals("DURATION")) {
                        duration = value;
                    } else if (name.equals("LOCATION")) {
                        values.put(CalendarContract.Events.EVENT_LOCATION, value);
                    } else if (name.equals("STATUS")) {
                        values.put(CalendarContract.Events.STATUS, EventValueConverter.toStatus(value));
                    } else if (name.equals("X-TIMEZONE")) {
                        values.put(CalendarContract.Events.EVENT_TIMEZONE,
                                EventValueConverter.toTimezone(value));
                    } else if (name.equals("X-ALARM")) {
                        alarm.append(value);
                    } else if (name.equals("RRULE")) {
                        rrule = value;
                    }
                    calendarComponent.isEmpty();
                } else {
                    calendarComponent.isEmpty();
                }
            }
        }
        // A single non-recurring one-day event is stored as spanning the whole day from midnight
        if (duration.equals("P1D") && rrule.equals("")) {
            // The start is reparsed from the first nine characters of the DTSTART text with
            // 000000Z appended, replacing the DTSTART written while reading the lines.
            values.put(CalendarContract.Events.DTSTART,
                    DateUtil.parseTimestamp(dtstart.substring(0, 9) + "000000Z"));
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, so DTEND lands exactly one day after the
            // recomputed start.
            values.put(CalendarContract.Events.DTEND,
                    DateUtil.parseTimestamp(dtstart.substring(0, 9) + "000000Z") + 24 * 60 * 60 * 1000);
        } else if (!duration.equals("")) {
            // An event with a duration keeps DURATION and, only in that case, its RRULE. DTEND is
            // left out.
            values.put(CalendarContract.Events.DURATION, duration);
            if (!rrule.equals("")) {
                values.put(CalendarContract.Events.RRULE, rrule);
            }
        } else {
            // Without a duration, DTEND is written only if a DTEND line was parsed.
            if (defaultdtend != -1) {
                values.put(CalendarContract.Events.DTEND, defaultdtend);
            }
        }
        // HAS_ALARM is 1 whenever any X-ALARM text was collected into the builder, and 0
        // otherwise.
        if (alarm != null && alarm.toString().length() > 0) {
            values.put(CalendarContract.Events.HAS_ALARM, 1);
        } else {
            values.put(CalendarContract.Events.HAS_ALARM, 0);
        }
        // Account data is loaded lazily. The event goes into the first calendar id reported, and
        // CALENDAR_ID is left unset when there are none.
        if (!mCalendarAcc.isLoaded()) {
            mCalendarAcc.load();
        }

        List<Integer> calendarids = mCalendarAcc.getCalendarIds();
        if (calendarids.size() > 0) {
            values.put(CalendarContract.Events.CALENDAR_ID, calendarids.get(0));
        }
        return values;
    }

    /**
     * Every caller in this class passes null for where and paramsValues, so the first query
     * selects rows with deleted = 0. If that query throws or returns null, the same columns and
     * order are queried with visibility = 1. Null comes back if both fail.
     */
    @Override
    protected Cursor getNormalCursor(String[] columns, String where,
                                     String[] paramsValues, String order) {
        Cursor normalCursor = null;
        String[] defaultParamsValues = new String[] { "0" };
        String[] visibleParams = new String[] { "1" };
        String defaultParams = null;
        if (TextUtils.isEmpty(where)) {
            defaultParams = CalendarContract.Calendars.DELETED + "=?";
        }
        if (paramsValues != null) {
            defaultParamsValues = null;
        }
        try {
            normalCursor = mContentResolver.query(calanderEventURI, columns,
                    defaultParams, defaultParamsValues, order);
        } catch (Exception e) {
            normalCursor = null;
        }
        // Providers without a "deleted" column are queried by visibility instead
        if (normalCursor == null) {
            try {
                defaultParams = "visibility=?";
                normalCursor = mContentResolver
                        .query(calanderEventURI, columns, defaultParams,
                                visibleParams, order);
            } catch (Exception e2) {
                if (normalCursor != null) {
                    normalCursor.close();
                    normalCursor = null;
                }
            }
        }
        return normalCursor;
    }
}
