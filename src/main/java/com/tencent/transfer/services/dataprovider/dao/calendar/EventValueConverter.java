package com.tencent.transfer.services.dataprovider.dao.calendar;

/**
 * Turns the text of an event's STATUS and X-TIMEZONE properties, as SYSCalendarNewDao writes them,
 * back into the values of the events table.
 */
public final class EventValueConverter {

    private static final String TZID_PREFIX = "TZID=";

    private EventValueConverter() {
    }

    /**
     * Event status: TENTATIVE 0, CONCELLED (the reader's spelling of cancelled) 2, anything else
     * CONFIRMED 1, as the reader falls back to CONFIRMED.
     */
    public static int toStatus(String value) {
        if ("TENTATIVE".equals(value)) {
            return 0;
        } else if ("CONCELLED".equals(value)) {
            return 2;
        }
        return 1;
    }

    /**
     * Time zone id from "TZID=&lt;id&gt;"; a value without the prefix is taken as the id itself.
     */
    public static String toTimezone(String value) {
        if (value != null && value.startsWith(TZID_PREFIX)) {
            return value.substring(TZID_PREFIX.length());
        }
        return value;
    }
}
