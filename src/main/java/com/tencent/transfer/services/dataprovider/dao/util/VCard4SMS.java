/*
 * Converts an SMS item to a VMESSAGE block in UTF-8 and parses such a block into an SmsData.
 * compose writes the INFORMATION body through encodeBase64 and can omit the sender name. parse
 * checks the begin line and lets parseProperties read the rest. handleProperty holds a
 * FOLDER:MYFOLDERS property in folderProperty and, when a PDU property follows, adds a FOLDER
 * property of SENT or INBOX to the message. compose and parse share the inherited buffer, and
 * folderProperty carries over between calls, so one instance must handle one message at a time.
 */
package com.tencent.transfer.services.dataprovider.dao.util;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;
import com.tencent.transfer.services.dataprovider.object.SmsData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class VCard4SMS extends VCardBase {
    /**
     * matches() ignores case but needs the whole first line to be this text.
     */
    private static final Pattern beginPattern = Pattern.compile("BEGIN:VMESSAGE",
            Pattern.CASE_INSENSITIVE);

    /**
     * A FOLDER:MYFOLDERS property held back until the PDU type of the message is read.
     */
    private CalendarProperty folderProperty;

    /**
     * Returns false for every property.
     */
    @Override
    final boolean appendField(CalendarProperty calendarProperty, StringBuilder buffer) {
        return false;
    }

    /**
     * A null item clears the buffer and returns null. Any other property becomes part 0, ":" and
     * part 2, with part 1 not written.
     */
    @Override
    final byte[] compose(CalendarComponent eventData, boolean hideName) {
        byte[] value = null;
        if (eventData == null) {
            this.buffer.delete(0, this.buffer.length());
        } else {
            if (eventData.getType() == CalendarComponent.ComponentType.SMS) {
                this.buffer.delete(0, this.buffer.length());
                this.buffer.append("BEGIN:VMESSAGE\r\nVERSION:1.0\r\n");
                eventData.moveToFirst();
                while (!eventData.isAfterLast()) {
                    CalendarProperty cp = eventData.getCurrentProperty();
                    if (cp != null) {
                        String fieldName = cp.getValue(0);
                        // The message body goes through encodeBase64 under a BASE64 header with no
                        // CHARSET parameter, and an empty line follows it.
                        if (fieldName.equals("INFORMATION")) {
                            this.buffer.append(fieldName)
                                    .append(";ENCODING=BASE64:")
                                    .append(encodeBase64(cp.getValue(2)))
                                    .append("\r\n")
                                    .append("\r\n");
                        } else if (fieldName.equals("SENDNAME")) {
                            // With hideName true, only the SENDNAME line is skipped; the other
                            // fields are still written.
                            if (!hideName) {
                                this.buffer.append(fieldName)
                                        .append(":")
                                        .append(cp.getValue(2))
                                        .append("\r\n");
                            }
                        } else {
                            this.buffer.append(fieldName)
                                    .append(":")
                                    .append(cp.getValue(2))
                                    .append("\r\n");
                        }
                        eventData.moveToNext();
                    }
                }
                this.buffer.append("END:VMESSAGE\r\n");
            }
            // Runs for every non-null item, so a non-SMS item returns the bytes already in the
            // buffer.
            try {
                value = this.buffer.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new StringBuilder("composeBasicVcard():").append(e.toString());
            }
        }
        return value;
    }

    /**
     * Does nothing and returns false unless the item is an SmsData. The property name must be
     * exactly "FOLDER" or "PDU", while MYFOLDERS is matched in any case.
     */
    @Override
    final boolean handleProperty(CalendarComponent smsData,
            CalendarProperty property) {
        if (smsData instanceof SmsData) {
            // A MYFOLDERS folder is held back until the PDU type tells which folder it is
            if (property.getValue(0).equals("FOLDER") &&
                    property.getValue(2).equalsIgnoreCase("MYFOLDERS")) {
                // This is the only path that returns true. The property stays held until a PDU
                // property arrives, even across parse calls, since parse does not clear it.
                this.folderProperty = property;
                return true;
            }
            // A PDU with nothing held is ignored. Otherwise, a new FOLDER property keeps part 1 of
            // the held one, and the hold is cleared.
            if (property.getValue(0).equals("PDU") && this.folderProperty != null) {
                CalendarProperty folder = new CalendarProperty();
                folder.setValue(0, "FOLDER");
                folder.setValue(1, this.folderProperty.getValue(1));
                this.folderProperty = null;
                String pduType = property.getValue(2);
                // Only "2" maps to SENT; "0", "1" or any other PDU value gives INBOX. For example,
                // PDU "2" after FOLDER:MYFOLDERS adds FOLDER:SENT.
                if (pduType.equals("2")) {
                    folder.setValue(2, "SENT");
                } else {
                    pduType.equals("0");
                    folder.setValue(2, "INBOX");
                }
                smsData.addProperty(folder);
            }
        }
        // Every path except the held MYFOLDERS case ends here with false.
        return false;
    }

    @Override
    final CalendarComponent parse(String value) throws IOException {
        // The size is at least 1, since BufferedReader rejects a size of 0; an empty string reads
        // null and yields null.
        BufferedReader reader = new BufferedReader(new StringReader(value), Math.max(value.length(), 1));
        SmsData calData = null;
        String oneLine = reader.readLine();
        if (oneLine != null && oneLine.length() != 0 && beginPattern.matcher(oneLine).matches()) {
            calData = new SmsData();
            this.buffer.delete(0, this.buffer.length());
            parseProperties(reader, calData);
            reader.close();
        }
        return calData;
    }
}
