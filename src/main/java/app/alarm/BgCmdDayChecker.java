/*
 * Reports whether the timestamp stored under "S_9_S_R" falls on a different calendar day than now,
 * comparing both day-of-year and year in the default time zone, so the same day number in
 * different years still differs. A missing value defaults to 0, the epoch, which yields true; any
 * exception leaves the result false.
 */
package app.alarm;

import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.Calendar;

public final  class BgCmdDayChecker {


   public static boolean isNotSameDay() {
      long lastRunTime = SharedPrefsSettings.getInstance().getLong(
              "S_9_S_R", 0L);
      boolean isNotSameDay = false;
      try {
         Calendar currentCalendar = Calendar.getInstance();
         Calendar lastRunCalendar = Calendar.getInstance();
         lastRunCalendar.setTimeInMillis(lastRunTime);
         if (lastRunCalendar.get(Calendar.DAY_OF_YEAR) != currentCalendar
                 .get(Calendar.DAY_OF_YEAR)
                 || lastRunCalendar.get(Calendar.YEAR) != currentCalendar
                 .get(Calendar.YEAR)) {
            isNotSameDay = true;

         }
      } catch (Throwable e) {
         e.printStackTrace();
         FileLog.logError("BgCmdConfig", e.toString());
      }
      FileLog.logInfo("BgCmdConfig", "isNotSameDay = " + isNotSameDay);
      return isNotSameDay;
   }
}
