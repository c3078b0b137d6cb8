package app.birthday.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Birthday dates in text and as this year's solar month*100+day. calendarType 1 is the Chinese
 * lunar calendar, any other value the solar (Gregorian) calendar. Lunar dates are converted with
 * the lunar calendar library (cn.6tail:lunar).
 */
public final class BirthdayDateFormatter {

    private static final String[] LUNAR_MONTHS = {
            "正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"
    };

    private static final String[] LUNAR_DAY_UNITS = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };

    private BirthdayDateFormatter() {
    }

    /**
     * Solar dates as "3月7日", lunar dates by their lunar names, e.g. "正月初一", "腊月廿三".
     */
    public static String formatDate(int calendarType, int month, int day) {
        if (calendarType != 1) {
            return month + "月" + day + "日";
        }
        if (month < 1 || month > 12 || day < 1 || day > 30) {
            return "";
        }
        return LUNAR_MONTHS[month - 1] + lunarDayName(day);
    }

    /**
     * The date as the sync body carries it, "yyyy-MM-dd" (e.g. "1990-03-07"); a year of 0 (not
     * known) gives "0000-03-07".
     */
    public static String toDateString(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Reads a "yyyy-MM-dd" string made by toDateString into year, month and day. Returns true only
     * when all three parts are present and numeric; otherwise false, and the holders may be partly
     * set.
     */
    public static boolean parseDateParts(String dateString, AtomicInteger year, AtomicInteger month,
            AtomicInteger day) {
        if (dateString == null) {
            return false;
        }
        String[] parts = dateString.trim().split("-");
        if (parts.length != 3) {
            return false;
        }
        try {
            year.set(Integer.parseInt(parts[0]));
            month.set(Integer.parseInt(parts[1]));
            day.set(Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * The date this year's birthday falls on, as solar month*100+day (March 7 gives 307). A lunar
     * birthday is converted in the current lunar year.
     */
    public static int primaryMonthDay(int calendarType, int month, int day) {
        if (calendarType == 1) {
            return lunarToSolarMonthDay(month, day);
        }
        return month * 100 + day;
    }

    /**
     * The same month and day read in the other calendar, as solar month*100+day: for a lunar
     * birthday the solar date with that month and day, for a solar birthday the solar date of the
     * lunar date with that month and day.
     */
    public static int secondaryMonthDay(int calendarType, int month, int day) {
        if (calendarType == 1) {
            return month * 100 + day;
        }
        return lunarToSolarMonthDay(month, day);
    }

    /**
     * Lunar month/day of the current lunar year to solar month*100+day; 0 when the date does not
     * exist. A day past the end of a short month falls on the month's last day.
     */
    private static int lunarToSolarMonthDay(int month, int day) {
        if (month < 1 || month > 12 || day < 1 || day > 30) {
            return 0;
        }
        try {
            int lunarYear = Lunar.fromDate(new Date()).getYear();
            LunarMonth lunarMonth = LunarMonth.fromYm(lunarYear, month);
            if (lunarMonth != null && day > lunarMonth.getDayCount()) {
                day = lunarMonth.getDayCount();
            }
            Lunar lunar = Lunar.fromYmd(lunarYear, month, day);
            return lunar.getSolar().getMonth() * 100 + lunar.getSolar().getDay();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 1 to 10 as 初一..初十, 11 to 19 as 十一..十九, 20 as 二十, 21 to 29 as 廿一..廿九, 30 as 三十.
     */
    private static String lunarDayName(int day) {
        if (day <= 10) {
            return "初" + LUNAR_DAY_UNITS[day - 1];
        }
        if (day < 20) {
            return "十" + LUNAR_DAY_UNITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + LUNAR_DAY_UNITS[day - 21];
        }
        return "三十";
    }
}
