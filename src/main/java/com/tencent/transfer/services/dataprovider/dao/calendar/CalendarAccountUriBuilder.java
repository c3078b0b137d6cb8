package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * Narrows the events URI to the account of the first writable calendar (the one new events go
 * into), so that the DAO's reads, counts and deletes concern the events of that account.
 */
public class CalendarAccountUriBuilder {

    /** Lowest access level that may add events (contributor). */
    private static final int ACCESS_CONTRIBUTOR = 500;

    private final ContentResolver mContentResolver;

    public CalendarAccountUriBuilder(Context context, ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * The events URI with the account's name and type as query parameters; unchanged when the
     * provider has no writable calendar with an account or cannot be read.
     */
    public Uri build(Uri eventsUri) {
        if (eventsUri == null) {
            return null;
        }
        Uri calendarsUri = eventsUri.buildUpon().path("calendars").build();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(calendarsUri,
                    new String[] { CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE },
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                    new String[] { String.valueOf(ACCESS_CONTRIBUTOR) }, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String type = cursor.getString(1);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                    return eventsUri.buildUpon()
                            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, name)
                            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type).build();
                }
            }
        } catch (Exception e) {
            // the URI stays as it is
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventsUri;
    }
}
