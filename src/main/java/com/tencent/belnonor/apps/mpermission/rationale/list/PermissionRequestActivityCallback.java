/*
 * Lets a caller learn when PermissionRequestActivity closes. The caller constructs this receiver
 * with a context and a Callback and calls register; that activity's finish calls send, and
 * onReceive forwards the broadcast to the callback. unRegister on the same context stops delivery.
 */
package com.tencent.belnonor.apps.mpermission.rationale.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * Relays the close broadcast sent from PermissionRequestActivity.finish() to a Callback. Any
 * sender of this action in this app triggers it.
 */
public class PermissionRequestActivityCallback extends BroadcastReceiver {
    private final static String TAG = "PermissionRequestActivityCallback";
    private Context mContext;
    private Callback mCallback;
    private static final String ACTION = "com.tencent.permission.request.callback";

    public PermissionRequestActivityCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void register() {
        Logger.i(TAG, "register");
        IntentFilter filter = new IntentFilter(ACTION);
        try {
            if (mContext != null) {
                // From Android 13 on, a runtime-registered receiver must declare whether it is
                // exported. RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(this, filter);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unRegister() {
        Logger.i(TAG, "unRegister");
        try {
            // Unregistering a receiver that is not registered throws, and so does a null context;
            // both are caught and only logged.
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.i(TAG, e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "onReceive");
        if (mCallback != null) {
            mCallback.onCallback();
        }
    }

    public static void send(Context context) {
        Logger.i(TAG, "send");
        Intent intent = new Intent(ACTION);
        // Setting the package limits delivery to receivers in this app, which matches the
        // not-exported registration.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public interface Callback {
        void onCallback();
    }
}
