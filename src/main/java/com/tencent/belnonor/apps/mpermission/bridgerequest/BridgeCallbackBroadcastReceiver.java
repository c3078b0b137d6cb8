/*
 * Carries BridgeActivity's completion signal to a listener through an app-internal broadcast.
 * callback sends the action to this package only. Each instance registers itself on the
 * application context when it is constructed. It forwards every matching broadcast to its
 * BridgeCallback until unregister is called.
 */
package com.tencent.belnonor.apps.mpermission.bridgerequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import bratetec.AppContextHolder;

/**
 * 当BridgeActivity回调时，使用该类作为callback传递
 *
 */

public class BridgeCallbackBroadcastReceiver extends BroadcastReceiver {

    private BridgeCallback mCallback;

    private static final String ACTION = "com.tencent.belnonor.permission.request.callback";

    public static void callback(Context context) {
        Intent intent = new Intent(ACTION);
        // Limiting the intent to this package keeps other apps from receiving the completion
        // signal.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public BridgeCallbackBroadcastReceiver(BridgeCallback callback) {
        this.mCallback = callback;
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContextHolder.context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContextHolder.context.registerReceiver(this, intentFilter);
        }
    }

    public interface BridgeCallback {
        void onBridgeCallback();
    }

    public void unregister() {
        AppContextHolder.context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null callback, broadcasts are received and ignored.
        if (mCallback != null) {
            mCallback.onBridgeCallback();
        }
    }
}
