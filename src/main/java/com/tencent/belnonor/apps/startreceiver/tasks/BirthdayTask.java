package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;

import java.util.ArrayList;
import java.util.Calendar;

import app.AppContext;
import app.alarm2.AlarmController;
import app.alarm2.NotificationScheduler;
import app.belnonor.BelnoNorNoticeSwitch;
import app.store.BirthdayDao;

import app.report2.SoftUseUploadController;

import app.birthday.model.BirthdayData;
import app.birthday.util.RemindDateBuilder;

/**
 * 生日提醒：
 * 对排序后今天需要提醒的每条生日弹出通知，并根据第二条设置下次alarm；
 * 不需要则根据第一条计算下次alarm时间。
 */
public class BirthdayTask extends BgTaskBase {

    public BirthdayTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        BirthdayDao birthdayDao = new BirthdayDao(AppContext.context);

        ArrayList<BirthdayData> ls = birthdayDao.findActive();
        // With no active birthdays, no notification is shown and no new alarm is set.
        if (ls == null || ls.isEmpty()) {
            return;
        }

        // Sorted by remainDays, and the first entry is treated as the nearest reminder.
        ArrayList<BirthdayData> sortedLs = sortBirthdayDate(ls);

        BirthdayData birthday;
        // A null first entry stops the task without setting any alarm.
        if (sortedLs.get(0) != null) {
            birthday = sortedLs.get(0);
        } else {
            return;
        }

        int afterDays;

        RemindDateBuilder builder = new RemindDateBuilder();
        // 获在在下一次多少天后提醒
        afterDays = builder.getDaysToBirthday(birthday.calendar == 1, birthday.isLeapMonth == 1, birthday.month, birthday.day);
        // With early remind the nearer day wins. For example, 12 days to the birthday and 2 days
        // to the early remind gives 2.
        if (birthday.star == 1) {
            //找到前后提醒日期到的天数中最短的那个
            int after_10th_or_5th = builder.getDaysToEarlyRemind(birthday.calendar == 1, birthday.isLeapMonth == 1, birthday.month, birthday.day);
            if (after_10th_or_5th < afterDays) {
                afterDays = after_10th_or_5th;
            }
        }

        // 0 means today is a remind day for the first entry.
        if (afterDays == 0) {
            //如果提醒日期为0天后表示今天要提醒
            //判断今天是否已经提醒过了
            Calendar currentTime = Calendar.getInstance();
            int currentDayOfYear = currentTime.get(Calendar.DAY_OF_YEAR);
            int currentYear = currentTime.get(Calendar.YEAR);

            for (BirthdayData due : sortedLs) {
                if (due == null || due.remainDays != 0) {
                    continue;
                }
                birthday = due;
            // lastNotice is stored in seconds. The same Calendar is reused, so today's date
            // has to be read before this line.
            currentTime.setTimeInMillis(birthday.lastNotice * 1000L); // 秒转毫秒
            int recordDayOfYear = currentTime.get(Calendar.DAY_OF_YEAR);
            int recordYear = currentTime.get(Calendar.YEAR);
            // Notifies at most once per calendar day. Both day of year and year are compared, so
            // the same day in another year still fires.
            if (!(recordDayOfYear == currentDayOfYear && recordYear == currentYear)) {
                //间隔一天以上再提醒，避免多次提醒
                birthday.lastNotice = (int) (System.currentTimeMillis() / 1000L);
                new BirthdayDao(AppContext.context).update2(birthday);
                // With the notice switch on, only the count is reported here and no notification
                // is shown.
                if (new BelnoNorNoticeSwitch().isNoticeEnabled()) {
                    SoftUseUploadController.reportCount(32792, false);
                } else {
                    NotificationScheduler.showBirthdayNotice(birthday);
                    SoftUseUploadController.reportCount(32791, false);
                }
            }
            }

            // After today's reminders the alarm goes to the second entry's remind day, or to
            // tomorrow when that is also today or there is only one birthday.
            if (sortedLs.size() > 1) {
                BirthdayData nextBirthday;
                if (sortedLs.get(1) != null) {
                    nextBirthday = sortedLs.get(1);
                } else {
                    return;
                }
                if (nextBirthday.star == 1) {
                    int after_10th = new RemindDateBuilder().getDaysToBirthday(nextBirthday.calendar == 1, nextBirthday.isLeapMonth == 1, nextBirthday.month, nextBirthday.day);
                    int after_10th_or_5th_ = new RemindDateBuilder().getDaysToEarlyRemind(nextBirthday.calendar == 1, nextBirthday.isLeapMonth == 1, nextBirthday.month, nextBirthday.day);
                    if (after_10th_or_5th_ < after_10th) {
                        //找出10天前或5天前离提前到的天数
                        afterDays = after_10th_or_5th_;
                    } else {
                        afterDays = after_10th;
                    }
                } else {
                    //非重要生日 找出生日离现在有多少天，生日在今天的就是0
                    afterDays = new RemindDateBuilder().getDaysToBirthday(nextBirthday.calendar == 1, nextBirthday.isLeapMonth == 1, nextBirthday.month, nextBirthday.day);
                }

                if (afterDays == 0) {
                    afterDays = 1;
                }
                // For example, 3 days gives 3 * 86400000 = 259200000 ms from now.
                long afterMillis = afterDays * 24 * 60 * 60 * 1000L; // N天后的毫秒数
                AlarmController.getInstance().setBirthdayAlarm(System.currentTimeMillis() + afterMillis);
            } else {
                AlarmController.getInstance().setBirthdayAlarm(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
            }
        } else {
            long afterMillis = afterDays * 24 * 60 * 60 * 1000L; // N天后的毫秒数
            AlarmController.getInstance().setBirthdayAlarm(System.currentTimeMillis() + afterMillis);
        }

    }

    /**
     * 对生日数据按提醒天数进行排序
     */
    private ArrayList<BirthdayData> sortBirthdayDate(ArrayList<BirthdayData> ls) {

        RemindDateBuilder builder = new RemindDateBuilder();
        for (BirthdayData birthday : ls) {
            if (birthday == null) {
                continue;
            }
            int afterDays;
            if (birthday.star == 1) {
                // 获在在下一次多少天后提醒
                int after_10th = builder.getDaysToBirthday(birthday.calendar == 1, birthday.isLeapMonth == 1, birthday.month, birthday.day);
                //找到前后提醒日期到的天数中最短的那个
                int after_10th_or_5th = builder.getDaysToEarlyRemind(birthday.calendar == 1, birthday.isLeapMonth == 1, birthday.month, birthday.day);
                if (after_10th_or_5th < after_10th) {
                    afterDays = after_10th_or_5th;
                } else {
                    afterDays = after_10th;
                }
            } else {
                //非重要生日 找出生日离现在有多少天，生日在今天的就是0
                afterDays = builder.getDaysToBirthday(birthday.calendar == 1, birthday.isLeapMonth == 1, birthday.month, birthday.day);
            }
            // Cached on each entry so the sort below can order by it.
            birthday.remainDays = afterDays;
        }

        BirthdayData[] sortA = ls.toArray(new BirthdayData[ls.size()]);

        // The bounds are inclusive indexes 0 to size - 1. Null entries get no remainDays but
        // are still passed to the sort.
        sortA = BirthdayDisplayActivity.sort(sortA, 0, ls.size() - 1);
        ArrayList<BirthdayData> result = new ArrayList<BirthdayData>(sortA.length);
        for (BirthdayData data : sortA) {
            result.add(data);
        }
        return result;
    }

}
