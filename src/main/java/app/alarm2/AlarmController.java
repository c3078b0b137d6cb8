/*
 * Schedules, restores and cancels the app's wake-up alarms. Each alarm is a broadcast
 * PendingIntent aimed at the shared start-up receiver and told apart by its action string. Every
 * scheduling path builds its Intent through createPendingIntent or createDialogAdIntent, hands the
 * PendingIntent to the AlarmProxy, then passes the same action, time and Intent to AlarmScheduler,
 * with an interval for repeating alarms and -100 for one-shot ones. The settings store is the
 * shared state: it keeps base times for recurring alarms and the saved push-timing time and info,
 * so resetAlarms can rebuild them later. Several base times get a random hour, minute and second
 * inside a window taken from the alarm parameters.
 */
package app.alarm2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.AppContext;
import app.alarm.AlarmScheduler;
import app.renteno.AlarmParamFactory;
import app.model.StatusRecord;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.qqpim.apps.startreceiver.BelnoNorAllStartUpReceiver;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateHelper;
import com.tencent.wscl.wslib.platform.AlarmProxy;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import feature.report.FeatureReporter;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import java.util.Calendar;
import java.util.Random;

/**
 * 定时器
 *
 */
public final class AlarmController {
    /**
     * Volatile so that a thread which sees a non-null instance in the unlocked check of
     * getInstance also sees the fields the constructor wrote.
     */
    private static volatile AlarmController instance;
    private final SettingsStore settings;
    private final AlarmProxy alarmManager;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * inner check stops two racing threads from each building one.
     */
    public static AlarmController getInstance() {
        if (instance == null) {
            synchronized (AlarmController.class) {
                if (instance == null) {
                    instance = new AlarmController();
                }
            }
        }
        return instance;
    }

    /**
     * Reads AppContext.context once, so the application context must be set before the first
     * getInstance call.
     */
    private AlarmController() {
        settings = SharedPrefsSettings.getInstance();
        alarmManager = new AlarmProxy(AppContext.context);
    }

    /**
     * Rebuilds the saved push-timing alarm, then the repeating soft-use upload alarm from its
     * saved base time, then the weekly update alarm.
     */
    public void resetAlarms() {
        resetPushTimingAlarmWithSavedTime2();
        resetAlarm2("com.tencent.belnonor.action.UPLOAD_SOFTUSE", "L_U_SOFT_USE", 0, true);
        SoftUpdateHelper.scheduleWeeklyAlarm();
    }

    public void resetUploadSoftUseAlarm() {
        FileLog.logInfo("AlarmController", "wtf! resetUploadSoftUseAlarm");
        resetAlarm2("com.tencent.belnonor.action.UPLOAD_SOFTUSE", "L_U_SOFT_USE", 0, true);
    }

    /**
     * Returns 0 until setLastNoticeTime2 has stored a time under the same key.
     */
    public synchronized long getLastOpenMainUiTime() {
        return settings.getLong("LAST_OPEN_MAINUI", 0);
    }

    public synchronized void setLastNoticeTime2() {
        FileLog.logInfo("AlarmController", "setLastNoticeTime()");
        final long now = System.currentTimeMillis();
        settings.putLong("LAST_OPEN_MAINUI", now);
    }

