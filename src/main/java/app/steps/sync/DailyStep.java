/*
 * Holds one day's step total keyed by a yyyyMMdd string, which is parsed once into a Date for
 * relative labels. getDisplayText turns that date into today/yesterday/day-before text, or into a
 * formatted year-month-day with weekday. Ordering compares the raw date strings.
 */
package app.steps.sync;

import androidx.annotation.NonNull;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 单日步数信息
 */
public class DailyStep implements Comparable {
    /**
     * yyyyMMdd
     */
    public String dateText;
    /**
     * 步数
     */
    public int steps;

    /**
     * Parsed form of dateText; null when parsing fails.
     */
    private Date date;

    public DailyStep(String date, int step) {
        this.dateText = date;
        this.steps = step;
        try {
            this.date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(dateText);
        } catch (Exception e) {
            this.date = null;
        }
    }

    public String getDisplayText() {
        if (StringUtil.isBlank(dateText)) {
            return "";
        }
        // Non-blank text that is not exactly eight characters is shown unparsed.
        if (dateText.length() != 8) {
            return dateText;
        }
        String year = dateText.substring(0, 4);
        String month = dateText.substring(4, 6);
        String day = dateText.substring(6, 8);
        Date today = null;
        try {
            String todayText =
                    WechatStepsHelper.formatDateKey(System.currentTimeMillis());
            today = new SimpleDateFormat("yyyyMMdd",
                    Locale.getDefault()).parse(todayText);
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
        }
        // today stays null if formatting or parsing the current day fails; both today and date are
        // passed to daysBetween as they are.
        int between = WechatStepsHelper.daysBetween(today, date);
        String prefix = "";
        if (between == 1) {
            prefix = "昨天";
        } else if (between == 2) {
            prefix = "前天";
        } else if (between == 0) {
            prefix = "今天";
        } else {
            // Any other distance falls back to the resource string filled with year, month, day
            // and weekday name.
            prefix = AppContext.context.getResources()
                    .getString(R.string.health_year_month_day, year, month, day,
                            WechatStepsHelper.getWeekdayName(date));
        }
        return prefix;
    }

    @Override
    public String toString() {
        return "[" + dateText + "_" + steps + "]";
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByDate((DailyStep) o);
    }

    /**
     * 和另外一个元素进行比较
     * 大于 >0
     * 小于 <0
     * 等于 =0
     */
    public int compareByDate(@NonNull DailyStep another) {
        // Fixed-width yyyyMMdd strings sort lexicographically in calendar order, so no Date
        // parsing is needed.
        return this.dateText.compareTo(another.dateText);
    }
}
