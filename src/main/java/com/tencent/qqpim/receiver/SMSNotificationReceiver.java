/*
 * Handles the two actions of an SMS notification. A click opens either the app's own SMS screen or
 * an outside messaging app, and a clear cancels notification id 1. All work goes through the
 * application context captured when the receiver is created, not through the context passed to
 * onReceive.
 */
package com.tencent.qqpim.receiver;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.ui.OtherDataSyncActivity;
import com.tencent.qqpim.ui.util.SmsPermissionKitKat;
import com.tencent.wscl.wslib.platform.Logger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class SMSNotificationReceiver extends BroadcastReceiver {
  /**
   * Read once at construction, so ContextHolder.context must already be set when the receiver is
   * created.
   */
  private final Context appContext = ContextHolder.context;

  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent == null) {
      Logger.e("SMSNotificationReceiver", "onReceive():intent null");
      return;
    }
    final String action = intent.getAction();
    if(TextUtils.isEmpty(action)) {
      Logger.e("SMSNotificationReceiver", "onReceive():action null");
      return;
    }
    Logger.e("SMSNotificationReceiver", "action:" + action);
    if(action.equals("com.tencent.qqpim.notification.sms.click")) {
      openSmsTarget();
    } else if(action.equals("com.tencent.qqpim.notification.sms.clear")) {
      clearNotification();
    }
  }

  /**
   * When isDefault2 returns true, OtherDataSyncActivity opens with DATA_TYPE 4. Otherwise the
   * stored D_S_F_A_4_4 package chooses between one fixed outside activity and the system's default
   * messaging app; an empty value takes the latter path.
   */
  public void openSmsTarget() {
    Intent intent = null;
    SmsPermissionKitKat smsP = new SmsPermissionKitKat(appContext);
    if(smsP.isDefault2()) {
      intent = new Intent(appContext, OtherDataSyncActivity.class);
      intent.putExtra("DATA_TYPE", 4);
      intent.putExtra("FROM", "MAINUI");
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("ISTOPBAR", true);
    } else {
      final String pkg =
          PreferenceStore.getInstance().getString("D_S_F_A_4_4", "");
      if(pkg.equalsIgnoreCase("com.google.android.talk")) {
        intent = new Intent();
        intent.setClassName("com.google.android.talk",
            "com.google.android.talk.SigningInActivity");
      } else {
        intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
      }
    }
    // NEW_TASK is required to start an activity from a non-Activity context. If no activity
    // matches, the exception is caught and logged below.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      appContext.startActivity(intent);
    } catch(Exception e) {
      Logger.e("SMSNotificationReceiver", "clickAction():" + e.toString());
    }
  }

  public void clearNotification() {
    NotificationManager notificationManager =
        (NotificationManager)(appContext
            .getSystemService(appContext.NOTIFICATION_SERVICE));
    notificationManager.cancel(1);
  }
}
