package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's calendars that events can be written to (access level contributor or above), read
 * once from the calendar provider; the DAO puts new events into the first of them.
 */
public class CalendarAccessor {

    /** Lowest access level that may add events (contributor). */
    private static final int ACCESS_CONTRIBUTOR = 500;

    private final ContentResolver mContentResolver;

    private final Uri mCalendarsUri;

    private final String mAccessLevelColumn;

    private final List<Integer> mCalendarIds = new ArrayList<Integer>();

    private boolean mLoaded = false;

    protected CalendarAccessor(Context context, Uri calendarsUri, String accessLevelColumn) {
        mContentResolver = context.getContentResolver();
        mCalendarsUri = calendarsUri;
        mAccessLevelColumn = accessLevelColumn;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Reads the writable calendars' ids in id order. A provider that is missing or fails leaves the
     * list empty; either way the accessor counts as loaded.
     */
    public void load() {
        mCalendarIds.clear();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(mCalendarsUri, new String[] { "_id" },
                    mAccessLevelColumn + ">=?", new String[] { String.valueOf(ACCESS_CONTRIBUTOR) }, "_id");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mCalendarIds.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            mCalendarIds.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mLoaded = true;
    }

    public List<Integer> getCalendarIds() {
        return mCalendarIds;
    }
}
