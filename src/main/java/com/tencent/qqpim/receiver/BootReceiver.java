/*
 * Reacts to boot-completed and date-changed broadcasts and records a report code for each. It then
 * re-arms the app's alarms through AlarmController and starts a contact merge whose callbacks
 * clear the running flag. It also refreshes the SMS cleanup cache twice: once on the shared thread
 * pool and once through the helper's own async call. Any other non-null action only records the
 * shortcut statistic.
 */
package com.tencent.qqpim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.apps.mergecontact.model.MergeListener;
import com.tencent.qqpim.apps.smscleanup.cache.SmsCleanupHelper;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.notice.AlarmController;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent == null) {
      Logger.i("BootReceiver", "onReceive() intent null");
      return;
    }

    final String action = intent.getAction();
    if(action == null) {
      Logger.i("BootReceiver", "onReceive() action null");
      return;
    }

    Logger.i("BootReceiver", "onReceive() action = " + action);

    AlarmController alarmController = AlarmController.getInstance();

    if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      Logger.d("BootReceiver", "Intent.ACTION_BOOT_COMPLETED report");

      alarmController.reportPendingData(30621);
    } else if(Intent.ACTION_DATE_CHANGED.equals(action)) {
      Logger.d("BootReceiver", "Intent.ACTION_DATE_CHANGED report");

      alarmController.reportPendingData(30622);
    }

    // This runs for every non-null action, including actions that match neither branch above.
    reportIfEnabled();

    if(Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
      Logger.i("BootReceiver", "BootReceiver receive");
      startBackgroundTasks();
      registerMergeListener();
      scheduleSmsCleanup(context);
      runSmsCleanup(context);
    }
  }

  /**
   * Resets the alarms in a fixed sequence: contact changes, contact schedule, push fetch, push
   * timing, soft-update check and location.
   */
  private void startBackgroundTasks() {
    AlarmController alarmController = AlarmController.getInstance();
    alarmController.resetContactChangesAlarm();
    alarmController.resetContactScheduleAlarm();
    alarmController.setGetPushAlarm2();
    alarmController.resetPushTimingAlarm();
    alarmController.resetCheckSoftUpdateAlarm();
    alarmController.resetLocationAlarm2();
  }

  private void registerMergeListener() {
    // Both callbacks clear RunningStateChecker's running flag; only onSelectionChanged also stores
    // the merge result through setRecentCheckDone.
    DoctorUtil.mergeContacts(new MergeListener() {
      @Override
      public void onSelectionChanged(boolean hasMerge) {
        Logger.d("BootReceiver", "BootReceiver hasMerge = " + hasMerge);

        RunningStateChecker.setRunning(false);
        DoctorUtil.setRecentCheckDone(hasMerge);
      }

      @Override
      public void onDone() {
        RunningStateChecker.setRunning(false);
      }
    });
  }

  private void scheduleSmsCleanup(final Context context) {
    final Context appContext = context;
    // The refresh runs on the pool's normal queue and gets the application context when the task
    // runs.
    ThreadPoolManager.getInstance().postNormal(new Runnable() {
      @Override
      public void run() {
        SmsCleanupHelper.getInstance().refreshCache(appContext.getApplicationContext());
      }
    });
  }

  private void runSmsCleanup(Context context) {
    // Unlike scheduleSmsCleanup, this call is made directly on the broadcast thread and leaves any
    // threading to updateCacheAsync2.
    SmsCleanupHelper.getInstance().updateCacheAsync2(context.getApplicationContext());
  }

  private void reportIfEnabled() {
    if(DoctorUtil.hasShortcut()) {
      PerfStatsDelegate.recordCount(30562);
    }
  }
}
