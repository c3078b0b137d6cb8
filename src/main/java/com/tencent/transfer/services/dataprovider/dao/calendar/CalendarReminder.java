package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The events' reminders as the text of an X-ALARM property: the minutes before the start of each
 * reminder, each followed by ';' (e.g. "15;60;"), so that two X-ALARM values appended to one
 * another still read as one list.
 */
public class CalendarReminder {

    private static final String COL_EVENT_ID = "event_id";

    private static final String COL_MINUTES = "minutes";

    private static final String COL_METHOD = "method";

    /** Reminder method of an alert (the default one). */
    private static final int METHOD_ALERT = 1;

    private final ContentResolver mContentResolver;

    private final Uri mRemindersUri;

    private final Map<Integer, StringBuilder> mReminders = new HashMap<Integer, StringBuilder>();

    private boolean mLoaded = false;

    protected CalendarReminder(Context context, Uri remindersUri) {
        mContentResolver = context.getContentResolver();
        mRemindersUri = remindersUri;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Reads every reminder once, grouped by event. A provider that is missing or fails leaves no
     * reminders.
     */
    public void load() {
        mReminders.clear();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(mRemindersUri, new String[] { COL_EVENT_ID, COL_MINUTES },
                    null, null, COL_EVENT_ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int eventId = cursor.getInt(0);
                    StringBuilder text = mReminders.get(eventId);
                    if (text == null) {
                        text = new StringBuilder();
                        mReminders.put(eventId, text);
                    }
                    text.append(cursor.getInt(1)).append(';');
                }
            }
        } catch (Exception e) {
            mReminders.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mLoaded = true;
    }

    /**
     * The loaded reminders of the event, or "" when it has none.
     */
    public String getReminders(int eventId) {
        StringBuilder text = mReminders.get(eventId);
        return text == null ? "" : text.toString();
    }

    /**
     * Adds one alert reminder to the event for each entry of the text; entries that are not
     * numbers are skipped.
     */
    public void addReminders(long eventId, String reminders) {
        if (TextUtils.isEmpty(reminders)) {
            return;
        }
        for (String minutes : reminders.split(";")) {
            try {
                ContentValues values = new ContentValues();
                values.put(COL_EVENT_ID, eventId);
                values.put(COL_MINUTES, Integer.parseInt(minutes.trim()));
                values.put(COL_METHOD, METHOD_ALERT);
                mContentResolver.insert(mRemindersUri, values);
            } catch (Exception e) {
                // the entry is skipped
            }
        }
    }
}
