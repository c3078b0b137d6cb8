/*
 * Reads and writes device calendar events through CalendarContract.Events.CONTENT_URI, which the
 * constructor (marked @TargetApi(14)) rebuilds with CalendarAccountUriBuilder. Reads go through
 * getNormalCursor or queryData. Both first filter on deleted = 0 and fall back to
 * Calendars.VISIBLE = 1 when that query throws or returns null. queryBatch hands queryData's
 * cursor and the loaded reminder data to doReadCalendars. getContentValues maps a BackupItem's
 * vCard-style lines back to Events columns, with no special one-day case. The query methods catch
 * their own failures and return an empty list, zero or null rather than throwing.
 */
package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
 * Calendar event access through {@link CalendarContract.Events}.
 */
public class SYSCalendarNewDaoV4Up extends SYSCalendarNewDao {
    /**
     * Starts from CalendarContract.Events.CONTENT_URI and passes it through
     * CalendarAccountUriBuilder. The inherited field is static, so the result replaces the URI for
     * every instance that shares it.
     */
    @TargetApi(14)
    protected SYSCalendarNewDaoV4Up(Context context) {
        super(context);
        calanderEventURI = CalendarContract.Events.CONTENT_URI;
        calanderEventURI = new CalendarAccountUriBuilder(context, mContentResolver).build(calanderEventURI);
    }

    /**
     * Builds one fingerprint per non-deleted event from the formatted DTSTART, then DURATION, then
     * TITLE, encoded from UTF-8 bytes by TextCodec.encode. For example, a null DURATION with the
     * title Lunch contributes nullLunch after the start, since StringBuilder appends a null String
     * as null. Null encodings are skipped, and a failure returns what was gathered so far.
     */
    @Override
    public List<String> getKeyFieldsMd5() {
        String COL_DTSTART = CalendarContract.Events.DTSTART;
        String COL_DURATION = CalendarContract.Events.DURATION;
        String COL_TITLE = CalendarContract.Events.TITLE;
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
            // moveToFirst guards the do-while so an empty cursor yields an empty list. The indexes
            // are resolved once for all rows.
            if (data != null && data.moveToFirst()) {
                index_dtstart = data.getColumnIndex(COL_DTSTART);
                index_duration = data.getColumnIndex(COL_DURATION);
                index_title = data.getColumnIndex(COL_TITLE);
                do {
                    // Clearing the reused builder keeps one row's fields out of the next row's
                    // fingerprint.
                    strbuilder.delete(0, strbuilder.length());
                    dtstart = DateUtil.formatTimestamp(data.getLong(index_dtstart));
                    duration = data.getString(index_duration);
                    title = data.getString(index_title);
                    strbuilder.append(dtstart);
                    strbuilder.append(duration);
                    strbuilder.append(title);
                    String md5EntityId = TextCodec
                            .encode(strbuilder.toString().getBytes("UTF-8"));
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
            // The cursor is closed whether the loop finished or a failure was caught.
            if (data != null) {
                data.close();
                data = null;
            }
        }
        return fieldsMd5;
    }

    /**
     * Returns the _id of each non-deleted event as a decimal string, in provider order. The list
     * is never null and keeps whatever was read before a failure.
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
     * Reminders are loaded first because doReadCalendars reads them alongside the cursor. Null is
     * returned only when calendarlist was never set, such as when a throwable escaped queryData or
     * doReadCalendars.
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
     * With a clause S from getSelectionStrings, the first query's selection is S and deleted=?
     * with argument 0; with null, it is deleted=? alone. All columns are returned, ordered by
     * sortOrder.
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
            // The fallback keeps the id restriction and swaps the deleted test for VISIBLE = 1.
            // Null is returned if it fails too.
            try {
                data = mContentResolver.query(calanderEventURI, null, selection + CalendarContract.Calendars.VISIBLE + "=?",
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
     * Stores the twelve column indexes in inherited fields once a cursor has all of them. A
     * missing column leaves its index at -1 and columnIndexMapped false, so the lookup repeats on
     * the next call.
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
     * Turns a changed BackupItem into Events columns, using part 0 of each line as the name and
     * part 2 as the value and skipping empty values. Most fields are written as they are read.
     * DTEND, DURATION and RRULE are kept until the end, and X-ALARM text goes into the caller's
     * alarm builder. A null or unchanged item gives null.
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
        // 0 stands for no DTEND line seen.
        long dtend = 0;
        // The loop ends only when isDeleted returns true, so it depends on the calls inside it to
        // change the item's state.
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
                        values.put(CalendarContract.Events.DTSTART, DateUtil.parseTimestamp(value));
                    } else if (name.equals("DTEND")) {
                        dtend = DateUtil.parseTimestamp(value);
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
        // When DURATION is present, it is stored together with any RRULE and DTEND is left out;
        // otherwise DTEND is stored if one was parsed. For example, DURATION PT1H with an RRULE
        // stores both, and no DTEND.
        if (!duration.equals("")) {
            values.put(CalendarContract.Events.DURATION, duration);
            if (!rrule.equals("")) {
                values.put(CalendarContract.Events.RRULE, rrule);
            }
        } else {
            if (dtend != 0) {
                values.put(CalendarContract.Events.DTEND, dtend);
            }
        }
        // HAS_ALARM is 1 when any X-ALARM text was collected, and 0 otherwise.
        if (alarm != null && alarm.toString().length() > 0) {
            values.put(CalendarContract.Events.HAS_ALARM, 1);
        } else {
            values.put(CalendarContract.Events.HAS_ALARM, 0);
        }
        // Account data is loaded lazily. The first reported calendar id becomes CALENDAR_ID, which
        // is left unset when the list is empty.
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
     * Callers here pass null for where and paramsValues, so the first query selects deleted = 0.
     * If it throws or returns null, the same columns and order are retried with VISIBLE = 1. Null
     * is returned if both fail.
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
                defaultParams = CalendarContract.Calendars.VISIBLE + "=?";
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
