/*
 * Broadcast receiver that accepts intents but takes no action, since onReceive is empty.
 */
package com.tencent.transfer.ui.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoftwareUserInfoReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
