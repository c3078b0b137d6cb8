/*
 * Turns an elapsed time in milliseconds into a coarse "ago" label from string resources. It picks
 * the largest matching bucket from a year down to a week, and otherwise shows a count of days.
 */
package app.alarm2;

import android.content.Context;

import com.tencent.belnonor.R;

/**
 * ago 格式化
 */

public class TimeAgoFormatter {

    /**
     * 格式化ago 文案
     * @param context 用于读取字符串资源
     * @param duration 时长，单位：毫秒
     * @return 对应的文案
     */
    public static String formatTimeAgo(Context context, long duration) {
        String strAgo;
        // Buckets are checked from the largest down, and a month counts as 30 days, so a year is
        // 360 days; for example, 40 days falls in the one-month bucket.
        if (duration - 12 * 30 * 24 * 60 * 60 * 1000L >= 0) {// 一年
            strAgo = context.getString(R.string.str_topbar_one_year);
        } else if (duration - 6 * 30 * 24 * 60 * 60 * 1000L >= 0) {// 半年
            strAgo = context.getString(R.string.str_topbar_half_year);
        } else if (duration - 3 * 30 * 24 * 60 * 60 * 1000L >= 0) {// 三个月
            strAgo = context.getString(R.string.str_topbar_three_month);
        } else if (duration - 2 * 30 * 24 * 60 * 60 * 1000L >= 0) {// 两个月
            strAgo = context.getString(R.string.str_topbar_two_month);
        } else if (duration - 1 * 30 * 24 * 60 * 60 * 1000L >= 0) {// 一个月
            strAgo = context.getString(R.string.str_topbar_one_month);
        } else if (duration - 21 * 24 * 60 * 60 * 1000L >= 0) {// 三周
            strAgo = context.getString(R.string.str_topbar_three_week);
        } else if (duration - 14 * 24 * 60 * 60 * 1000L >= 0) {// 两周
            strAgo = context.getString(R.string.str_topbar_half_month);
        } else if (duration - 7 * 24 * 60 * 60 * 1000L >= 0) {// 一周
            strAgo = context.getString(R.string.str_topbar_one_week);
        } else {// n天
            // Integer division truncates, so 6.9 days shows as 6 and anything under a day shows as
            // 0.
            long day = duration / (24 * 60 * 60 * 1000L);
            strAgo = context.getString(R.string.str_topbar_days, day);
        }
        return strAgo;
    }
}
