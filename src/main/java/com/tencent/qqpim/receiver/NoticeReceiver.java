/*
 * Acts on notification taps. For ACTION_CONTACT_NOTICE it starts the Activity class carried in the
 * ACTIVITY extra and tags it with the notification type. For ACTION_PUSH it reports the push
 * sequence id from a separate thread. It then records counters bucketed by the age of the stored
 * U_A_I_T_A_T_E visit time and by whether the month has changed since. Finally it starts the
 * Intent carried in the INTENT extra.
 */
package com.tencent.qqpim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.service.background.cloud.PushReporter;
import com.tencent.qqpim.service.background.cloud.ReportRequestFactory;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.Serializable;
import java.util.Date;

public class NoticeReceiver extends BroadcastReceiver {
  /**
   * Every period is derived from one day of 86,400,000 ms held as a long, so 180 days,
   * 15,552,000,000 ms, does not overflow.
   */
  private final long oneDayMillis = 24 * 60 * 60 * 1000L;

  private final long sevenDaysMillis = 7 * oneDayMillis;

  private final long fourteenDaysMillis = 14 * oneDayMillis;

  private final long thirtyDaysMillis = 30 * oneDayMillis;

  private final long ninetyDaysMillis = 90 * oneDayMillis;

  private final long oneEightyDaysMillis = 180 * oneDayMillis;

  public NoticeReceiver() {}

  @Override
  public void onReceive(final Context context, Intent intent) {
    if(context == null || intent == null) {
      return;
    }
    final String action = intent.getAction();
    if(TextUtils.isEmpty(action)) {
      return;
    }

    if(action.equals("ACTION_CONTACT_NOTICE")) {
      Logger.i("NoticeReceiver", "ACTION_CONTACT_NOTICE");

      Serializable className = intent.getSerializableExtra("ACTIVITY");
      if(className != null) {
        // The extra must hold a Class object; any other Serializable makes this cast throw.
        final Class<?> c = (Class<?>)className;
        reportActivityLaunch(c);
        Intent i = new Intent(context, c);
        // Without a TYPE extra, type 0 is forwarded.
        byte type = intent.getByteExtra("TYPE", (byte)0);
        i.putExtra("NOTIFICATION_TYPE", type);
        // NEW_TASK is needed because the activity is started from a receiver context, not from an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }

    } else if(action.equals("ACTION_PUSH")) {
      Logger.i("NoticeReceiver", "ACTION_PUSH");

      final int seqId = intent.getIntExtra("SEQID", 0);
      // The report is sent on its own named thread so it does not block onReceive; any failure is
      // only printed.
      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            PushReporter reporter = new PushReporter();
            // 上报用户接收到push
            Logger.i("NoticeReceiver", "upload isSucc = "
                + reporter.sendReport(ReportRequestFactory.createReportRequest(
                    "EMID_BelnoNor_Client_Receive_Push_And_Click_Notice", seqId)));
          } catch(Throwable e) {
            e.printStackTrace();
          }
        }
      }, "PUSH_FEATURE_REPORT");
      t.start();

      // 用户点击进入应用
      PerfStatsDelegate.recordCount(30437);

      long lastVisit =
          PreferenceStore.getInstance().getLong("U_A_I_T_A_T_E", 0L);
      long current = System.currentTimeMillis();
      long gap = current - lastVisit;
      // A stored time of 0 means no earlier visit and skips both the buckets and the month check.
      // Each bucket includes its upper end: a 10-day gap misses the 7-day test and counts 30490,
      // while exactly 7 days counts 30489. A negative gap, from a stored time in the future, also
      // lands in the first bucket.
      if(lastVisit != 0) {
        if(gap <= sevenDaysMillis) {
          // 1-7天未登录
          Logger.d("NoticeReceiver", "interval <= DAY_7");

          PerfStatsDelegate.recordCount(30489);
        } else if(gap <= fourteenDaysMillis) {
          // 8-14天未登录
          Logger.d("NoticeReceiver", "interval <= DAY_14");

          PerfStatsDelegate.recordCount(30490);
        } else if(gap <= thirtyDaysMillis) {
          // 15-30天未登录
          Logger.d("NoticeReceiver", "interval <= DAY_30");

          PerfStatsDelegate.recordCount(29584);
        } else if(gap <= ninetyDaysMillis) {
          // 31-90天未登录
          Logger.d("NoticeReceiver", "interval <= DAY_90");

          PerfStatsDelegate.recordCount(30460);
        } else if(gap <= oneEightyDaysMillis) {
          // 91-180天未登录
          Logger.d("NoticeReceiver", "interval <= DAY_180");

          PerfStatsDelegate.recordCount(30461);
        } else {
          // 180天-- 未登录
          Logger.d("NoticeReceiver", "interval >= DAY_180");

          PerfStatsDelegate.recordCount(30491);
        }

        // 跨月登录
        Date current_date = new Date(System.currentTimeMillis());
        Date last_date = new Date(lastVisit);
        // Counts a visit in a later calendar month. A later year always qualifies; in the same
        // year the month index must be larger. The deprecated getYear and getMonth use the default
        // time zone.
        if(current_date.getYear() > last_date.getYear()
            || (current_date.getYear() == last_date.getYear()
                && current_date.getMonth() > last_date.getMonth())) {
          PerfStatsDelegate.recordCount(30462);
        }
      }

      Parcelable p = intent.getParcelableExtra("INTENT");
      if(p != null) {
        Intent i = (Intent)p;
        // This branch defaults TYPE to 3, not the 0 used for contact notices.
        byte type =
            intent.getByteExtra("TYPE",
                (byte)3);
        i.putExtra("NOTIFICATION_TYPE", type);
        // setFlags replaces any flags already on the carried Intent before CLEAR_TOP and NEW_TASK
        // are applied.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }
    }
  }

  private void reportActivityLaunch(Class<?> c) {
    if(c.equals(MiuiJumpUtil.getHomeActivityClass())) {
      PerfStatsDelegate.recordCount(30441);
    }
  }
}