    //----------------------------------------------------------------------------------------------------
    private void resetAlarm2(String alarmType, String preferenceKey, long defaultTime, boolean needRandomDelay) {
        // createPendingIntent fills in this Intent, and the same Intent is later handed to
        // AlarmScheduler, so both schedulers see the same action and target class.
        final Intent intent = new Intent();
        final PendingIntent pi = createPendingIntent(AppContext.context, alarmType, null, intent);
        if (pi == null) {
            FileLog.logError("AlarmController", "resetAlarm() intent null");
            return;
        }

        // The enabled flag, the hour window (count as first hour, total as last) and the repeat
        // interval startTime for this action all come from these parameters.
        final StatusRecord params = AlarmParamFactory.createParams(alarmType);

        if (params.enabled) {
            // 上次保存的时间基础
            long lastOpenTime = settings.getLong(preferenceKey, defaultTime);

            // Soft-use branch: a saved base at 22:00 or later is kept as is. Anything earlier is
            // replaced by a random time yesterday within the parameter hour window.
            if (alarmType.equals("com.tencent.belnonor.action.UPLOAD_SOFTUSE")) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastOpenTime);
                if (cal.get(Calendar.HOUR_OF_DAY) < 22) {
                    lastOpenTime = randomizeYesterdayTime(System.currentTimeMillis(), params.count, params.total);
                }
                FileLog.logInfo("AlarmController", "wtf! action=ACTION_ALARM_UPLOAD_SOFTUSE lastTime=" + lastOpenTime);
            } else {
                // With no saved base, today's date is used. Otherwise the saved base keeps its
                // date, and only its hour, minute and second are drawn again, so the base moves
                // within that day on every reset.
                if (lastOpenTime <= 0) {
                    lastOpenTime = randomizeTimeInRange(System.currentTimeMillis(), params.count, params.total);
                } else {
                    lastOpenTime = randomizeTimeInRange(lastOpenTime, params.count, params.total);
                }
                // When base plus one interval is already past, the base becomes now minus
                // startTime plus 0 to 10799 seconds. For example, with startTime of 24 hours and a
                // base from two days ago, base plus startTime lands between now and three hours
                // from now.
                if (lastOpenTime + params.startTime <= System.currentTimeMillis() && !alarmType.equals("com.tencent.belnonor.action.UPLOAD_SOFTUSE")) {
                    // 时间已经错过，推迟到当前时间之后，并再随机延迟至多3小时
                    lastOpenTime = lastOpenTime + (System.currentTimeMillis() - (lastOpenTime + params.startTime)) + new Random().nextInt(3 * 60 * 60) * 1000;
                }
            }
            // The chosen base is saved before scheduling, so the next reset starts from this day
            // and, for soft use, checks this base's hour against 22.
            long fixtime = lastOpenTime;

            // 保存下次闹钟唤醒的时间基础
            settings.putLong(preferenceKey, fixtime);

