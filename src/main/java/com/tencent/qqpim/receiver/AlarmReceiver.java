/*
 * Handles alarm broadcasts by their action string. Each accepted broadcast first registers a
 * process-stop listener and records a shortcut statistic. It then records a pending-data report
 * code for the action and asks the BackgroundServiceClient singleton to do the matching job. Push
 * fetching and push timing choose a client call by the galroDor value from ConfigRegistry.
 * Fetching also requires the app to be out of the foreground and the stored U_A_I_T_A_T_E time to
 * be more than two days old. Contact jobs register contactChangeListener before starting so
 * replies of type 8197 reach it, and replies of type 260 reach timerListener, which ends the
 * process.
 */
package com.tencent.qqpim.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.notice.AlarmController;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
  /**
   * Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172,800,000, computed as a long because of
   * the L suffix.
   */
  private final long checkIntervalMillis = 2 * 24 * 60 * 60 * 1000L;

  public AlarmReceiver() {}

  @Override
  public void onReceive(Context context, Intent intent) {
    // A broadcast without an intent or an action is dropped before any listener is registered or
    // any statistic is recorded.
    if(intent == null) {
      return;
    }
    String action = intent.getAction();
    if(TextUtils.isEmpty(action)) {
      return;
    }
    // This runs on every accepted broadcast, before the action is handled, so timerListener is in
    // place before any job below is requested.
    BackgroundServiceClient.getInstance().addListenerForType(timerListener, 260);

    Logger.i("AlarmReceiver", "AlarmReceiver onReceive():" + action);

    reportIfEnabled();

    AlarmController alarmController = AlarmController.getInstance();

    // Every branch except soft update and current app first passes its own report code to
    // reportPendingData. An unknown action ends here, after only the listener registration and the
    // shortcut statistic.
    if("com.tencent.qqpim.action.ALARM_CONTACT_CHANGE".equals(action)) {
      alarmController.reportPendingData(30623);
      handleContactChange();
    } else if("com.tencent.qqpim.action.ALARM_CONTACT_SCHEDULE".equals(action)) {
      alarmController.reportPendingData(30624);
      scheduleContactCheck();
    } else if("com.tencent.qqpim.action.ALARM_PUSH_TIMING".equals(action)) {
      alarmController.reportPendingData(30626);
      // When the extra is absent, null is handed on to handlePushTiming unchanged.
      String saveinfo = intent.getStringExtra("INTENT_EXTER_PUSH_TIMING_SAVE_INFO");
      handlePushTiming(saveinfo);
    } else if("com.tencent.qqpim.action.ALARM_PUSH_GET".equals(action)) {
      Logger.d("AlarmReceiver", "ACTION_ALARM_PUSH_GET.equals(action)");
      alarmController.reportPendingData(30625);
      // The report code is always recorded, but the fetch itself is skipped unless
      // isBackgroundCheckDue returns true.
      if(isBackgroundCheckDue()) {
        fetchPush();
      }
    } else if("com.tencent.qqpim.action.ALARM_CHECK_SOFT_UPDATE".equals(action)) {
      checkSoftUpdate();
    } else if("com.tencent.qqpim.action.CHECK_CURRENTAPP".equals(action)) {
      checkCurrentApp();
    }
  }

  /**
   * Counts statistic 30562 only when DoctorUtil.hasShortcut returns true.
   */
  private void reportIfEnabled() {
    if(DoctorUtil.hasShortcut()) {
      PerfStatsDelegate.recordCount(30562);
    }
  }

  /**
   * Returns true only when the app does not own the top task and the stored U_A_I_T_A_T_E time is
   * more than two days old. With no stored value the default 0 makes the gap the whole current
   * epoch time, so a backgrounded app always qualifies. A visit three days ago gives 259,200,000 >
   * 172,800,000 and also qualifies; exactly two days does not, because the test is strict.
   */
  private boolean isBackgroundCheckDue() {
    String packageName = ContextHolder.context.getPackageName();
    Logger.d("AlarmReceiver", "packageName = " + packageName);
    boolean isAppInBackground = isAppInBackground(packageName);
    if(isAppInBackground) {
      Logger.d("AlarmReceiver", "isAppRunningInBackground YES");
      long lastVisit =
          PreferenceStore.getInstance().getLong("U_A_I_T_A_T_E", 0L);
      long current = System.currentTimeMillis();
      long gap = current - lastVisit;
      if(gap > checkIntervalMillis) {
        return true;
      }
    }
    return false;
  }

  private void fetchPush() {
    // The comparison ignores case, and any value other than these two starts no fetch.
    String galroDor = ConfigRegistry.getInstance().getGalroDorConfig().galroDor;
    if(galroDor.equalsIgnoreCase("cloud_quavavex_3_0")) {
      Logger.i("AlarmReceiver", "getPush() CLOUD_CMD_3_0");
      BackgroundServiceClient.getInstance().getPushV32();
    } else if(galroDor.equalsIgnoreCase("cloud_quavavex_1_0")) {
      Logger.i("AlarmReceiver", "getPush() CLOUD_CMD_1_0");
      BackgroundServiceClient.getInstance().fetchPushV1();
    }
  }

  /**
   * Chooses between the two push-timing calls with the same galroDor comparison as fetchPush; any
   * other value ignores saveinfo.
   */
  private void handlePushTiming(String saveinfo) {
    String galroDor = ConfigRegistry.getInstance().getGalroDorConfig().galroDor;
    if(galroDor.equalsIgnoreCase("cloud_quavavex_3_0")) {
      BackgroundServiceClient.getInstance().pushTimingNotification2(saveinfo);
    } else if(galroDor.equalsIgnoreCase("cloud_quavavex_1_0")) {
      BackgroundServiceClient.getInstance().handlePushTimingV1(saveinfo);
    }
  }

  /**
   * The listener is added before the request so the 8197 reply has a receiver. handleContactChange
   * keeps the same order but makes a different request.
   */
  private void scheduleContactCheck() {
    BackgroundServiceClient.getInstance().addListenerForType(contactChangeListener, 8197);
    BackgroundServiceClient.getInstance().noticeContactSchedule2();
  }

  private void handleContactChange() {
    BackgroundServiceClient.getInstance().addListenerForType(contactChangeListener,
        8197);
    BackgroundServiceClient.getInstance().checkContactChange2();
  }

  private void checkSoftUpdate() {
    BackgroundServiceClient.getInstance().requestCheckSoftUpdate2();
  }

  /**
   * Requests the current-app check and then the pre-download list, in that order; no report code
   * is recorded for this action.
   */
  private void checkCurrentApp() {
    Logger.i("AlarmReceiver", "检查最近软件列表和拉取预下载 时钟来了");
    BackgroundServiceClient.getInstance().requestCheckCurrentApp2();
    BackgroundServiceClient.getInstance().requestGetPreDownloadList2();
  }

  /**
   * Handles replies of type 8197 from the contact jobs. If arg1 is 1, obj carries a Boolean that
   * goes to checkContactChangeFinish; if arg1 is 2, the listener passes itself to addListener; any
   * other arg1 is ignored.
   */
  private final MessageListener contactChangeListener = new MessageListener() {
    @Override
    public void onMessage(Message msg) {
      Logger.d("AlarmReceiver", "notice(): what = " + msg.what);

      if(msg.what == 8197) {
        switch(msg.arg1) {
          // contact check finished
          case 1: {
            // Unboxing requires obj to be a non-null Boolean in this reply.
            final boolean isNew = (Boolean)msg.obj;
            checkContactChangeFinish(isNew);
            break;
          }
          case 2: {
            BackgroundServiceClient.getInstance().addListener(this);
            break;
          }
          default:
            break;
        }
      }
    }

    // Logs the flag and passes this listener to addListener, the same call the arg1 2 case makes.
    private void checkContactChangeFinish(boolean isNew) {
      Logger.i("AlarmReceiver", "checkContactChangeFinish():" + isNew);

      BackgroundServiceClient.getInstance().addListener(this);
    }
  };

  /**
   * On a type-260 message it stops the background service client first and only then calls
   * ProcessKiller.suicide2 with the application context. Messages of any other type are only
   * logged.
   */
  private final MessageListener timerListener = new MessageListener() {
    @Override
    public void onMessage(Message msg) {
      Logger.d("AlarmReceiver", "notice(): what = " + msg.what);

      if(msg.what == 260) {
        BackgroundServiceClient.getInstance().stopService2();

        ProcessKiller.suicide2(ContextHolder.context);
      }
    }
  };

  /**
   * Tells whether the given package does not own the top running task. An empty name gives false.
   * An empty task list, a null top activity, another package on top or any thrown error all give
   * true, so an error counts as being in the background.
   */
  public static boolean isAppInBackground(String packageName) {
    if(TextUtils.isEmpty(packageName)) {
      return false;
    }
    ActivityManager activityManager =
        (ActivityManager)(ContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE));
    try {
      List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
      if(tasks != null && tasks.size() > 0) {
        ComponentName cpn = tasks.get(0).topActivity;
        if(cpn != null) {
          String curPckName = cpn.getPackageName();
          if(curPckName.equals(packageName)) {
            return false;
          }
        }
      }
      return true;
    } catch(Throwable e) {
      e.printStackTrace();
      return true;

    }
  }
}
