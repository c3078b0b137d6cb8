/*
 * Represents one calendar event as a list of vCard-style lines and gives it a CRC32 checksum over
 * the value part of those lines. The TAG_* constants name the event fields, the type is reported
 * as VCALENDAR, and bindContact always refuses a line.
 */
package com.tencent.transfer.services.dataprovider.dao.object;

import app.transfer.BackupItem.ItemType;
import app.transfer.BackupItem.FilterType;
import com.tencent.belnonor.dao.object.VCardEntity;
import com.tencent.belnonor.dao.object.VCardLine;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class SYSCalendar extends VCardEntity {
    public static final String TAG_ALLDAY = "X-ALLDAYEVENT";

    public static final String TAG_ATTENDEE = "ATTENDEE";

    public static final String TAG_DESC = "DESCRIPTION";

    public static final String TAG_DTEND = "DTEND";

    public static final String TAG_DTSTART = "DTSTART";

    public static final String TAG_DURATION = "DURATION";

    public static final String TAG_EVENTTIMEZONE = "X-TIMEZONE";

    public static final String TAG_HASALARM = "HASALARM";

    public static final String TAG_LOCATION = "LOCATION";

    public static final String TAG_REMIDERS = "X-ALARM";

    public static final String TAG_RRULE = "RRULE";

    public static final String TAG_STATUS = "STATUS";

    public static final String TAG_SUMMARY = "SUMMARY";

    @Override
    public boolean bindContact(VCardLine paramCallLogEntry) {
        return false;
    }

    @Override
    public ItemType getType() {
        return ItemType.VCALENDAR;
    }

    @Override
    public long checksum(FilterType paramFilterType) {
        CRC32 localCRC32 = new CRC32();
        StringBuilder localStringBuilder = new StringBuilder();
        int i = 0;
        while (i < this.records.size()) {
            VCardLine localCallLogEntry = (VCardLine) this.records.get(i);
            if (localCallLogEntry != null) {
                localStringBuilder.append(localCallLogEntry.getPart(2));
            }
            i++;
        }
        try {
            byte[] arrayOfByte = localStringBuilder.toString().getBytes("UTF-8");
            localCRC32.update(arrayOfByte);
            return localCRC32.getValue();
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            return 0L;
        }
    }

    /**
     * The cast keeps the low 32 bits of the unsigned CRC32 value, so checksums of 2^31 and above
     * come out negative; for example, 0xFFFFFFFF becomes -1.
     */
    public int getCheckSum() {
        return (int) checksum(FilterType.FILTER_ALL);
    }
}
