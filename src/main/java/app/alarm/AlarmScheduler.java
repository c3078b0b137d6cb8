/*
 * Persists scheduled alarms in shared preferences and later hands back those whose start time has
 * passed. schedule maps an action string to a numeric code, then stores "start@@interval" under a
 * key built from that code and saves the intent under the same key through ActivityItem.
 * getPendingAlarms walks a fixed list of codes, loads each entry and returns only the due ones,
 * emptying each returned entry's stored string so it is reported once. Both public methods are
 * static synchronized on the class, so a read-and-clear pass never interleaves with a write.
 */
package app.alarm;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;

public final class AlarmScheduler {
  /**
   * An empty, null or unknown action maps to code 0, which getAlarmCodes does not list, so an
   * alarm scheduled for it is stored but never returned by getPendingAlarms.
   */
  public static synchronized void schedule(final String action, final long startMillis, final long interval, final Intent intent) {
    final int alarmCode = actionToCode(action);
    scheduleAlarm(alarmCode, startMillis, interval, intent);
  }

  /**
   * A code whose entry is missing, not yet due or unparsable yields null from loadAlarm and is
   * left out, so the result may be empty but never holds null.
   */
  public static synchronized ArrayList<PendingAlarm> getPendingAlarms() {
    final ArrayList<Integer> alarmCodes = getAlarmCodes();
    final ArrayList<PendingAlarm> pendingAlarms = new ArrayList<PendingAlarm>(alarmCodes.size());
    for (Integer alarmCode : alarmCodes) {
      final PendingAlarm pendingAlarm = loadAlarm(alarmCode);
      if (pendingAlarm != null) {
        pendingAlarms.add(pendingAlarm);
      }
    }
    return pendingAlarms;
  }

  private static void scheduleAlarm(final int alarmCode, final long startMillis, final long interval, final Intent intent) {
    // Example: code 4099, start 1000 and interval 60000 give key "_bg_alm_cmd_px_4099" and value
    // "1000@@60000"; scheduling the same action again overwrites that string.
    final String moduleId = "_bg_alm_cmd_px_" + alarmCode;
    String cmdParam = "" + startMillis + "@@" + interval;
    SharedPrefsSettings.getInstance().putString(moduleId, cmdParam);
    ActivityItem.save(moduleId, intent);
  }

  /**
   * Returns null when nothing is stored, when the start time is still in the future, or when
   * parsing throws; the exception is logged, not propagated.
   */
  private static PendingAlarm loadAlarm(final int alarmCode) {

    PendingAlarm pendingAlarm = null;

    try {
      final String moduleId = "_bg_alm_cmd_px_" + alarmCode;

      final String cmdParam = SharedPrefsSettings.getInstance().getString(moduleId, "");

      //get activity item
      final Intent intent = ActivityItem.load(moduleId);

      if (TextUtils.isEmpty(cmdParam)) {
        return null;
      }

      // Only the first field, the start time, is parsed below; a non-numeric value throws
      // NumberFormatException and lands in the catch.
      final String[] params = splitParams(cmdParam);

      //check if the start time is up
      final long startMillis = Long.valueOf(params[0]);
      // A future start leaves the stored string in place, so the same alarm is checked again on a
      // later getPendingAlarms call.
      if (!isDue(startMillis)) {
        return null;
      }

      // Only a due alarm gets its string emptied just below, which makes the isEmpty check return
      // null for it on the next pass.
      pendingAlarm = new PendingAlarm();
      pendingAlarm.taskId = alarmCode;
      pendingAlarm.intent = intent;

      //clear the stored parameters
      SharedPrefsSettings.getInstance().putString(moduleId, "");

    } catch (Exception e) {
      e.printStackTrace();
      FileLog.logError(AlarmScheduler.class.getSimpleName(), e.toString());
      return null;
    }

    return pendingAlarm;
  }

