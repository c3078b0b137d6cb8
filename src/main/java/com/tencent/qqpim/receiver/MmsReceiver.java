/*
 * Logs every broadcast it receives and does nothing else; neither the context nor the intent is
 * read.
 */
package com.tencent.qqpim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.Logger;

public class MmsReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    Logger.i("MmsReceiver", "onReceive");
  }
}
