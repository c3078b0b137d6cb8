/*
 * Handles the click and dismiss broadcasts of the SMS notification. A click opens this app's SMS
 * sync screen when it is the default SMS app, and otherwise a messaging app. Dismissing cancels
 * notification id 1. All work uses the application context captured when the receiver is created,
 * not the context passed to onReceive.
 */
package com.tencent.belnonor.receiver;

import app.AppContext;
import app.ui.util.SmsPermissionHelper;
import prefs.SharedPrefsSettings;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.wscl.wslib.platform.FileLog;

@TargetApi(15)
public class SMSNotificationReceiver extends BroadcastReceiver {
    /**
     * This is read once, when the receiver instance is constructed. If AppContext.context is still
     * null at that point, every later call on this field fails.
     */
    private final Context appContext = AppContext.context;

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo("SMSNotificationReceiver", "onReceive()");
        BgCmdAccessor.onAutoStartup(29360128, 3);
        if (intent == null) {
            FileLog.logError("SMSNotificationReceiver", "onReceive():intent null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            FileLog.logError("SMSNotificationReceiver", "onReceive():action null");
            return;
        }
        FileLog.logError("SMSNotificationReceiver", "action:" + action);
        if (action.equals("com.tencent.belnonor.notification.sms.click")) {
            clickAction2();
        } else if (action.equals("com.tencent.belnonor.notification.sms.clear")) {
            clearNotification();
        }
    }

    public void clickAction2() {
        Intent intent;
        // When this app is the default SMS app, the click opens its own sync screen with extras
        // for the SMS data type. Otherwise it opens another app's messaging activity.
        if (new SmsPermissionHelper(appContext).isDefaultSmsApp()) {
            intent = new Intent(appContext, OtherDataSyncActivity.class);
            intent.putExtra("DATA_TYPE", 4);
            intent.putExtra("FROM", "MAINUI");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ISTOPBAR", true);
        } else {
            String smsPackageName = SharedPrefsSettings.getInstance().getString("D_S_F_A_4_4", "");
            // Only this stored package name gets an explicit component. Any other value, including
            // the default empty string, falls back to a generic messaging launcher intent.
            if (smsPackageName.equalsIgnoreCase("com.google.android.talk")) {
                intent = new Intent();
                intent.setClassName("com.google.android.talk", "com.google.android.talk.SigningInActivity");
            } else {
                intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
            }
        }
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // If no activity matches, for example when no messaging app is installed, the
            // exception is logged and nothing opens.
            appContext.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError("SMSNotificationReceiver", "clickAction():" + e.toString());
        }
    }

    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }
}