            try {
                // Both callers of this private method pass true. The first trigger is one delayed
                // interval after the base, and the alarm then repeats at that same delayed
                // interval.
                if (needRandomDelay) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            FeatureReporter.getDelay(params.startTime) + fixtime, FeatureReporter.getDelay(params.startTime), pi);
                    AlarmScheduler.schedule(alarmType, fixtime + FeatureReporter.getDelay(params.startTime), FeatureReporter.getDelay(params.startTime), intent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, FeatureReporter.getDelay(0) + fixtime, pi);
                    AlarmScheduler.schedule(alarmType, fixtime, -100, intent);
                }
            } catch (Exception e) {
                // Exceptions from either scheduler are only printed; the base saved above stays
                // stored even if no alarm was set.
                e.printStackTrace();
            }
        } else {
            // When the parameters disable this action, its alarm is cancelled and the saved base
            // time is left unchanged.
            try {
                alarmManager.cancel(pi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the push-timing alarm from the time and info stored by setPushNotificationAlarm2. A
     * missing (0) or already-passed time sets nothing, and the saved values are not cleared.
     */
    private synchronized void resetPushTimingAlarmWithSavedTime2() {
        long time = settings.getLong("P_TT", 0);

        if (time <= 0) {
            FileLog.logInfo("AlarmController", "resetPushTimingAlarmWithSavedTime() time 0");
            return;
        } else if (time <= System.currentTimeMillis()) {
            FileLog.logInfo("AlarmController", "resetPushTimingAlarmWithSavedTime() time passed");
            return;
        }

        final String saveInfo = settings.getString("P_TT_INFO", "");
        final Intent intent = new Intent();
        // The request code is the saved time cast to int, the same expression
        // setPushNotificationAlarm2 uses, so this PendingIntent matches and replaces the one set
        // there instead of adding a second alarm.
        final PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ALARM_PUSH_TIMING", saveInfo, (int) time, intent);
        if (pi == null) {
            FileLog.logError("AlarmController", "setGetPushAlarm() intent null");
            return;
        }

        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);

        AlarmScheduler.schedule("com.tencent.belnonor.action.ALARM_PUSH_TIMING", time, -100, intent);
    }

    /**
     * 轮询检测是否需要更新的机制，在上次检测时间上随机一个时间，再加上间隔
     *
     * @param nLastCheckTime 本次设置闹钟的时间
     * @param nInterval      闹钟间隔
     */
    public synchronized void resetCheckAppUpdateCacheAlarm(long nLastCheckTime, long nInterval) {
        // The hour is drawn from 18 to 24 on the day of nLastCheckTime, keeping that date; then
        // the delay for nInterval is added.
        long lastCheckTime = randomizeTimeInRange(nLastCheckTime, 18, 24);
        FileLog.logInfo("AlarmController", "lastCheckTime = " + lastCheckTime);
        lastCheckTime = lastCheckTime + FeatureReporter.getDelay(nInterval);
        // A target already in the past is dropped instead of firing at once, and any earlier alarm
        // for this action is left as it was.
        if (System.currentTimeMillis() > lastCheckTime) {
            //如果检测的时间已经过去，那么直接忽略
            return;
        }
        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.CHECK_APP_UPDATE_CACHE", null, intent);
        try {
            alarmManager.set(AlarmManager.RTC_WAKEUP, lastCheckTime, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.CHECK_APP_UPDATE_CACHE", lastCheckTime, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    /**
     * ==========================自动备份相关============
     */

    /**
     * 根据上次自动备份的时间设置自动备份闹钟
     */
    public synchronized void resetAutoBackupAlarm() {
        // Backup times here are in seconds. Zero or less means no backup has been recorded, so the
        // current time in seconds, adjusted out of the midnight and noon windows, becomes the
        // base.
        int backupTime = AutoBackupManager.getLastBackupTime();
        if (backupTime <= 0) {
            final long services_timestamp = System.currentTimeMillis() / 1000;
            backupTime = adjustNightTime((int) services_timestamp);
        }

        doSetAutoBackupAlarm(backupTime);
    }

    private void doSetAutoBackupAlarm(int lastBackupTime) {
        // A stored time read in resetAutoBackupAlarm has not been adjusted yet, so the adjustment
        // happens here; a base outside the windows passes through unchanged.
        lastBackupTime = adjustNightTime(lastBackupTime);
        // Base plus the backup interval in days, converted to milliseconds. For example, a base of
        // 1,000,000 s and an interval of 3 days gives (1,000,000 + 259,200) × 1000 = 1,259,200,000
        // ms.
        long time = (lastBackupTime + AutoBackupManager.getBackupInterval() * 24 * 60 * 60) * 1000L;


        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.AUTO_BACKUP", null, intent);

        // Overdue case: the Intent gets the "ILBT" extra, the reach time is recorded in seconds,
        // and the alarm is still set for that past time.
        if (System.currentTimeMillis() > time) {
            //时间已过，马上弹出，不检查上次自动备份
            FileLog.logInfo("AlarmController", "这个是要马上呼叫弹出，不检查上次自动备份。");
            intent.putExtra("ILBT", true);
            // Rebuilt after adding the extra. With FLAG_CANCEL_CURRENT, this call cancels the
            // PendingIntent created above, so only the new one, which carries the extra, can be
            // used from here on.
            pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.AUTO_BACKUP", null, intent);
            AutoBackupManager.setReachBackupTime((int) (System.currentTimeMillis() / 1000));
        } else {
            FileLog.logInfo("AlarmController", "时间正常");
        }

        try {
            // Cancelling first clears any earlier alarm for this action. AlarmManager matches by
            // action, target class and request code, not by extras.
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            FileLog.logInfo("BACKUP", " doSetAutoBackupAlarm");
            AlarmScheduler.schedule("com.tencent.belnonor.action.AUTO_BACKUP", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public void setBackupRetryAlarm() {
        // Last retry time in milliseconds. When none is stored, the default is now, which gives a
        // retry two minutes from now.
        long lastTime = SharedPrefsSettings.getInstance().getLong("A_B_L_R_T",
                System.currentTimeMillis());
        lastTime = lastTime + 2 * 60 * 1000;
        // A stored time over two minutes old would give a past trigger. For example, ten minutes
        // ago plus two is eight minutes ago, which is replaced by now plus two minutes.
        if (lastTime < System.currentTimeMillis()) {
            lastTime = System.currentTimeMillis() + 2 * 60 * 1000;
        }
        Intent intent = new Intent();
        // Same action and request code as the regular backup alarm, so this retry replaces a
        // pending scheduled backup alarm rather than running beside it.
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.AUTO_BACKUP", null, intent);

        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, lastTime, pi);
            FileLog.logInfo("BACKUP", "doSetBackupRetryAlarm");
            AlarmScheduler.schedule("com.tencent.belnonor.action.AUTO_BACKUP", lastTime, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public void setRefreshBusinessAlarm(long time) {
        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.REFRESH_BUSINESS", null, intent);
        try {
            // Cancel then set at the caller's absolute time in milliseconds; no check is made for
            // a time in the past.
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.REFRESH_BUSINESS", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    /**
     * 备份时间落在0点或12点的前10分钟内时，调整为随机时间：
     * 0点调整到当天任意时刻，12点调整到当天12点之后
     *
     * @param time 理想中的备份时间（秒单位）
     * @return 调整后的备份时间（秒单位）
     */
    private int adjustNightTime(int time) {
        // Calendar.getInstance uses the default time zone, so the 0 and 12 o'clock checks are in
        // local time.
        Calendar cal = Calendar.getInstance();
        //time是当天秒的单位换成毫秒
        cal.setTimeInMillis(time * 1000L);
        int tem = cal.get(Calendar.HOUR_OF_DAY);
        //如果此时数值是00或者是12，不超过10分钟则调整时、分和秒
        if ((tem == 0 || tem == 12) && cal.get(Calendar.MINUTE) <= 10) {
            // Midnight window: any hour is drawn. If it is 0 or 12 again, the minute is drawn from
            // 10 to 59 instead of 0 to 59.
            if (tem == 0) {
                SoftUseUploadController.reportCount(32047, false);
                Random rd = new Random();
                tem = rd.nextInt(24);
                cal.set(Calendar.HOUR_OF_DAY, tem);
                if (tem == 0 || tem == 12) {
                    cal.set(Calendar.MINUTE, 10 + rd.nextInt(50));
                } else {
                    cal.set(Calendar.MINUTE, rd.nextInt(60));
                }

                cal.set(Calendar.SECOND, rd.nextInt(60));
            } else {
                // Noon window: hours 12 to 23 are drawn, so the time stays on the same day at or
                // after noon. Each window reports its own counter.
                SoftUseUploadController.reportCount(32048, false);
                Random rd = new Random();
                tem = 12 + rd.nextInt(12);
                cal.set(Calendar.HOUR_OF_DAY, tem);
                if (tem == 12) {
                    cal.set(Calendar.MINUTE, 10 + rd.nextInt(50));
                } else {
                    cal.set(Calendar.MINUTE, rd.nextInt(60));
                }

                cal.set(Calendar.SECOND, rd.nextInt(60));
            }

        }
        // Times outside both windows come back unchanged; for example, 00:11 and 13:05 are not
        // moved.
        return (int) (cal.getTimeInMillis() / 1000);
    }

    /**
     * Cancelling the auto-backup action also removes a pending retry alarm, since both share the
     * action and request code 0.
     */
    public void recordSoftUploadTime() {
        SoftUseUploadController.reportCount(32990, false);
        cancelAlarm("com.tencent.belnonor.action.AUTO_BACKUP");
    }

    /**
     * 设置立即弹出对话框广告
     *
     * @param contactCount 放入 ADD_CONTACT 的值
     * @param appCount     放入 ADD_APP 的值
     */
    public synchronized void setDialogAdAlarm(int contactCount, int appCount) {
        FileLog.logInfo("AlarmController", "setDialogAdAlarm:" + contactCount + ", " + appCount);
        setDialogAdAlarm(contactCount, appCount, 0);
    }

    /**
     * 设置定时弹出对话框广告
     *
     * @param contactCount 放入 ADD_CONTACT 的值
     * @param appCount     放入 ADD_APP 的值
     * @param time         定时弹出的时间 单位：毫秒
     */
    public synchronized void setDialogAdAlarm(int contactCount, int appCount, long time) {
        FileLog.logInfo("AlarmController", "setDialogAdAlarm:" + contactCount + ", " + appCount + ", " + time);
        final Intent intent = new Intent();
        PendingIntent pi = createDialogAdIntent(AppContext.context, "com.tencent.belnonor.action.DIALOG_AD", contactCount, appCount, intent);
        // A time of 0 means show now. The "ILBT" extra is added and the PendingIntent rebuilt, for
        // the same FLAG_CANCEL_CURRENT reason as in doSetAutoBackupAlarm, and the alarm is set at
        // epoch 0, which is already past.
        if (time == 0) {
            intent.putExtra("ILBT", true);
            pi = createDialogAdIntent(AppContext.context, "com.tencent.belnonor.action.DIALOG_AD", contactCount, appCount, intent);
        }

        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.DIALOG_AD", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    /**
     * The counts travel only as extras, which take no part in PendingIntent matching, so a new
     * dialog ad alarm replaces the previous one whatever its counts.
     */
    private PendingIntent createDialogAdIntent(Context ctx, String str, int contact, int app, Intent intent) {
        intent.setClass(ctx, BelnoNorAllStartUpReceiver.class);
        intent.setAction(str);
        intent.putExtra("ADD_CONTACT", contact);
        intent.putExtra("ADD_APP", app);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 取消闹钟
     *
     * @param str 闹钟的 action
     */
    public synchronized void cancelAlarm(final String str) {
        // Request code 0 is used, so only request-code-0 alarms for this action are cancelled; a
        // push-timing alarm, whose request code comes from its time, is not matched.
        try {
            Intent intent = new Intent();
            PendingIntent pi = createPendingIntent(AppContext.context, str, null, intent);
            alarmManager.cancel(pi);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other record methods only store the current time in milliseconds under their
     * keys; no alarm is touched.
     */
    public synchronized void recordSoftUploadTimeNow() {
        settings.putLong("L_C_S_U", System.currentTimeMillis());
    }

    public synchronized void recordCallAlarmTime() {
        settings.putLong("L_C_C_A_L", System.currentTimeMillis());
    }

    /**
     * 两小时后提醒软件安装
     */
    public synchronized void setRemindSoftInstallAlarm() {
        // A one-shot alarm exactly two hours ahead. It is still skipped, and any existing one
        // cancelled, when the parameters for this action are disabled.
        resetAlarmWithSpecialTime2("com.tencent.belnonor.action.REMIND_SOFT_INSTALL",
                System.currentTimeMillis() + 1000 * 60 * 60 * 2, false, false);
    }

    /**
     * 记录下游戏检测包的时间
     */
    public synchronized void recordGamePackageDispatchTime() {
        settings.putLong("L_G_P_D", System.currentTimeMillis());
    }

    synchronized void recordGamePushTime() {
        final long now = System.currentTimeMillis();
        settings.putLong("L_G_P", now);
    }

    /**
     * 设置定时推送闹钟
     *
     * @param time     目标时间
     * @param saveInfo 额外保存索引信息 可以为空
     */
    synchronized void setPushNotificationAlarm2(long time, String saveInfo) {
        // Zero, negative and past times are rejected before anything is saved, so the restore path
        // never reads them from this method.
        if (time <= 0) {
            FileLog.logError("AlarmController", "setPushNotificationAlarm() time 0");
            return;
        }

        if (time <= System.currentTimeMillis()) {
            FileLog.logError("AlarmController", "setPushNotificationAlarm() time err");
            return;
        }

        // Saved before the alarm is built, so resetPushTimingAlarmWithSavedTime2 can rebuild it
        // later. There is one saved slot, and each call overwrites it.
        settings.putLong("P_TT", time);
        settings.putString("P_TT_INFO", saveInfo);

        Intent intent = new Intent();
        // The request code is the low 32 bits of the millisecond time.
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ALARM_PUSH_TIMING", saveInfo, (int) time, intent);
        if (pi == null) {
            FileLog.logError("AlarmController", "setPushNotificationAlarm() intent null");
            return;
        }

        FileLog.logInfo("AlarmController", "setPushNotificationAlarm() succ time = " + time);

        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);

        AlarmScheduler.schedule("com.tencent.belnonor.action.ALARM_PUSH_TIMING", time, -100, intent);
    }

    /**
     * 以当前时间记录通讯录定时任务的重置时间
     */
    synchronized void resetContactSchedule() {
        FileLog.logInfo("AlarmController", "resetContactScheduleWithCurrentTime()");
        final long now = System.currentTimeMillis();
        settings.putLong("L_C_S_A", now);
    }

    /**
     * 根据所提供的时间点设置闹钟
     *
     * @param alarmType            闹钟类型
     * @param lastOpenTime         闹钟时间，单位：毫秒
     * @param needRandomDelay      是否设置为重复闹钟
     * @param setRepeatingWanAddsOneInterval 在该时间上再加一个间隔
     */
    private void resetAlarmWithSpecialTime2(String alarmType, long lastOpenTime, boolean needRandomDelay, boolean setRepeatingWanAddsOneInterval) {
        // Unlike resetAlarm2, the given time is used directly, with no saved base and no
        // randomization.
        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, alarmType, null, intent);
        if (pi == null) {
            FileLog.logError("AlarmController", "resetAlarmWithSpecialTime() intent null");
            return;
        }

        StatusRecord params = AlarmParamFactory.createParams(alarmType);

        if (params.enabled) {
            FileLog.logInfo("AlarmController", "resetAlarmWithSpecialTime():time = " + lastOpenTime + ",interval = " + params.startTime);
            try {
                // Adds one interval first; for example, passing now with a startTime of one hour
                // fires in an hour.
                if (setRepeatingWanAddsOneInterval) {
                    lastOpenTime = lastOpenTime + params.startTime;
                }
                // The repeating path uses startTime as the period on both schedulers.
                if (needRandomDelay) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lastOpenTime, params.startTime, pi);
                    AlarmScheduler.schedule(alarmType, lastOpenTime, params.startTime, intent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, lastOpenTime, pi);
                    AlarmScheduler.schedule(alarmType, lastOpenTime, -100, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When the parameters disable this action, any existing alarm for it is cancelled
            // instead of a new one being set.
            try {
                alarmManager.cancel(pi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always request code 0, so each action has one alarm slot. A new alarm for the same action
     * replaces the old one, and extras such as the save info do not keep alarms apart.
     */
    private PendingIntent createPendingIntent(Context ctx, String str, String saveInfo, Intent intent) {
        intent.setClass(ctx, BelnoNorAllStartUpReceiver.class);
        intent.setAction(str);
        if (saveInfo != null) {
            intent.putExtra("INTENT_EXTER_PUSH_TIMING_SAVE_INFO", saveInfo);
        }
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Same as above but with a caller-chosen request code. Only the push-timing paths call it,
     * which keeps that alarm apart from the request-code-0 alarms.
     */
    private PendingIntent createPendingIntent(Context ctx, String str, String saveInfo, int requestCode, Intent intent) {
        intent.setClass(ctx, BelnoNorAllStartUpReceiver.class);
        intent.setAction(str);

        if (saveInfo != null) {
            intent.putExtra("INTENT_EXTER_PUSH_TIMING_SAVE_INFO", saveInfo);
        }
        return PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Keeps the date and milliseconds of currentTime and replaces only the hour, minute and
     * second.
     */
    private long randomizeTimeInRange(long currentTime, int startHour, int endHour) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);

        Random rd = new Random();
        // nextInt(endHour) gives 0 to endHour−1, reduced modulo the window width plus one, then
        // shifted by startHour. For 18 and 24, that is 0–23 mod 7 plus 18, which gives hours 18 to
        // 24.
        cal.set(Calendar.HOUR_OF_DAY, rd.nextInt(endHour) % (endHour - startHour + 1) + startHour);

        int tem;
        // Math.abs of a remainder by 59 gives 0 to 58; this range is used for both minute and
        // second.
        tem = Math.abs(rd.nextInt() % 59);
        int sted = Math.abs(rd.nextInt() % 59);

        cal.set(Calendar.MINUTE, tem);
        cal.set(Calendar.SECOND, sted);

        return cal.getTimeInMillis();
    }

    private long randomizeYesterdayTime(long currentTime, int startHour, int endHour) {
        Calendar cal = Calendar.getInstance();
        // Starts from the same clock time one day earlier, then draws the hour the same way as
        // randomizeTimeInRange.
        cal.setTimeInMillis(currentTime - 1000L * 24 * 60 * 60);

        Random rd = new Random();
        int td = rd.nextInt(endHour) % (endHour - startHour + 1) + startHour;
        cal.set(Calendar.HOUR_OF_DAY, td);

        int mi = Math.abs(rd.nextInt() % 59);
        int sted = Math.abs(rd.nextInt() % 59);
        // At hour 23, minutes 50 to 58 are pulled back by ten to 40 to 48, so the result stays at
        // or before 23:49.
        if ((td == 23 && mi >= 50)) {
            mi -= 10;
        }
        cal.set(Calendar.MINUTE, mi);
        cal.set(Calendar.SECOND, sted);

        return cal.getTimeInMillis();
    }

    /**
     * 设置下次唤醒 dsk doctor 的时间
     *
     * @param interval 距现在的毫秒数
     */
    public synchronized void setPelbeRenAlarm(int interval) {
        // The interval is an int of milliseconds, so the delay can be at most Integer.MAX_VALUE
        // ms, about 24.8 days.
        resetAlarmWithSpecialTime2("com.tencent.belnonor.action.DSK_DOCTOR_DETECT_TASK", System.currentTimeMillis() + interval, false, false);
    }

    /**
     * 取消 dsk doctor 闹钟
     */
    public synchronized void cancelPelbeRenAlarm() {
        cancelAlarm("com.tencent.belnonor.action.DSK_DOCTOR_DETECT_TASK");
    }

    public synchronized void setBirthdayAlarm(long time) {
        FileLog.logInfo("AlarmController", "setBirthdayAlarm");
        Intent intent = new Intent();
        // The birthday, game-package, data-upload and game-callback setters share one pattern:
        // cancel the action's alarm, set a one-shot at the caller's millisecond time, mirror it to
        // AlarmScheduler, and cancel again on failure.
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ACTION_BIRTHDAY", null, intent);
        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.ACTION_BIRTHDAY", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public synchronized void setGamePackageNotifyAlarm(long time) {
        FileLog.logInfo("AlarmController", "setGamePackageNotifyAlarm");
        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ACTION_GAME_PACKAGE_NOTIFY", null, intent);
        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.ACTION_GAME_PACKAGE_NOTIFY", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public synchronized void setGamePackageFirstInstallAlarm(long time) {
        FileLog.logInfo("AlarmController", "setGamePackageNotifyAlarm");
        Intent intent = new Intent();
        // Uses its own action, so it does not replace the game-package notify alarm set above.
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ACTION_GAME_PACKAGE_FRIST_INSTALL_NOTIFY", null, intent);
        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.ACTION_GAME_PACKAGE_FRIST_INSTALL_NOTIFY", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public synchronized void setDataUploadAlarm(long time) {
        FileLog.logInfo("AlarmController", "setDataUploadAlarm");
        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ACTION_DATA_UPLOAD", null, intent);
        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.ACTION_DATA_UPLOAD", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public synchronized void setGetGameCallbackAlarm(long time) {
        FileLog.logInfo("AlarmController", "setDataUploadAlarm");
        Intent intent = new Intent();
        PendingIntent pi = createPendingIntent(AppContext.context, "com.tencent.belnonor.action.ACTION_GET_GAME_CALLBACK", null, intent);
        try {
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
            AlarmScheduler.schedule("com.tencent.belnonor.action.ACTION_GET_GAME_CALLBACK", time, -100, intent);
        } catch (Exception e) {
            e.printStackTrace();
            alarmManager.cancel(pi);
        }
    }

    public synchronized void setDataUploadAlarmLog(long time) {
        FileLog.logInfo("AlarmController", "setDataUploadAlarm");
    }
}
