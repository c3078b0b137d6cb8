package app.store;

import app.birthday.model.BirthdayData;
import app.util.Md5Utils;

/**
 * Digest of a birthday record, stored in its md5 column so a changed record can be told from an
 * unchanged one.
 */
public final class BirthdayKeyBuilder {

    private BirthdayKeyBuilder() {
    }

    /**
     * MD5 (hex) over the fields that describe the person, the date and the reminder: content,
     * phones, qq, calendar, year, month, day, leap month, memory type, remind scheme, intimacy,
     * myself and source. Sync state (ids, version, operation) is left out.
     */
    public static String computeMd5(BirthdayData data) {
        StringBuilder sb = new StringBuilder();
        sb.append(data.content == null ? "" : data.content).append('|');
        if (data.phones != null) {
            for (String phone : data.phones) {
                sb.append(phone == null ? "" : phone).append(',');
            }
        }
        sb.append('|');
        sb.append(data.qq == null ? "" : data.qq).append('|');
        sb.append(data.calendar).append('|');
        sb.append(data.year).append('|');
        sb.append(data.month).append('|');
        sb.append(data.day).append('|');
        sb.append(data.isLeapMonth).append('|');
        sb.append(data.memoryType).append('|');
        sb.append(data.remindScheme).append('|');
        sb.append(data.intimacy).append('|');
        sb.append(data.myself).append('|');
        sb.append(data.source);
        return Md5Utils.md5Hex(sb.toString());
    }
}
