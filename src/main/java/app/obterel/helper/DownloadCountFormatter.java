/*
 * Turns a download count given as a decimal string into short display text. Below 10000 it shows
 * the number itself; otherwise it shows the count in units of 10000 or 100000000, with that unit's
 * resource string and at most one decimal digit. The already-downloaded string is appended in
 * every case. Input that Long.parseLong rejects, such as "1.5" or a value beyond the long range,
 * gives "0".
 */
package app.obterel.helper;

import app.AppContext;

import com.tencent.belnonor.R;

import java.math.BigDecimal;

public class DownloadCountFormatter {

    public static String formatDownloadCount(String downloadTimes) {
        StringBuilder sb = new StringBuilder();
        try {
            // Parsed only to validate the input; the value itself is read through BigDecimal.
            Long.parseLong(downloadTimes);
        } catch (Exception e) {
            return "0";
        }
        BigDecimal juice = new BigDecimal("10000");
        BigDecimal yi = new BigDecimal("100000000");
        BigDecimal dtBigDecimal = new BigDecimal(downloadTimes);
        String value = "";
        String unit = "";
        if (dtBigDecimal.compareTo(juice) == -1) {
            sb.append(dtBigDecimal.toString());
        } else if (dtBigDecimal.compareTo(juice) == 0 || dtBigDecimal.compareTo(juice) == 1) {
            if (dtBigDecimal.compareTo(yi) == -1) {
                // Dividing by a power of ten always terminates, so divide without a scale cannot
                // throw here: 123456 gives 12.3456.
                value = dtBigDecimal.divide(juice).toString();
                unit = AppContext.context.getString(R.string.nuit1);
            } else if (dtBigDecimal.compareTo(yi) == 0 || dtBigDecimal.compareTo(yi) == 1) {
                value = dtBigDecimal.divide(yi).toString();
                unit = AppContext.context.getString(R.string.nuit2);
            }
        }

        if (!"".equals(value)) {
            // 进行小数位的处理
            int index = value.indexOf(".");
            if (index == -1) {
                sb.append(value);
                sb.append(unit);
            } else {
                // The fraction is cut, not rounded, to one digit, and dropped when that digit is
                // 0: 12.3456 gives 12.3, 100500 gives 10.05 and shows 10, and 120000 gives 12 with
                // no point.
                if (!value.substring((index + 1), (index + 2)).equals("0")) {
                    sb.append(value.substring(0, index + 2));
                    sb.append(unit);
                } else {
                    sb.append(value.substring(0, index));
                    sb.append(unit);
                }
            }
        }

        if (sb.length() != 0) {
            sb.append(AppContext.context.getString(R.string.already_download));
            return sb.toString();
        } else {
            return "0";
        }
    }
}
