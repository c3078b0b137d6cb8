/*
 * Keeps one channel to the peer that answered and holds requests until that channel exists. The
 * constructor registers for the proxy-channel broadcast and answers each one by broadcasting this
 * process's stub binder. The peer then calls RemoteRequestHandler through that stub, which ends in
 * onChannelConnected. scheduleCall tries to send at once; otherwise it stores a PendingCall and
 * broadcasts. onChannelConnected replays the stored calls, oldest first, and then notifies the
 * ConnectedCallback listeners.
 */
package com.tencent.qqpimsecure.pushcore.connect.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.qqpimsecure.pushcore.ProcessChannel;
import com.tencent.qqpimsecure.pushcore.common.BaseReceiver;
import com.tencent.qqpimsecure.pushcore.common.PushCore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChannelProxyManager {
    /**
     * Channel back to the peer of the latest handshake. It is null until onChannelConnected runs
     * and is assigned under this object's monitor.
     */
    private ChannelWrapper channelWrapper;
    /**
     * This process's endpoint: broadcast to peers and passed with every request as the reply
     * channel.
     */
    private ProcessChannel channel = new ProcessChannelStub();

    /**
     * Calls waiting for a channel, kept sorted by startMs. There is at most one call per request
     * class, because scheduleCall removes older ones before adding.
     */
    private final List<PendingCall> pendingCalls = new ArrayList();
    private final List<ConnectedCallback> listeners = new ArrayList();

    private BaseReceiver receiver = new BaseReceiver() {
        public void handleReceive(Context context, Intent intent) {
            sendChannelBroadcast();
        }
    };

    private ChannelProxyManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_core_proxy_channel_broadcast");
        try {
            // Receiver callbacks run on the work handler.
            PushCore.getContext().registerReceiver(receiver, filter, null, PushCore.getWorkHandler());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static ChannelProxyManager getInstance() {
        return Holder.instance;
    }

    /**
     * Runs on the work handler. A newer call for the same class replaces any stored one, even when
     * the immediate send then succeeds. A timeOutMs of zero or less means the call never expires.
     */
    public void scheduleCall(final Class<? extends RemoteRequest> className,
                             final Bundle parameters, final long timeOutMs) {
        PushCore.getWorkHandler().post(new Runnable() {
            public void run() {
                PendingCall call = new PendingCall();
                call.className = className;
                call.parameters = parameters;
                call.startMs = System.currentTimeMillis();
                call.timeOutMs = timeOutMs;

                removePendingCalls(className);

                if (!trySendCall(call)) {
                    synchronized (pendingCalls) {
                        pendingCalls.add(call);
                        sortPendingCalls();
                    }

                    // Broadcasting the stub asks peers to handshake, which ends in
                    // onChannelConnected replaying this call.
                    sendChannelBroadcast();
                }
            }
        });
    }

    public void addListener(ConnectedCallback callback) {
        synchronized (listeners) {
            listeners.add(callback);
        }
    }

    /**
     * Succeeds only when the peer returns a non-null bundle. A missing or dead channel, or any
     * exception, counts as failure.
     */
    private boolean trySendCall(PendingCall call) {
        boolean result = false;
        try {
            if (channelWrapper != null &&
                    channelWrapper.channel.asBinder().isBinderAlive()) {
                Bundle bundle = channelWrapper.channel.sendRequest(channel, call.className.getName(), call.parameters);
                if (bundle != null) {
                    result = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    private void removePendingCalls(Class<? extends RemoteRequest> className) {
        synchronized (pendingCalls) {
            Iterator<PendingCall> iterator = pendingCalls.iterator();
            while (iterator.hasNext()) {
                PendingCall call = iterator.next();
                // Compares Class objects by identity.
                if (call.className == className) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Below API 18 this puts the binder in through putIBinder by reflection. If that fails, the
     * broadcast goes out without a binder, and the receiver in ChannelManager ignores it.
     */
    private void sendChannelBroadcast() {
        Intent intent = new Intent();
        intent.setPackage(PushCore.getContext().getPackageName());
        intent.setAction("push_core_core_channel_broadcast");

        Bundle bundle = new Bundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder("key_core_connect_binder", channel.asBinder());
        } else {
            try {
                Method method = Bundle.class.getMethod("putIBinder", new Class[] {String.class, IBinder.class});
                method.setAccessible(true);
                method.invoke(bundle, "key_core_connect_binder", channel.asBinder());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        intent.putExtra("key_data_bundle", bundle);

        PushCore.getContext().sendBroadcast(intent);
    }

    /**
     * Reached from another process's handshake through RemoteRequestHandler. The replay itself is
     * posted to the work handler.
     */
    void onChannelConnected(ChannelWrapper channelWrapper) {
        synchronized (this) {
            this.channelWrapper = channelWrapper;
        }

        PushCore.getWorkHandler().post(new Runnable() {
            public void run() {
                synchronized (pendingCalls) {
                    Iterator<PendingCall> iterator = pendingCalls.iterator();
                    while (iterator.hasNext()) {
                        PendingCall call = iterator.next();
                        // Example: with startMs 1000, timeOutMs 500 and a current time of 1600,
                        // the age is 600 > 500, so the call is discarded without being sent.
                        if (call.timeOutMs > 0 &&
                                (System.currentTimeMillis() - call.startMs) > call.timeOutMs) {
                            iterator.remove();
                            continue;
                        }

                        // Stops at the first failed send, leaving that call and all later ones
                        // queued, in order, for the next connection.
                        if (!trySendCall(call)) {
                            break;
                        }

                        iterator.remove();
                    }

                    sortPendingCalls();
                }

                // Listeners are notified after every connection, even when some queued calls were
                // not sent.
                synchronized (listeners) {
                    for (ConnectedCallback callback : listeners) {
                        callback.onConnected();
                    }
                }
            }
        });
    }

    /**
     * Sorts by ascending startMs so the oldest calls are replayed first. Collections.sort is
     * stable, so calls with equal times keep their insertion order.
     */
    private void sortPendingCalls() {
        synchronized (pendingCalls) {
            Collections.sort(pendingCalls, new Comparator() {
                public int compare(Object lhs, Object rhs) {
                    PendingCall left = (PendingCall) lhs;
                    PendingCall right = (PendingCall) rhs;

                    return compareCalls(left, right);
                }

                public int compareCalls(PendingCall left, PendingCall right) {
                    if (left.startMs < right.startMs) {
                        return (-1);
                    } else if (left.startMs == right.startMs) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    public interface ConnectedCallback {
        void onConnected();
    }

    /**
     * One deferred request: the RemoteRequest class to run remotely, its parameters, and its
     * timing.
     */
    private static class PendingCall {
        private Class className;
        private long startMs;
        private long timeOutMs;
        private Bundle parameters;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("function")
                    .append("=")
                    .append(className.getName())
                    .append(", ");

            builder.append("start")
                    .append("=")
                    .append(startMs)
                    .append(", ");

            builder.append("timeout")
                    .append("=")
                    .append(timeOutMs);

            return builder.toString();
        }
    }

    private interface Holder {
        ChannelProxyManager instance = new ChannelProxyManager();
    }
}
