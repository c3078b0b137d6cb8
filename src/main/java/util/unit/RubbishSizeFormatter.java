/*
 * Turns a list of rubbish entries into one readable size. formatRubbishTotal adds up each entry's
 * byte size and passes the total to formatBytes. formatBytes picks a unit from K to T by powers of
 * 1024 and lets formatRounded cut the number to a few decimals.
 */
package util.unit;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import tmsdkforclean.fg.module.cleanV2.RubbishEntity;

public class RubbishSizeFormatter {

    public static String formatRubbishTotal(List<RubbishEntity> dataList) {
        // A null list counts as zero bytes and prints as 0K.
        long rubbishTotal = 0;
        if (dataList != null) {
            for (RubbishEntity e : dataList) {
                e.getRubbishKey().size();
                rubbishTotal += e.getSize();
                if (e.isSuggest()) {
                    e.getRubbishKey().size();
                    e.getSize();
                }
            }
        }
        return formatBytes(rubbishTotal, true);
    }

    private static String formatBytes(long bytes, boolean small) {
        boolean isNegative = false;
        if (bytes < 0L) {
            bytes *= -1;
            isNegative = true;
        }
        int level = 0;
        // Counts how many powers of 1024 fit. For 5,000,000 bytes, the divisions by 1024 and
        // 1,048,576 are non-zero but the one by 1,073,741,824 is zero, so the level is 2. That
        // prints 4.768 cut to 4.7M.
        for (long divider = 1024L; bytes / divider > 0L;) {
            level++;
            divider *= 1024L;
        }
        String size = null;
        switch (level) {
            // Anything under 1024 bytes, including zero, shows as 0K.
            case 0:
                size = "0K";
                break;
            case 1:
                long k = bytes / 1024L;
                // From 1000K upward the next unit is used, so at most three integer digits appear.
                if (k < 1000) {
                    size = formatRounded(k * 1.0, 1) + "K";
                } else {
                    size = formatRounded(bytes * 1.0 / (1024 * 1024), 1) + "M";
                }
                break;
            case 2:
                long m = bytes / 1024L / 1024L;
                if (m < 1000) {
                    size = formatRounded(bytes * 1.0 / (1024 * 1024), 1) + "M";
                } else {
                    size = formatRounded(bytes * 1.0 / (1024 * 1024 * 1024), 1) + "G";
                }
                break;
            case 3:
                long g = bytes / 1024L / 1024L / 1024L;
                if (g < 1000) {
                    size = formatRounded(bytes * 1.0 / (1024 * 1024 * 1024), 2) + "G";
                } else {
                    size = formatRounded(bytes * 1.0 / (1024L * 1024 * 1024 * 1024), 1) + "T";
                }
                break;
            case 4:
                size = formatRounded(bytes * 1.0 / (1024L * 1024 * 1024 * 1024), 2) + "T"; //大于1G是保留两位小数
                break;

        }
        if (isNegative) {
            return "-" + size;
        } else {
            return size;
        }
    }


    private static String formatRounded(double number, int levelNum) {
        // Large values get fewer decimals: 1000 and up get none, and 100 and up get one, so
        // 123.456 asked with two becomes 123.4.
        if (number >= 1000) {
            levelNum = 0;
        } else if (number >= 100) {
            levelNum = 1;
        }
        BigDecimal result = new BigDecimal(number);
        // ROUND_DOWN truncates instead of rounding; if setScale throws, the exception is logged
        // and the untruncated number is formatted.
        try {
            int l = 0;
            if (levelNum <= l)
                number = result.setScale(l, BigDecimal.ROUND_DOWN).floatValue();
            else
                number = result.setScale(levelNum, BigDecimal.ROUND_DOWN).floatValue();
        } catch (ArithmeticException e) {
            Log.w("Unit.getFloatValue", e.getMessage());
        }
        String a = "";
        int l = 0;
        if (levelNum <= l) {
            a += "#";
        } else {
            for (int i = 0; i < levelNum; i++) {
                a += "#";
            }
        }
        // The pattern has levelNum optional decimal places, or one when levelNum is zero, so
        // trailing zeros are dropped; separators follow the default locale.
        final DecimalFormat df = new DecimalFormat("###." + a);
        return df.format(number);
    }
}
