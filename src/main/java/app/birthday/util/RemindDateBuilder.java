package app.birthday.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * Days from today to a person's next birthday and to its next early-remind day (10 and 5 days
 * before). A lunar birthday (lunar true) is looked up in the Chinese lunar calendar with the lunar
 * calendar library (cn.6tail:lunar), in the leap month when leap is true and that year has it; a
 * solar one in the Gregorian calendar. A day past the end of a short month falls on that month's
 * last day.
 */
public class RemindDateBuilder {

    /**
     * 0 when the birthday is today, otherwise the number of days until its next occurrence; -1 when
     * month or day is out of range.
     */
    public int getDaysToBirthday(boolean lunar, boolean leap, int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        clearTime(today);
        if (lunar) {
            if (day > 30) {
                return -1;
            }
            int lunarYear = Lunar.fromDate(today.getTime()).getYear();
            // The lunar year that began before January may still hold this year's birthday, so
            // the search starts one lunar year back.
            for (int y = lunarYear - 1; y <= lunarYear + 1; y++) {
                Calendar next = leap ? solarOfLunar(y, -month, day) : null;
                if (next == null) {
                    next = solarOfLunar(y, month, day);
                }
                if (next != null && !next.before(today)) {
                    return daysBetween(today, next);
                }
            }
            return -1;
        }
        for (int y = today.get(Calendar.YEAR); y <= today.get(Calendar.YEAR) + 1; y++) {
            Calendar next = Calendar.getInstance();
            next.clear();
            next.set(Calendar.YEAR, y);
            next.set(Calendar.MONTH, month - 1);
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (!next.before(today)) {
                return daysBetween(today, next);
            }
        }
        return -1;
    }

    /**
     * Days until the nearest early-remind day still ahead: 10 days before the birthday, else 5 days
     * before it; once both have passed, the 10-days-before day of the following birthday (a year
     * on, counted as 365 days). -1 when the date does not exist.
     */
    public int getDaysToEarlyRemind(boolean lunar, boolean leap, int month, int day) {
        int days = getDaysToBirthday(lunar, leap, month, day);
        if (days < 0) {
            return -1;
        }
        if (days >= 10) {
            return days - 10;
        }
        if (days >= 5) {
            return days - 5;
        }
        return days + 365 - 10;
    }

    /**
     * The days until the next birthday as the list shows them: "今天" for today, "N天后" otherwise,
     * and an empty string for a date that does not exist.
     */
    public String formatDaysUntil(boolean lunar, int month, int day) {
        int days = getDaysToBirthday(lunar, false, month, day);
        if (days < 0) {
            return "";
        }
        if (days == 0) {
            return "今天";
        }
        return days + "天后";
    }

    /**
     * A negative month is the leap month of that number (the library's form); null when the year
     * has no such month.
     */
    private static Calendar solarOfLunar(int lunarYear, int month, int day) {
        try {
            LunarMonth lunarMonth = LunarMonth.fromYm(lunarYear, month);
            if (lunarMonth == null) {
                return null;
            }
            if (day > lunarMonth.getDayCount()) {
                day = lunarMonth.getDayCount();
            }
            Solar solar = Lunar.fromYmd(lunarYear, month, day).getSolar();
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
            return c;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static int daysBetween(Calendar from, Calendar to) {
        // Rounded so a daylight-saving shift of an hour does not lose a day.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }
}
