/*
 * Collects channels to other processes of the app and sends named requests to them. register
 * listens for the core-channel broadcast and, after one second, sends the proxy-channel broadcast
 * so that peers announce themselves. Each announcement carries a binder, which becomes a
 * ProcessChannel; that channel is handshaken with RemoteRequestHandler on the work handler and
 * kept only if the call returns a bundle. invokeChannel and broadcastToChannels pass this
 * manager's own stub as the reply channel, and broadcastToChannels drops any peer whose call
 * fails.
 */
package com.tencent.qqpimsecure.pushcore.connect.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.tencent.qqpimsecure.pushcore.ProcessChannel;
import com.tencent.qqpimsecure.pushcore.common.BaseReceiver;
import com.tencent.qqpimsecure.pushcore.common.PushCore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelManager {
    /**
     * Local stub sent along with every remote call, so the callee can send requests back into this
     * process.
     */
    private ProcessChannel channel = new ProcessChannelStub();

    /**
     * Known peers. Every access synchronizes on the list itself.
     */
    private final List<ChannelWrapper> channelWrappers = new ArrayList();

    private BaseReceiver receiver = new BaseReceiver() {
        public void handleReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            Bundle bundle = intent.getBundleExtra("key_data_bundle");
            if (bundle == null) {
                return;
            }

            IBinder binder = null;
            // Bundle.getBinder exists from API 18. Older releases reach getIBinder by reflection,
            // and any failure leaves binder null, so the intent is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                binder = bundle.getBinder("key_core_connect_binder");
            } else {
                try {
                    Method method = Bundle.class.getMethod("getIBinder", new Class[] {String.class});
                    method.setAccessible(true);
                    Object object = method.invoke(bundle, "key_core_connect_binder");
                    if (object instanceof IBinder) {
                        binder = (IBinder)object;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (binder == null) {
                return;
            }

            try {
                final ProcessChannel remoteChannel = ProcessChannel.Stub.asInterface(binder);
                // Handshake: calling RemoteRequestHandler makes the peer adopt this process's
                // stub. A null result means the peer could not be reached, so it is not recorded.
                PushCore.getWorkHandler().post(new Runnable() {
                    public void run() {
                        ChannelWrapper wrapper = new ChannelWrapper(remoteChannel);
                        Bundle result = invokeChannel(RemoteRequestHandler.class, wrapper, null);
                        if (result != null) {
                            synchronized (channelWrappers) {
                                Iterator<ChannelWrapper> iterator = channelWrappers.iterator();
                                while (iterator.hasNext()) {
                                    ChannelWrapper item =iterator.next();
                                    // Dead peers are pruned during the duplicate scan. When a
                                    // duplicate is found, the method returns early, so only the
                                    // entries before it have been pruned.
                                    if (!item.isAlive()) {
                                        iterator.remove();
                                        continue;
                                    }

                                    if (item.isSameChannel(wrapper)) {
                                        // 已经存在，不重复添加
                                        return;
                                    }
                                }

                                // 当前管道加入管道集合
                                channelWrappers.add(wrapper);
                            }
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    private ChannelManager() {}

    public static ChannelManager getInstance() {
        return Holder.instance;
    }

    /**
     * Receiver callbacks run on PushCore's work handler, and on API 33 or later the receiver is
     * registered as not exported. A registration failure is printed, and the delayed broadcast is
     * still posted.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_core_core_channel_broadcast");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PushCore.getContext().registerReceiver(receiver, filter, null, PushCore.getWorkHandler(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                PushCore.getContext().registerReceiver(receiver, filter, null, PushCore.getWorkHandler());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 延时主动发送一下广播
        PushCore.getWorkHandler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setPackage(PushCore.getContext().getPackageName());
                intent.setAction("push_core_proxy_channel_broadcast");
                try {
                    PushCore.getContext().sendBroadcast(intent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, (1000));
    }

    /**
     * Returns a copy of the reply, re-read with this class's loader. Returns null when the wrapper
     * or its channel is null, the binder is dead, the peer returns null, or the call throws. The
     * request class is sent only by name, so the peer must be able to load it.
     */
    public Bundle invokeChannel(Class<? extends RemoteRequest> className, ChannelWrapper wrapper, Bundle parameters) {
        if (wrapper != null && wrapper.channel != null) {
            try {
                if (wrapper.channel.asBinder().isBinderAlive()) {
                    Bundle result = wrapper.channel.sendRequest(channel, className.getName(), parameters);
                    if (result != null) {
                        Bundle bundle = new Bundle();

                        Parcel parcel = Parcel.obtain();
                        parcel.writeBundle(result);
                        parcel.setDataPosition(0);

                        ClassLoader loader = getClass().getClassLoader();
                        bundle.putAll(parcel.readBundle(loader));

                        parcel.recycle();
                        return bundle;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the same request to every recorded peer while holding the list lock, and removes each
     * peer whose call returns null. The replies are otherwise discarded.
     */
    public void broadcastToChannels(Class<? extends RemoteRequest> className, Bundle parameters) {
        synchronized (channelWrappers) {
            Iterator<ChannelWrapper> iterator = channelWrappers.iterator();
            while (iterator.hasNext()) {
                ChannelWrapper wrapper = iterator.next();
                Bundle result = invokeChannel(className, wrapper, parameters);
                if (result == null) {
                    // 失败表示有问题，删除此项
                    iterator.remove();
                }
            }
        }
    }

    private interface Holder {
        ChannelManager instance = new ChannelManager();
    }
}
