/*
 * Turns two counts into string pairs, one pair per scale from the largest down. Each pair is the
 * scaled total followed by the scaled available value with a unit suffix. Multiplying by 10 before
 * the shift and dividing by 10.0f after it keeps one decimal place.
 */
package app.util3;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts size to string
 */
public class SizeFormatter {

    /**
     * Converts the given sizes to human readable format
     */
    public static final List<String> formatSizes(long availableBytes, long totalBytes) {
        List<String> result = new ArrayList<String>(2);

        // A scale is skipped when the available value shifted by that amount is 0; the final raw
        // pair is always added. For example, available 3145728 and total 10485760 give "10.0",
        // "3.0GB", "10240.0", "3072.0MB", "10485760", "3145728KB".
        if (Math.round(availableBytes >> 20) > 0) {
            result.add(String.valueOf(Math.round((totalBytes * 10) >> 20) / 10.0f));
            result.add(String.valueOf(Math.round((availableBytes * 10) >> 20) / 10.0f) + "GB");
        }

        if (Math.round(availableBytes >> 10) > 0) {
            result.add(String.valueOf(Math.round((totalBytes * 10) >> 10) / 10.0f));
            result.add(String.valueOf(Math.round((availableBytes * 10) >> 10) / 10.0f) + "MB");
        }

        result.add(String.valueOf(totalBytes));
        result.add(String.valueOf(availableBytes) + "KB");

        return result;
    }

}
