package com.tencent.transfer.services.dataprovider.dao.calendar;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Calendars through {@link CalendarContract.Calendars} (Android 4.0 and above).
 */
public class ModernCalendarAccessor extends CalendarAccessor {

    public ModernCalendarAccessor(Context context) {
        super(context, CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL);
    }
}
