/*
 * Pairs a timestamp with a count and converts the pair to and from a single space-separated
 * string.
 */
package timecount;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

public class TimestampCount {
    public long timestamp;
    public int count;

    public TimestampCount(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }

    /**
     * Returns null for null or empty input, and also when either token fails to parse.
     */
    public static TimestampCount parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            // For example, "1500 3" gives timestamp 1500 and count 3. Input "1500" alone throws an
            // index error, which is caught, logged and turned into null.
            String[] array = str.split(" ");
            return new TimestampCount(Long.valueOf(array[0]), Integer.valueOf(array[1]));

        } catch (Exception e){
            FileLog.logErrorByObject(TimestampCount.class, e.toString());
        }
        return null;
    }

    @Override
    public String toString() {
        // Produces the exact format that parse expects, so a value written with toString reads
        // back equal.
        return timestamp + " " + count;
    }
}
