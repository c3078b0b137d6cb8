/*
 * Formats byte counts with binary units and converts dp to pixels. splitSize and formatSize find
 * the unit level by dividing by growing powers of 1024, then use formatRounded to truncate the
 * value. splitSize returns the number and unit separately, while formatSize joins them. format2
 * wraps formatSize for small values.
 */
package util.unit;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

final public class SizeFormatter {
    /**
     * Returns {number, unit}; a negative size puts a minus on the number, and anything under 1024
     * gives {"0", "M"}.
     */
    static public String[] splitSize(long size, boolean preferSmall) {
        boolean isNeg = false;
        if (size < 0) {
            size *= -1;
            isNeg = true;
        }
        int level = 0;
        long sizes = size;
        try {
            // For sizes of 2^60 and more, the divider wraps to zero and the next division throws
            // ArithmeticException. That exception is caught and logged, which leaves the level at
            // 6.
            for (long divider = 1024; sizes / divider > 0;) {
                level++;
                divider *= 1024;
            }
        } catch (Exception e) {
            Log.e("Unit", "" + e.getMessage());
        }
        String size2 = null;
        String order = null;
        switch(level) {
            case 0:
                size2 = "0";
                order = "M";
                break;
            case 1:
                // Integer division means K values carry no fraction: 1536 bytes gives 1K.
                size2 = formatRounded(sizes / 1024L, 1);
                order = "K";
                break;
            case 2:
                size2 = formatRounded(sizes * 1.0 / (1024 * 1024), 1);
                order = "M";
                break;
            case 3:
                size2 = formatRounded(sizes * 1.0 / (1024 * 1024 * 1024), 2);
                order = "G";
                break;
            case 4:
                size2 = formatRounded(sizes * 1.0 / (1024L * 1024 * 1024 * 1024), 2); //大于1G是保留两位小数
                order = "T";
                break;
        }
        if (isNeg) {
            return new String[] {"-" + size2, order};
        } else {
            return new String[] {size2, order};
        }
    }

    static public String formatSize(long size, boolean preferSmall) {
        boolean isNeg = false;
        if (size < 0) {
            size *= -1;
            isNeg = true;
        }
        int level = 0;

        for (long divider = 1024; size / divider > 0;) {
            level++;
            divider *= 1024;
            // The divider is a power of two, so the multiply wraps to exactly zero after 2^60;
            // sizes that large return null instead of dividing by zero.
            if (divider == 0) { //溢出
                return null;
            }
        }
        String size2 = null;
        switch(level) {
            case 0:
                // Under 1024 bytes prints 0M here, while format2 prints 0K.
                size2 = "0M";
                break;
            case 1:
                size2 = formatRounded(size / 1024L, 1) + "K";
                break;
            case 2:
                size2 = formatRounded(size * 1.0 / (1024 * 1024), 1) + "M";
                break;
            case 3:
                size2 = formatRounded(size * 1.0 / (1024 * 1024 * 1024), 2) + "G";
                break;
            case 4:
                size2 = formatRounded(size * 1.0 / (1024L * 1024 * 1024 * 1024), 2) + "T"; //大于1G是保留两位小数
                break;

        }
        if (isNeg) {
            return "-" + size2;
        } else {
            return size2;
        }
    }

    static public String format2(long size) {
        // Every negative size is below 1024, so negatives also print 0K.
        return (size < 1024 ? "0K" : formatSize(size, false));
    }

    /**
     * Same truncation rules as RubbishSizeFormatter.formatRounded, but it catches any exception
     * and is visible within the package.
     */
    static String formatRounded(double number, int levelNum) {
        if (number >= 1000) {
            levelNum = 0;
        } else if (number >= 100) {
            levelNum = 1;
        }
        try {
            BigDecimal result = new BigDecimal(number);
            int v = 0;
            if (levelNum <= v)
                number = result.setScale(v, BigDecimal.ROUND_DOWN).floatValue();
            else
                number = result.setScale(levelNum, BigDecimal.ROUND_DOWN).floatValue();
        } catch (Exception e) {
            Log.w("Unit.getFloatValue", e.getMessage());
        }

        StringBuilder a = new StringBuilder();
        int v = 0;
        if (levelNum <= v) {
            a.append("#");
        } else {
            for (int i = 0; i < levelNum; i++) {
                a.append("#");
            }
        }
        final DecimalFormat df = new DecimalFormat("###." + a.toString());
        return df.format(number);
    }

    /**
     * 将dp转换成px
     */
    public static int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7dp at
        // density 1.5 gives 10.5 + 0.5 = 11.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
