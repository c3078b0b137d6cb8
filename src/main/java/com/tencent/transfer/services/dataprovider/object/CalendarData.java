package com.tencent.transfer.services.dataprovider.object;

/**
 * A calendar event (VCALENDAR) with its properties.
 */
public class CalendarData extends CalendarComponent {

    @Override
    public ComponentType getType() {
        return ComponentType.CALENDAR;
    }
}
