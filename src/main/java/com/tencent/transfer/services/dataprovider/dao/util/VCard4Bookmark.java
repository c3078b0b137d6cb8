/*
 * Turns a bookmark item into a VBOOKMARK text block encoded as UTF-8 bytes, and turns such a block
 * back into a BookmarkData. composeBasicVcard clears the shared mStrVcard buffer, writes the
 * header and version, appends one line per item line and then the END line. parseVcard2Entity
 * checks the first line and passes the reader to the inherited parse. Both methods reuse
 * mStrVcard, so one instance must not run them at the same time.
 */
package com.tencent.transfer.services.dataprovider.dao.util;

import app.transfer.BackupItem;
import app.util.CodecUtils;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.transfer.services.dataprovider.object.BookmarkData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Reads and writes one bookmark as a VBOOKMARK block. The text is built in the buffer inherited
 * from VCardCodec, so compose and parse on one instance must not overlap.
 */
public class VCard4Bookmark extends VCardCodec {
    /**
     * Used with matches(), so the whole first line must be this text in any letter case; a
     * trailing space or a leading blank makes parsing return null.
     */
    private static final Pattern beginPattern = Pattern.compile("BEGIN:VBOOKMARK",
            Pattern.CASE_INSENSITIVE);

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
     * A null item only clears the buffer and returns null. For a VBOOKMARK item, each line is
     * written as part 0, a colon and part 2, so parts {"X", p, "abc"} give "X:abc\r\n"; part 1 is
     * never written.
     */
    @Override
    protected final byte[] composeBasicVcard(BackupItem eventData, boolean hideName) {
        byte[] value = null;
        if (eventData == null) {
            mStrVcard.delete(0, mStrVcard.length());
        } else {
            if (eventData.getType() == BackupItem.ItemType.VBOOKMARK) {
                mStrVcard.delete(0, mStrVcard.length());
                mStrVcard.append("BEGIN:VBOOKMARK\r\nVERSION:1.0\r\n");
                eventData.isChanged();
                // The loop ends only when isDeleted() reports true; isEmpty() is called after each
                // non-null line, and its result is ignored.
                while (!eventData.isDeleted()) {
                    VCardLine cp = eventData.getContact();
                    if (cp != null) {
                        String fieldName = cp.getPart(0);
                        // The N line carries the value from decryptString under a CHARSET and
                        // BASE64 header and is followed by an empty line; it is dropped entirely
                        // when hideName is true.
                        if (fieldName.equals("N")) {
                            if (!hideName) {
                                mStrVcard.append(fieldName)
                                        .append(";CHARSET=UTF-8;ENCODING=BASE64:")
                                        .append(CodecUtils.decryptString(cp.getPart(2)))
                                        .append("\r\n").append("\r\n");
                            }
                        } else {
                            mStrVcard.append(fieldName)
                                    .append(":")
                                    .append(cp.getPart(2))
                                    .append("\r\n");
                        }
                        eventData.isEmpty();
                    }
                }
                mStrVcard.append("END:VBOOKMARK\r\n");
            }
            // Encoding runs for any non-null item, so an item of another type returns the buffer's
            // current text without clearing it.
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
        // BufferedReader rejects a size below 1, so an empty string still gets size 1, reads null
        // and yields null; a null value throws NullPointerException here.
        BufferedReader reader = new BufferedReader(new StringReader(value), Math.max(value.length(), 1));
        BackupItem calData = null;
        String oneLine = reader.readLine();
        if (oneLine != null && oneLine.length() != 0 && beginPattern.matcher(oneLine).matches()) {
            calData = new BookmarkData();
            mStrVcard.delete(0, mStrVcard.length());
            // The begin line is passed along with the reader, and the buffer is emptied before
            // parse runs.
            parse(oneLine, reader, calData);
            reader.close();
        }
        return calData;
    }
}
