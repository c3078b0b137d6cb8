package com.tencent.transfer.services.dataprovider.dao.util;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarData;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Reads and writes one calendar entry as a VCALENDAR block. The text is built in the buffer
 * inherited from VCardBase, so compose and parse on one instance must not overlap.
 */
public class VCard4Calendar extends VCardBase {
    private static final Pattern beginPattern = Pattern.compile("BEGIN:VCALENDAR",
            Pattern.CASE_INSENSITIVE);

    /**
     * No calendar property is taken over here.
     */
    @Override
    final boolean handleProperty(CalendarComponent calendarComponent,
            CalendarProperty calendarProperty) {
        return false;
    }

    @Override
    final boolean appendField(CalendarProperty calendarProperty, StringBuilder buffer) {
        return false;
    }

    @Override
    final byte[] compose(CalendarComponent eventData, boolean hideName) {
        byte[] value = null;
        if (eventData == null) {
            // A null component clears the buffer and returns null.
            this.buffer.delete(0, this.buffer.length());
        } else {
            if (eventData.getType() == CalendarComponent.ComponentType.CALENDAR) {
                this.buffer.delete(0, this.buffer.length());
                this.buffer.append("BEGIN:VCALENDAR\r\nVERSION:1.0\r\n");
                eventData.moveToFirst();
                while (!eventData.isAfterLast()) {
                    CalendarProperty cp = eventData.getCurrentProperty();
                    if (cp != null) {
                        String fieldName = cp.getValue(0);
                        // SUMMARY, LOCATION and DESCRIPTION can hold free text, so they are
                        // Base64-encoded and followed by an empty line that ends the Base64 value.
                        // Unlike the name in other types, they carry no CHARSET tag.
                        if (fieldName.equals("SUMMARY")
                                || fieldName.equals("LOCATION")
                                || fieldName.equals("DESCRIPTION")) {
                            this.buffer.append(fieldName)
                                    .append(";ENCODING=BASE64:")
                                    .append(encodeBase64(cp.getValue(2)))
                                    .append("\r\n")
                                    .append("\r\n");
                        } else {
                            // Other properties go out as name:value. DTSTART with value
                            // 20200101T090000 becomes DTSTART:20200101T090000.
                            this.buffer.append(fieldName)
                                    .append(":")
                                    .append(cp.getValue(2))
                                    .append("\r\n");
                        }
                        eventData.moveToNext();
                    }
                }
                this.buffer.append("END:VCALENDAR\r\n");
            }
            try {
                // UTF-8 is always supported by the Java platform, so this catch is not reached in
                // practice.
                value = this.buffer.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new StringBuilder("composeBasicVcard():").append(e.toString());
            }
        }
        return value;
    }

    @Override
    final CalendarComponent parse(String value) throws IOException {
        // BufferedReader rejects a size of zero, so an empty value still gets a size of 1. value
        // must not be null.
        BufferedReader reader = new BufferedReader(new StringReader(value), Math.max(value.length(), 1));
        CalendarData calData = null;
        String oneLine = reader.readLine();
        // Only a first line that is exactly BEGIN:VCALENDAR, ignoring case, starts parsing.
        // Otherwise null is returned.
        if (oneLine != null && oneLine.length() != 0 && beginPattern.matcher(oneLine).matches()) {
            calData = new CalendarData();
            // Drops text left in the shared buffer by an earlier call.
            this.buffer.delete(0, this.buffer.length());
            parseProperties(reader, calData);
            reader.close();
        }
        return calData;
    }
}
