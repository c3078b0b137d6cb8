/*
 * Turns a calendar item into a VCALENDAR block of UTF-8 bytes and reads such a block back into an
 * SYSCalendar. composeBasicVcard resets the inherited mStrVcard buffer, writes the header and
 * version, appends one line per item line and ends with the END line. parseVcard2Entity accepts
 * the text only when its first line is the begin marker and leaves the remaining lines to the
 * inherited parse. Both methods use the same buffer, so calls on one instance must not overlap.
 */
package com.tencent.transfer.services.dataprovider.dao.util;

import app.transfer.BackupItem;
import app.util.CodecUtils;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.transfer.services.dataprovider.dao.object.SYSCalendar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Reads and writes one calendar entry as a VCALENDAR block. The text is built in the buffer
 * inherited from VCardCodec, so compose and parse on one instance must not overlap.
 */
public class VCard4Calendar extends VCardCodec {
    /**
     * Compared with matches() ignoring case, so "begin:vcalendar" passes, but any extra character
     * on that line makes the result null.
     */
    private static final Pattern beginPattern = Pattern.compile("BEGIN:VCALENDAR",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns false for every input, as check4contact below does.
     */
    @Override
    protected final boolean check4sms(BackupItem calendarComponent,
            VCardLine calendarProperty) {
        return false;
    }

    @Override
    protected final boolean check4contact(VCardLine calendarProperty, StringBuilder buffer) {
        return false;
    }

    /**
     * A null item clears the buffer and returns null. Lines of a VCALENDAR item come out as part
     * 0, ":" and part 2; part 1 is not written, and hideName has no effect here.
     */
    @Override
    protected final byte[] composeBasicVcard(BackupItem eventData, boolean hideName) {
        byte[] value = null;
        if (eventData == null) {
            mStrVcard.delete(0, mStrVcard.length());
        } else {
            if (eventData.getType() == BackupItem.ItemType.VCALENDAR) {
                mStrVcard.delete(0, mStrVcard.length());
                mStrVcard.append("BEGIN:VCALENDAR\r\nVERSION:1.0\r\n");
                eventData.isChanged();
                // Runs until isDeleted() returns true; isEmpty() is called once per non-null line,
                // and its result is unused.
                while (!eventData.isDeleted()) {
                    VCardLine cp = eventData.getContact();
                    if (cp != null) {
                        String fieldName = cp.getPart(0);
                        // These three text fields get the value from decryptString under a BASE64
                        // header, followed by an empty line. For example, SUMMARY becomes
                        // "SUMMARY;ENCODING=BASE64:" plus that value, then two CRLF pairs.
                        if (fieldName.equals("SUMMARY")
                                || fieldName.equals("LOCATION")
                                || fieldName.equals("DESCRIPTION")) {
                            mStrVcard.append(fieldName)
                                    .append(";ENCODING=BASE64:")
                                    .append(CodecUtils.decryptString(cp.getPart(2)))
                                    .append("\r\n")
                                    .append("\r\n");
                        } else {
                            mStrVcard.append(fieldName)
                                    .append(":")
                                    .append(cp.getPart(2))
                                    .append("\r\n");
                        }
                        eventData.isEmpty();
                    }
                }
                mStrVcard.append("END:VCALENDAR\r\n");
            }
            // Runs for any non-null item, so an item of another type gets the bytes of whatever
            // the buffer already holds.
            try {
                value = mStrVcard.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new StringBuilder("composeBasicVcard():").append(e.toString());
            }
        }
        return value;
    }

    @Override
    protected final BackupItem parseVcard2Entity(String value) throws IOException {
        // The buffer size is at least 1, since BufferedReader throws for a size of 0; an empty
        // string reads null and returns null.
        BufferedReader reader = new BufferedReader(new StringReader(value), Math.max(value.length(), 1));
        SYSCalendar calData = null;
        String oneLine = reader.readLine();
        if (oneLine != null && oneLine.length() != 0 && beginPattern.matcher(oneLine).matches()) {
            calData = new SYSCalendar();
            mStrVcard.delete(0, mStrVcard.length());
            parse(oneLine, reader, calData);
            reader.close();
        }
        return calData;
    }
}
