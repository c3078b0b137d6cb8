// Stand-in for com.xiaomi.mipush.sdk.s_2 of the Xiaomi push SDK (not served by any registry; name as
// the app uses it): the receiver of push messages and command results. What the phone's Xiaomi
// push service broadcasts to it is handed to the callbacks: a command's result (extra "command",
// with "arguments", "result_code" and "reason"; a registration's goes to onReceiveRegisterResult
// too), or a message ("title", "description", "content", "notify_id", "extra"), arrived
// (MESSAGE_ARRIVED), tapped ("clicked") or passed through.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public abstract class s_2 extends BroadcastReceiver {

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            aa_2 result = new aa_2(intent.getStringExtra("command"), intent.getStringArrayListExtra("arguments"),
                    intent.getLongExtra("result_code", 0), intent.getStringExtra("reason"));
            if ("register".equals(result.a())) {
                onReceiveRegisterResult(context, result);
            }
            onCommandResult(context, result);
            return;
        }
        ac_2 message = new ac_2(intent.getStringExtra("content"), intent.getIntExtra("notify_id", 0), intent.getStringExtra("description"),
                intent.getStringExtra("title"), (Map<String, String>) intent.getSerializableExtra("extra"));
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("clicked", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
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
