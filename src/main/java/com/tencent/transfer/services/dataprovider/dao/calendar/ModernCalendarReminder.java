package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Reminders through {@link CalendarContract.Reminders} (Android 4.0 and above).
 */
public class ModernCalendarReminder extends CalendarReminder {

    public ModernCalendarReminder(Context context) {
        super(context, CalendarContract.Reminders.CONTENT_URI);
    }
}
