/*
 * Stands in for a vendor push receiver that lives in the loaded dex. It resolves the real receiver
 * class name, creates that receiver by reflection once loading has finished, and forwards each
 * broadcast to it. While DynamicLoader still reports loading, broadcasts are queued in
 * pendingIntents and replayed by a ready listener. The pendingIntents lock also guards the ready
 * flag, so the replay happens only once. Subclasses may name the real class through
 * getRealReceiverName; otherwise a built-in name is used for channel types 2 and 4.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ep.pushmanu.impl.GlobalConstants;
import com.tencent.tmf.push.impl.ManuTypeDetector;

import java.util.ArrayList;

import support.ErrorLogger;

public class DynamicProxyReceiver extends BroadcastReceiver {

    private String realReceiverName;
    private volatile BroadcastReceiver realReceiver;
    private ArrayList<Intent> pendingIntents = new ArrayList<>();
    private boolean ready;


    public DynamicProxyReceiver() {

        realReceiverName = getRealReceiverName();

        if (TextUtils.isEmpty(realReceiverName)) {
            int type = ManuTypeDetector.getInstance().getType();
            if (type == 1
                    || type == 2
                    || type == 4) {

                final String[] receivers = new String[]{
                        "",
                        "com.tencent.tmf.push.impl.xiaomi.XiaomiPushReceiver",
                        "",
                        "com.tencent.tmf.push.impl.vivo.VPushMessageReceiver"
                };
                realReceiverName = receivers[type - 1];
            }
        }

        if (!TextUtils.isEmpty(realReceiverName)) {
            if (DynamicLoader.getInstance().isLoading()) {
                DynamicReadyListener listener = new DynamicReadyListener() {
                    @Override
                    public void onReady(int result) {
                        synchronized (pendingIntents) {
                            if (ready) {
                                return;
                            }
                            ready = true;
                            // A non-zero result drops the queued broadcasts without delivering
                            // them. On success the replay calls onReceive, which now forwards
                            // directly because loading has finished. Java locks are reentrant, so
                            // re-entering the same lock from this thread is allowed.
                            if (result == 0) {
                                realReceiver = loadReceiver(realReceiverName);

                                for (int i = 0;i<pendingIntents.size();i++) {
                                    onReceive(GlobalConstants.sAppContext, pendingIntents.get(i));
                                }

                            }
                            pendingIntents.clear();
                        }
                    }
                };
                DynamicLoader.getInstance().addReadyListener(listener);
                // Loading may finish between the isLoading check and registration, which would
                // leave the listener waiting for a later notifyReady, so it is invoked directly
                // with 0.
                if (!DynamicLoader.getInstance().isLoading()) {
                    listener.onReady(0);
                }
            } else {
                realReceiver = loadReceiver(realReceiverName);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (pendingIntents) {
            if (DynamicLoader.getInstance().isLoading()) {
                // The same Intent object is queued only once, even if it is delivered again.
                if (!pendingIntents.contains(intent)) {
                    pendingIntents.add(intent);
                }
                return;
            }
        }

        try {
            if (realReceiver != null) {
                realReceiver.onReceive(context, intent);
            }
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
    }

    protected String getRealReceiverName() {
        return null;
    }


    /**
     * Returns null if the class is missing, cannot be built with a no-argument constructor, or is
     * not a BroadcastReceiver; onReceive then drops every broadcast.
     */
    private BroadcastReceiver loadReceiver(String realReceiverName) {
        try {
            Class<?> realClient = Class.forName(realReceiverName);
            Object object = realClient.newInstance();
            if (object instanceof BroadcastReceiver) {
                return (BroadcastReceiver) object;
            }
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
        return null;
    }
}
