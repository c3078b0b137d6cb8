// Stand-in for com.xiaomi.mipush.sdk.s_2 of the Xiaomi push SDK (not served by any registry; name as
// the app uses it): the receiver of push messages and command results. The stand-in SDK sends no
// broadcast to it, so nothing is dispatched.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class s_2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, ac_2 message) {
    }

    public void onNotificationMessageArrived(Context context, ac_2 message) {
    }

    public void onNotificationMessageClicked(Context context, ac_2 message) {
    }

    public void onReceiveRegisterResult(Context context, aa_2 message) {
    }

    public void onCommandResult(Context context, aa_2 message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
