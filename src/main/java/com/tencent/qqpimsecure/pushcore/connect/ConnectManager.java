/*
 * Singleton that routes requests from push windows to a remote ConnectHost and builds push windows
 * from requests the host sends in. handle runs on the work looper: it dispatches at once when a
 * host is set and marked active, and otherwise queues the request and broadcasts a connect intent.
 * A later activation drains that queue through processQueue. Host changes, activation state and
 * the broadcast all go through ConnectHandler, so remoteHost and connected are written only on
 * that looper. An onRequest of type 1 creates the PushWindow named in the push data, registers it,
 * and gives it a RequestHandler that stamps business ids onto its requests.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import app.image.ImageRequestor;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.qqpimsecure.pushcore.ui.PushPanel;
import com.tencent.qqpimsecure.pushcore.ui.PushWindow;
import com.tencent.qqpimsecure.pushcore.ui.PushWindowHost;

import java.util.ArrayList;
import java.util.List;

public class ConnectManager extends BaseConnect {
    /**
     * Registered push windows. Every read and write synchronizes on the list itself.
     */
    private final List<PushWindow> listeners = new ArrayList();
    /**
     * Written only by handler message 4, and set to null after onDisconnected.
     */
    private volatile ConnectHost remoteHost;
    /**
     * True between the activation and deactivation messages. dispatch requires this flag as well
     * as a host.
     */
    private boolean connected = false;
    /**
     * Application context captured in onConnected. The connect broadcast and window init both use
     * it, so onConnected must have run before them.
     */
    private Context context;

    private ConnectListener listener = new ConnectListener() {
        public void onConnected(ConnectHost host) {
            context = host.getContext().getApplicationContext();

            // The host change goes through the handler so that it is ordered with activation and
            // queue draining on the same looper.
            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = host;

            handler.sendMessage(message);
        }

        public void onActivated() {
            // Removing any pending message first collapses repeated activations into a single
            // message.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }

        public void onDeactivated() {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }

        public void onDisconnected() {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = null;

            handler.sendMessage(message);
        }

        public void onRequest(int type, int[] args, Bundle bundle, Bundle result) {
            switch (type) {
                case 1:
                    // The checks short-circuit in order, so args[1] is read only after args is
                    // known to have exactly two entries.
                    ImageRequestor requestor = PushCore.getRequestInterceptor();
                    if (requestor == null ||// requestor 无效
                            args == null ||// 参数无效
                            (args != null && args.length != 2) ||// 参数无效
                            (args[1] < 0)) {// 索引有问题
                        // 其它情况走 SDK 自己的流程
                        ClassLoader loader = getClass().getClassLoader();
                        handleBundle(bundle, loader);
                        return;
                    }

                    // 交给拦截器处理
                    ImageRequestor.Callback callback= new ImageRequestor.Callback() {
                    };

                    requestor.requestImage(args[0], args[1], callback);
                    break;
                case 2:
                    // Type 2 asks every registered window to dismiss itself later.
                    synchronized (listeners) {
                        for (PushWindow window : listeners) {
                            window.dismissLater();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Bound to PushCore's work looper. handle, handleBundle and all state messages run there, in
     * the order they were posted.
     */
    private ConnectHandler handler = new ConnectHandler(PushCore.getWorkHandler().getLooper());

    private ConnectManager() {
    }

    public static ConnectManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns at once. A failed dispatch, including the case where no host is active, is queued
     * and retried when activation drains the queue; queued requests older than one minute are
     * dropped without calling their callback.
     */
    public void handle(final int type, final int[] args, final Bundle bundle, final ResponseCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                Bundle result = null;
                if (callback == null) {
                    result = null;
                } else {
                    result = new Bundle();
                }
                // 可以直接分发
                if (dispatch(type, args, bundle, result)) {
                    if (callback != null) {
                        callback.onResult(true, result);
                    }
                // 需要入队列，然后发送广播
                } else {
                    Request request = Request.create(type, args, bundle, callback);
                    enqueue(request);

                    // Collapses repeated wake-ups into one connect broadcast.
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * The host writes into a private bundle. Its contents reach result only when the host returns
     * true, after a Parcel round-trip that re-reads them with this class's loader. Returns false
     * without calling the host when it is unset or inactive.
     */
    protected boolean dispatch(int type, int[] args, Bundle bundle, Bundle result) {
        if (remoteHost != null && connected) {
            Bundle response = new Bundle();
            boolean ret = remoteHost.dispatch(type, args, bundle, response);
            if (ret && result != null) {
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(response);
                parcel.setDataPosition(0);

                ClassLoader loader = getClass().getClassLoader();
                result.putAll(parcel.readBundle(loader));

                parcel.recycle();
            }
            return ret;
        }
        return false;
    }

    public ConnectListener getListener() {
        return listener;
    }

    /**
     * Returns the first registered window that is a PushPanel with type 0, or null.
     */
    public PushPanel findPrimaryListener() {
       synchronized (listeners) {
           for (PushWindow window : listeners) {
               if ((window instanceof PushPanel) &&
                       (window.getType() == 0)) {
                   return (PushPanel)window;
               }
           }
       }

        return null;
    }

    /**
     * Same search as findPrimaryListener, but for a PushWindowHost.
     */
    public PushWindowHost findSecondaryListener() {
        synchronized (listeners) {
            for (PushWindow window : listeners) {
                if ((window instanceof PushWindowHost) &&
                        (window.getType() == 0)) {
                    return (PushWindowHost)window;
                }
            }
        }

        return null;
    }

    /**
     * Runs on the work looper. Any exception is printed and ends the handling of this bundle.
     */
    private void handleBundle(final Bundle bundle, final ClassLoader loader) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    // Copies the bundle through a Parcel so the push data is unmarshalled with the
                    // given loader.
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(bundle);
                    parcel.setDataPosition(0);

                    Bundle data = new Bundle();
                    data.putAll(parcel.readBundle(loader));

                    parcel.recycle();
                    final PushData pushData = new PushData(data);

                    String className = pushData.getControlClass();
                    if (className != null) {
                        // The class is loaded without being initialized. It must be a PushWindow
                        // and must have an accessible no-arg constructor for newInstance.
                        Class<?> clazz = Class.forName(className, false, loader);
                        if (!PushWindow.class.isAssignableFrom(clazz)) {
                            return;
                        }
                        final PushWindow window = (PushWindow) clazz.newInstance();
                        synchronized (listeners) {
                            // The window is registered before init, so the lookups and type-2
                            // dismissals can already find it.
                            listeners.add(window);
                        }

                        RequestHandler requestHandler =
                                new RequestHandler() {
                            // Read once from the push data and stamped into every request this
                            // window sends.
                            private int businessId = pushData.getBusinessId();
                            private int parserKey = pushData.getBusinessDataParserKey();

                            public void handle(int type, int[] args, Bundle extras, ResponseCallback callback) {
                                Bundle bundle = new Bundle();
                                bundle.putAll(extras);

                                // A request of type 3 unregisters the window, unless the window
                                // reports type 4.
                                if (type == 3) {
                                    if (window.getType() != 4) {
                                        synchronized (listeners) {
                                            listeners.remove(window);
                                        }
                                    }
                                }

                                // A caller's array of length 2 is overwritten in place; any other
                                // array, or null, is replaced by a new one. For example, args {7}
                                // becomes {businessId, parserKey}.
                                args = (args == null || args.length != 2)
                                        ? new int[2]
                                        : args;
                                args[0] = businessId;
                                args[1] = parserKey;

                                // From here the request takes the normal route: either immediate
                                // dispatch, or the queue plus a connect broadcast.
                                ConnectManager.this.handle(type, args, bundle, callback);
                            }
                        };
                        window.init(context, pushData, requestHandler);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private class ConnectHandler extends Handler {
        private ConnectHandler(Looper looper) {
            super(looper);
        }

        /**
         * Case 1 sets connected before draining the queue, so the queued dispatches can reach the
         * host.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // onActivate
                    connected = true;
                    processQueue();
                    break;
                case 2:
                    // onDeactivate
                    connected = false;
                    break;
                case 3:
                    // 发送连接广播
                    Intent intent = new Intent();
                    // Limited to this app's package, and needs the context set by onConnected.
                    intent.setPackage(context.getPackageName());
                    intent.setAction("push_core_to_connect_broadcast");

                    context.sendBroadcast(intent);
                    break;
                case 4:
                    // 更新远端 host
                    if (msg.obj == null) {
                        remoteHost = null;
                    } else if (msg.obj instanceof ConnectHost) {
                        remoteHost = ((ConnectHost) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * The singleton is created by class initialization on the first call to getInstance.
     */
    private interface InstanceHolder {
        ConnectManager instance = new ConnectManager();
    }
}
