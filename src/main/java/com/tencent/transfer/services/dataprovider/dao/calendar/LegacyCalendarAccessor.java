package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Calendars through the calendar provider of Android before 4.0, whose authority is "calendar"
 * below level 8 and whose access column is "access_level".
 */
public class LegacyCalendarAccessor extends CalendarAccessor {

    public LegacyCalendarAccessor(Context context) {
        super(context, Uri.parse((Build.VERSION.SDK_INT >= 8 ? "content://com.android.calendar"
                : "content://calendar") + "/calendars"), "access_level");
    }
}
