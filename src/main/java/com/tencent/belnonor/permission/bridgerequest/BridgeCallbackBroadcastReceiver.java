/*
 * Carries the end-of-request signal from BridgeActivity to the queue thread. The constructor
 * registers the instance on the application context at once, not exported on Android 13 and later.
 * The static callback sends a broadcast limited to this package, and onReceive forwards it to the
 * stored callback.
 */
package com.tencent.belnonor.permission.bridgerequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.AppContext;

public class BridgeCallbackBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.tencent.belnonor.permission.request.callback";
    private BridgeCallback mCallback;

    public interface BridgeCallback {
        void onBridgeCallback();
    }

    public BridgeCallbackBroadcastReceiver(BridgeCallback callback) {
        mCallback = callback;
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.context.registerReceiver(this, filter);
        }
    }

    /**
     * Every receiver for ACTION registered in this app is notified, not only the sender's.
     */
    public static void callback(Context context) {
        Intent intent = new Intent(ACTION);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Undoes the registration made in the constructor; the platform throws if the receiver is not
     * registered.
     */
    public void unregister() {
        AppContext.context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mCallback != null) {
            mCallback.onBridgeCallback();
        }
    }
}
