/*
 * Keeps the daily flow control for the upload in SharedPrefsSettings. scheduleNow and
 * scheduleNextDay store a planned day under "D_U_W_U_P". They book a DataUploadJobService job on
 * API 21 and up, and on every level an AlarmController alarm at a random time between 9:00:00 and
 * 21:59:59. When a run arrives, updateUploadCount compares today with the planned day to grow or
 * reset "D_U_W_U_S_C", and isUploadCountExceeded compares that count with
 * UploadSettings.getUploadInterval(). "D_U_W_U_T" holds the last day marked as uploaded and feeds
 * isUploadedToday.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol;

import android.os.Build;

import com.tencent.belnonor.common.galrodor.business.dataupload.UploadSettings;

import java.util.Calendar;
import java.util.Random;

import app.AppContext;

import app.alarm2.AlarmController;

import app.report2.SoftUseUploadController;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

/**
 * 应用安装、使用数据上传功能流控策略
 */
public class FlowControl {

    public static boolean isInNightWindow() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // True from 00:00 through 00:02:59 and from 12:00 through 12:02:59, since minute 2 still
        // passes the <= test.
        return hour == 0 && min <= 2 || hour == 12 && min <= 2;
    }

    public static void scheduleNow() {
        SharedPrefsSettings.getInstance().putInt("D_U_W_U_P", (int) (System.currentTimeMillis() / 1000));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJobNow();
        }
        // The alarm is set on every API level, so on API 21 and up both a job and an alarm are
        // booked.
        scheduleTodayRandom();
    }

    public static void scheduleNextDay() {
        // The planned day moves 86,400 seconds ahead. A run today or tomorrow then grows the
        // count, while a run two or more days later resets it.
        SharedPrefsSettings.getInstance().putInt("D_U_W_U_P", (int) (System.currentTimeMillis() / 1000) + 86400);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJobNextDay();
        }
        scheduleTomorrowRandom();
    }

    /**
     * Milliseconds are left at the current value, so the alarm time keeps them.
     */
    private static void scheduleTomorrowRandom() {
        SoftUseUploadController.reportCount(33045, true);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Random random = new Random();
        // nextInt(13) + 9 gives hours 9 to 21.
        int h = random.nextInt(13) + 9;
        int m = random.nextInt(60);
        int s = random.nextInt(60);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        AlarmController.getInstance().setDataUploadAlarm(c.getTimeInMillis());
    }

    /**
     * Today's random time can already be past, for instance a draw of 9:30 at 15:00, and it is
     * handed to setDataUploadAlarm as it is.
     */
    private static void scheduleTodayRandom() {
        SoftUseUploadController.reportCount(33039, false);
        Calendar c = Calendar.getInstance();
        Random random = new Random();
        int h = random.nextInt(13) + 9;
        int m = random.nextInt(60);
        int s = random.nextInt(60);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        AlarmController.getInstance().setDataUploadAlarm(c.getTimeInMillis());
    }

    private static void scheduleJobNow() {
        DataUploadJobService.scheduleJob(AppContext.context);
    }

    private static void scheduleJobNextDay() {
        DataUploadJobService.scheduleNextDayJob(AppContext.context);
    }

    public static boolean isUploadCountExceeded() {
        int uploadCount = SharedPrefsSettings.getInstance().getInt("D_U_W_U_S_C", 0);

        // The switch only counts which bucket the value falls in (0, 1, 2, 3, or 4 and more), and
        // the result comes from the comparison below.
        switch (uploadCount) {
        case 0:
            SoftUseUploadController.reportCount(33068, true);
            break;
        case 1:
            SoftUseUploadController.reportCount(33069, true);
            break;
        case 2:
            SoftUseUploadController.reportCount(33070, true);
            break;
        case 3:
            SoftUseUploadController.reportCount(33071, true);
            break;
        default:
            SoftUseUploadController.reportCount(33072, true);
        }

        // With an interval of 3, counts 0 to 2 give false and 3 gives true, and a missing key
        // reads as 0.
        return uploadCount >= UploadSettings.getUploadInterval();
    }

    /**
     * Suppose day 100 runs scheduleNextDay and stores day 101. A run on day 101 then raises the
     * count by one, while a run on day 103 sets it to 0.
     */
    public static void updateUploadCount() {
        int lastUploadTime = SharedPrefsSettings.getInstance().getInt("D_U_W_U_P", 0);

        // Zero means nothing has been planned yet, and the count is then left unchanged.
        if (lastUploadTime == 0) {
            return;
        }

        Calendar now = Calendar.getInstance();
        int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
        Calendar lastSchedule = Calendar.getInstance();
        // The 1000L makes the product a long, since seconds times 1000 in int arithmetic would
        // overflow.
        lastSchedule.setTimeInMillis(lastUploadTime * 1000L);
        int lastScheduleDayOfYear = lastSchedule.get(Calendar.DAY_OF_YEAR);
        int nowYear = now.get(Calendar.YEAR);
        int lastScheduleYear = lastSchedule.get(Calendar.YEAR);
        // The year is compared first, then the day of year.
        if (nowYear < lastScheduleYear
                || (nowYear == lastScheduleYear && nowDayOfYear <= lastScheduleDayOfYear)) {
            int uploadCount = SharedPrefsSettings.getInstance().getInt("D_U_W_U_S_C", 0);
            SharedPrefsSettings.getInstance().putInt("D_U_W_U_S_C", uploadCount + 1);
            SoftUseUploadController.reportCount(33048, false);
        } else {
            SharedPrefsSettings.getInstance().putInt("D_U_W_U_S_C", 0);
            SoftUseUploadController.reportCount(33049, false);
        }
    }

    public static boolean isUploadedToday() {
        SettingsStore settingsStore = SharedPrefsSettings.getInstance();
        int lastUploadTime = settingsStore.getInt("D_U_W_U_T", 0);

        // An unset key reads as 0, which means the day was never marked.
        if (lastUploadTime == 0) {
            return false;
        }

        Calendar now = Calendar.getInstance();
        int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
        Calendar lastUpload = Calendar.getInstance();
        lastUpload.setTimeInMillis(lastUploadTime * 1000L);
        int lastUploadDayOfYear = lastUpload.get(Calendar.DAY_OF_YEAR);

        // Only the day of year is compared, so a mark from the same day of year in another year
        // also reads as today.
        return nowDayOfYear == lastUploadDayOfYear;
    }

    public static void markUploadedToday() {
        SoftUseUploadController.reportCount(33038, true);
        SettingsStore settingsStore = SharedPrefsSettings.getInstance();
        // Epoch seconds cast to int, which isUploadedToday reads back.
        settingsStore.putInt("D_U_W_U_T", (int) (System.currentTimeMillis() / 1000));
    }

}
