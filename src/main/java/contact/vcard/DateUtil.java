/*
 * Converts between epoch milliseconds and a 16-character UTC form with 'T' between the date and
 * time digits and a trailing 'Z', and maps small status ints to TccErrorCode ints. formatTimestamp
 * writes that form and parseTimestamp reads it back. Both use the GMT-0 zone, so no local offset
 * enters.
 */
package contact.vcard;

import android.text.TextUtils;

import app.sdk.syncengine.TccErrorCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateUtil {
    /**
     * Maps 0 to DATA_NOT_FOUND, 2 to DATA_COMMAND_FAILED, and 1 or any unlisted value to NONE,
     * then returns the enum's toInt().
     */
    public static int toErrorCode(int i) {
        TccErrorCode tErrorCode = TccErrorCode.TCC_ERR_NONE;
        switch (i) {
            case 0:
                tErrorCode = TccErrorCode.TCC_ERR_DATA_NOT_FOUND;
                break;
            case 1:
                tErrorCode = TccErrorCode.TCC_ERR_NONE;
                break;
            case 2:
                tErrorCode = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED;
                break;
        }
        return tErrorCode.toInt();
    }

    /**
     * Returns 0 unless the text is exactly 16 characters and, after each ASCII letter (and '|',
     * which the character class also lists) becomes '#', reads as eight digits, '#', six digits,
     * '#'. A parse failure also returns 0. The letter positions are not checked, so any letters
     * may stand where 'T' and 'Z' go.
     */
    public static long parseTimestamp(String gmtTime) {
        long timestamp = 0;
        if (!TextUtils.isEmpty(gmtTime) && gmtTime.length() == "yyyyMMdd#HHmmss#".length()) {
            // letters such as 'T' and 'Z' are replaced by '#' before parsing
            String masked = gmtTime.replaceAll("[A-Z|a-z]", "#");
            if (Pattern.compile("\\d{8}#\\d{6}#").matcher(masked).find()) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd#HHmmss#", Locale.getDefault());
                df.setTimeZone(TimeZone.getTimeZone("GMT-0"));
                try {
                    timestamp = df.parse(masked).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return timestamp;
    }

    public static String formatTimestamp(long milliseconds) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("GMT-0"));
            String time = df.format(new Date(milliseconds));
            // Keeps digits, turns the single space into 'T' and drops '-' and ':', so the 19
            // formatted characters become 15 and 'Z' fills index 15. Any exception, such as a
            // longer year overrunning the 16-slot array, yields null.
            int pos_sp = 0;
            char[] gmtTime = new char[16];
            for (int i = 0; i < time.length(); i++) {
                char c = time.charAt(i);
                if (c == ' ') {
                    gmtTime[pos_sp] = 'T';
                    pos_sp++;
                } else if (!(c == '-' || c == ':')) {
                    gmtTime[pos_sp] = c;
                    pos_sp++;
                }
            }
            gmtTime[pos_sp] = 'Z';
            return String.valueOf(gmtTime);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
