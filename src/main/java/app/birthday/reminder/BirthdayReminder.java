package app.birthday.reminder;

import app.alarm2.AlarmController;

import app.AppContext;

import app.birthday.model.BirthdayData;
import app.birthday.util.BirthdayDateFormatter;

import app.store.BirthdayDao;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reminder checks over the active birthday records. Every date is compared as month*100+day.
 */
public class BirthdayReminder {
  // 判断今天是否有生日
  public boolean hasBirthdayToday() {
    BirthdayDao birthdayDao = new BirthdayDao(AppContext.context);
    ArrayList<BirthdayData> list = birthdayDao.findActive();
    if (list == null || list.isEmpty()) {
      return false;
    }

    int count = list.size();

    // 今天是几月几号
    Calendar today = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence the +1. For example, March 7 gives 3*100+7 = 307.
    int todayInt = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);

    for (int i = 0; i < count; i++) {
      BirthdayData birthdayItem = list.get(i);
      if (birthdayItem == null) {
        continue;
      }

      // The formatter must return the same month*100+day encoding as todayInt, or this equality
      // never matches the same day.
      int primaryInt = BirthdayDateFormatter.primaryMonthDay(birthdayItem.calendar,
          birthdayItem.month, birthdayItem.day);
      if (primaryInt == todayInt) {
        return true;
      }

      // 只有星标的生日才比较第二个日期
      if (birthdayItem.star != 1) {
        continue;
      }

      int secondaryInt = BirthdayDateFormatter.secondaryMonthDay(birthdayItem.calendar,
          birthdayItem.month, birthdayItem.day);
      if (secondaryInt == todayInt) {
        return true;
      }
    }

    return false;
  }

  // 找出今天之后最近的生日（月*100+日），没有记录时返回0
  public int nextBirthdayDate() {
    BirthdayDao birthdayDao = new BirthdayDao(AppContext.context);
    ArrayList<BirthdayData> list = birthdayDao.findActive();
    if (list == null || list.isEmpty()) {
      return 0;
    }

    int count = list.size();

    // 今天是几月几号
    Calendar today = Calendar.getInstance();
    int todayInt = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
    // Dates on or before today are ranked as next year's (+1300); 1231 is returned when none are found.
    int nextBirthday = Integer.MAX_VALUE;

    for (int i = 0; i < count; i++) {
      BirthdayData birthdayItem = list.get(i);
      if (birthdayItem == null) {
        continue;
      }

      int primaryInt = BirthdayDateFormatter.primaryMonthDay(birthdayItem.calendar,
          birthdayItem.month, birthdayItem.day);
      // Only dates strictly greater than today rank in this year, so a birthday falling today is
      // not taken as the next one this year.
      int primaryKey = primaryInt > todayInt ? primaryInt : primaryInt + 1300;
      if (primaryInt > 0 && nextBirthday > primaryKey) {
        nextBirthday = primaryKey;
      }

      // 只有星标的生日才比较第二个日期
      if (birthdayItem.star != 1) {
        continue;
      }

      int secondaryInt = BirthdayDateFormatter.secondaryMonthDay(birthdayItem.calendar,
          birthdayItem.month, birthdayItem.day);
      int secondaryKey = secondaryInt > todayInt ? secondaryInt : secondaryInt + 1300;
      if (secondaryInt > 0 && nextBirthday > secondaryKey) {
        nextBirthday = secondaryKey;
      }
    }

    return nextBirthday == Integer.MAX_VALUE ? 1231 : nextBirthday % 1300;
  }

  // 设置闹钟 转换成毫秒数
  public long nextBirthdayMillis() {
    int nextBirthdayDate = nextBirthdayDate();
    if (nextBirthdayDate == 0) {
      return 0;
    }

    // Keeps the time of day and changes month and day, moving to next year when the date is not
    // after today. For example, 1105 sets MONTH to 10 and DAY_OF_MONTH to 5.
    Calendar when = Calendar.getInstance();
    int todayInt = (when.get(Calendar.MONTH) + 1) * 100 + when.get(Calendar.DAY_OF_MONTH);
    when.set(Calendar.MONTH, nextBirthdayDate / 100 - 1);
    when.set(Calendar.DAY_OF_MONTH, nextBirthdayDate % 100);
    if (nextBirthdayDate <= todayInt) {
      when.add(Calendar.YEAR, 1);
    }

    return when.getTimeInMillis();
  }

  // 设置下一个生日闹钟
  public void scheduleNextAlarm() {
    long alarm = nextBirthdayMillis();
    // 0 means there are no active records, so no alarm is set.
    if (alarm != 0) {
      AlarmController.getInstance().setBirthdayAlarm(alarm);
    }
  }
}
