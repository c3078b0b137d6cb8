package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Reminders through the calendar provider of Android before 4.0 (authority "calendar" below
 * level 8); its reminder columns have the same names as the later ones.
 */
public class LegacyCalendarReminder extends CalendarReminder {

    public LegacyCalendarReminder(Context context) {
        super(context, Uri.parse((Build.VERSION.SDK_INT >= 8 ? "content://com.android.calendar"
                : "content://calendar") + "/reminders"));
    }
}
