/*
 * Placeholder receiver that broadcasts are redirected to when their real receiver class fails to
 * load; it only logs and ignores the intent.
 */
package com.tencent.ep.pushdynamanu.impl.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.Logger;

public class ShellReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("TMF_PUSH_PushManuShellReceiver", "onReceive");
    }

}
