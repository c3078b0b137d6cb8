package com.tencent.qqpim.apps.birthdayremind.data;

/**
 * The texts of the birthday date wheels: the date type (position 0 solar, 1 lunar), the months
 * and the days of each calendar. Wheel position i stands for month or day i + 1.
 */
public final class BirthdayWheelData {

    public static final String[] DATE_TYPES = {"公历", "农历"};

    public static final String[] SOLAR_MONTHS = numbered(12, "月");

    public static final String[] SOLAR_DAYS_31 = numbered(31, "日");

    public static final String[] SOLAR_DAYS_30 = numbered(30, "日");

    /** February including the 29th, so a leap-day birthday can be entered. */
    public static final String[] SOLAR_DAYS_FEB = numbered(29, "日");

    public static final String[] LUNAR_MONTHS = {
            "正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"
    };

    /** 初一 to 三十; a lunar month has at most 30 days. */
    public static final String[] LUNAR_DAYS = {
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
    };

    private BirthdayWheelData() {
    }

    /** "1" + unit to count + unit, e.g. 1月..12月. */
    private static String[] numbered(int count, String unit) {
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = (i + 1) + unit;
        }
        return texts;
    }
}
