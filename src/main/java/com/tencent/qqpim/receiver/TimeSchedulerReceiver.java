/*
 * Forwards a scheduled trigger to BelnoNorBackgroundService, copying only the
 * intent_key_background_type value. It does so only when the app was never opened or was last
 * opened more than 50 seconds ago. Intents without extras are dropped.
 */
package com.tencent.qqpim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.notice.AlarmController;
import com.tencent.qqpim.service.BelnoNorBackgroundService;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Calendar;

public class TimeSchedulerReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    dispatchBackgroundCheck(context, intent);
  }

  private void dispatchBackgroundCheck(Context context, Intent intent) {
    if(null == intent) {
      return;
    }
    Bundle bundle = intent.getExtras();
    if(null == bundle) {
      return;
    }
    // A missing key reads as 0 and is still forwarded if the time check passes.
    int backgroundType = bundle.getInt("intent_key_background_type");
    if(needsBackgroundCheck(backgroundType)) {
      Logger.i("TimeSchedulerReceiver", "doAction(), need check type=" + backgroundType);
      Intent serviceIntent = new Intent();
      serviceIntent.setClass(context, BelnoNorBackgroundService.class);
      Bundle triggerBundle = new Bundle();
      triggerBundle.putInt("intent_key_background_type", backgroundType);
      serviceIntent.putExtras(triggerBundle);
      context.startService(serviceIntent);
    } else {
      Logger.i("TimeSchedulerReceiver", "doAction(), no need check type=" + backgroundType);
    }
  }

  /**
   * The result depends only on AlarmController's last open time, not on checkType. A time of 0,
   * meaning never opened, gives true; 30 seconds ago gives false; 60 seconds ago gives true.
   */
  private boolean needsBackgroundCheck(int checkType) {
    long lastOpenTime = AlarmController.getInstance().getLastOpenTime();

    Calendar lastOpenTimeCal = Calendar.getInstance();
    lastOpenTimeCal.setTimeInMillis(lastOpenTime);

    if(0 == lastOpenTime || (System.currentTimeMillis() - lastOpenTime) > 50 * 1000) {
      return true;
    }
    return false;
  }
}