  /**
   * Exact, case-sensitive match; every non-zero code returned here also appears in getAlarmCodes.
   */
  private static int actionToCode(final String action) {
    if (TextUtils.isEmpty(action)) {
      return 0;
    }

    if (action.equals("com.tencent.belnonor.action.ACTION_DATA_UPLOAD")) {
      return 4135; // data upload
    } else if (action.equals("com.tencent.belnonor.action.ALARM_PUSH_TIMING")) {
      return 4099; // Push
    } else if (action.equals("com.tencent.belnonor.action.ALARM_PUSH_GET")) {
      return 4100; // Push
    } else if (action.equals("com.tencent.belnonor.action.CHECK_CURRENTAPP")) {
      return 4102; // CHECK_CURRENTAPP
    } else if (action.equals("com.tencent.belnonor.action.GET_PRE_DOWNLOAD")) {
      return 4103; // GET_PRE_DOWNLOAD
    } else if (action.equals("com.tencent.belnonor.action.UPLOAD_SOFTUSE")) {
      return 4105; // UPLOAD_SOFTUSE
    } else if (action.equals("com.tencent.belnonor.action.CHECK_APP_UPDATE_CACHE")) {
      return 4106;
    } else if (action.equals("com.tencent.belnonor.action.AUTO_BACKUP")) {
      FileLog.logInfo("BACKUP", "BelnoNorAllStartUpReceiver.ACTION_AUTO_BACKUP");
      return 4114;
    } else if (action.equals("com.tencent.belnonor.action.ACTION_BIRTHDAY")) {
      return 4127;
    } else if (action.equals("com.tencent.belnonor.action.DIALOG_AD")) {
      return 4118;
    } else if (action.equals("com.tencent.belnonor.action.REMIND_SOFT_INSTALL")) {
      return 4115;
    } else if (action.equals("com.tencent.belnonor.action.CHECK_CONTACT_PERMISS")) {
      return 4116;
    } else if (action.equals("com.tencent.belnonor.action.REFRESH_BUSINESS")) {
      return 4136;
    } else if (action.equals("com.tencent.belnonor.action.ACTION_GET_GAME_CALLBACK")) {
      return 4144;
    } else if (action.equals("com.tencent.belnonor.action.ACTION_GAME_PACKAGE_NOTIFY")) {
      return 4175;
    } else if (action.equals("com.tencent.belnonor.action.ACTION_GAME_PACKAGE_FRIST_INSTALL_NOTIFY")) {
      return 4177;
    }
    return 0;
  }

  /**
   * This order sets the order of the getPendingAlarms result.
   */
  private static ArrayList<Integer> getAlarmCodes() {
    final ArrayList<Integer> alarmCodes = new ArrayList<Integer>(14);
    alarmCodes.add(4099); // ACTION_ALARM_PUSH_TIMING
    alarmCodes.add(4100); // ACTION_ALARM_PUSH_GET
    alarmCodes.add(4102); // ACTION_CHECK_CURRENTAPP
    alarmCodes.add(4103); // ACTION_GET_PRE_DOWNLOAD
    alarmCodes.add(4105); // ACTION_UPLOAD_SOFTUSE
    alarmCodes.add(4106); // ACTION_CHECK_APP_UPDATE_CACHE
    alarmCodes.add(4114); // ACTION_AUTO_BACKUP
    alarmCodes.add(4127); // ACTION_BIRTHDAY
    alarmCodes.add(4115); // ACTION_REMIND_SOFT_INSTALL
    alarmCodes.add(4116); // CHECK_CONTACT_PERMISS
    alarmCodes.add(4135);
    alarmCodes.add(4136);
    alarmCodes.add(4118); // ACTION_DIALOG_AD
    alarmCodes.add(4144); // ACTION_GET_GAME_CALLBACK
    alarmCodes.add(4175); // ACTION_GAME_PACKAGE_NOTIFY
    alarmCodes.add(4177); // ACTION_GAME_PACKAGE_FRIST_INSTALL_NOTIFY
    return alarmCodes;
  }

  /**
   * String.split takes a regex, but "@@" has no special characters, so this splits on the literal
   * separator scheduleAlarm writes.
   */
  private static String[] splitParams(final String cmdParam) {
    return cmdParam.split("@@");
  }

  /**
   * Inclusive: a start time equal to the current wall-clock time counts as due.
   */
  private static boolean isDue(final long startTime) {
    return startTime <= System.currentTimeMillis();
  }
}
