/*
 * Signals through an app-internal broadcast that the permission list screen has closed. A listener
 * creates an instance with a context and callback and calls register.
 * PermissionRequestActivity.finish calls send, and onReceive then runs the callback. unRegister
 * must be called on the same instance that was registered.
 */
package com.tencent.belnonor.permission.rationale.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 权限申请列表（PermissionRequestActivity）关闭/销毁（finish）时的回调，告知其他页面 PermissionRequestActivity 已经finish
 *
 *
 */
public class PermissionRequestActivityCallback extends BroadcastReceiver {

    private static final String TAG = PermissionRequestActivityCallback.class.getSimpleName();

    /**
     * send and register both use this action, so the broadcast and the filter match.
     */
    private static final String ACTION = "com.tencent.permission.request.callback";

    private Context mContext;
    private Callback mCallback;

    public PermissionRequestActivityCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void register() {
        FileLog.logInfo(TAG, "register");
        IntentFilter i = new IntentFilter(ACTION);
        try {
            if (mContext != null) {
                // From TIRAMISU on, the receiver is registered as not exported, so broadcasts from
                // other apps do not reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(this, i, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(this, i);
                }
            }
        } catch (Throwable e) {
            // Registration failures only print a stack trace, so the callback then never fires.
            e.printStackTrace();
        }
    }

    public void unRegister() {
        FileLog.logInfo(TAG, "unRegister");
        try {
            // Unregistering an instance that was never registered throws IllegalArgumentException,
            // which is caught and logged here.
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            FileLog.logInfo(TAG, e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo(TAG, "onReceive");
        if (mCallback != null) {
            mCallback.onCallback();
        }
    }

    public interface Callback {
        void onCallback();
    }

    public static void send(Context context) {
        FileLog.logInfo(TAG, "send");
        Intent intent = new Intent(ACTION);
        // Naming this app's package limits delivery to receivers inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
