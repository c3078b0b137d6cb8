/*
 * Client side of the binder link to PushProxyService, with all state changes made on the handler
 * that init builds from the caller's looper. handle tries to send a request at once; if the
 * connection is missing or dead, the request is queued and a MSG_QUEUE message binds the service.
 * MSG_CONNECTED then registers clientStub and drains the queue. Requests pushed back by the
 * service arrive on clientStub, are re-parcelled and posted to the registered push service. Each
 * send, receive or connect re-arms a 20 second timer that unbinds the service when it fires.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import app.push.service.PushServiceRegistry;
import app.pushstatus.PushDispatcher;
import com.tencent.qqpimsecure.pushcore.IPushClient;
import com.tencent.qqpimsecure.pushcore.IPushConnection;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushManager;

public class ServiceConnector extends BaseConnect {
    /**
     * Null until init runs, so init must come before every other call.
     */
    private ConnectHandler handler;


    private Context context;
    private IPushConnection remoteConnection;
    /**
     * True once clientStub is registered on the current remoteConnection; cleared on unbind or
     * disconnect so that a new connection registers again.
     */
    private boolean clientRegistered = false;

    /**
     * Binder callbacks only turn into handler messages; removing pending ones first keeps at most
     * one of each kind queued.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            handler.removeMessages(ConnectHandler.MSG_CONNECTED);
            Message msg = handler.obtainMessage();
            msg.what = ConnectHandler.MSG_CONNECTED;
            msg.obj = iBinder;
            handler.sendMessage(msg);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            handler.removeMessages(ConnectHandler.MSG_DISCONNECTED);
            handler.sendEmptyMessage(ConnectHandler.MSG_DISCONNECTED);
        }
    };

    /**
     * Called by the service on a binder thread. ids must hold at least a source and a code, so
     * shorter arrays and bundles that fail conversion are dropped. Type 3 goes to
     * PushManager.dispatch and type 4 to PushDispatcher.showNotification, both on the handler
     * thread. Other types are ignored but still re-arm the release timer.
     */
    private IPushClient.Stub clientStub = new IPushClient.Stub() {
        @Override
        public void sendRequest(final int requestType, final int[] ids, Bundle data, Bundle result) throws RemoteException {
            //Received message
            if (ids == null || ids.length < 2) {
                return;
            }
            final int requestSource = ids[0];
            final int requestCode = ids[1];
            final Bundle converted = convertBundle(requestSource, requestCode, data);
            if(converted == null) {
                return;
            }
            switch (requestType) {
                case 3:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PushData data = new PushData(converted);
                            PushManager pushManager = (PushManager) PushServiceRegistry.getInstance().getService(10003);
                            pushManager.dispatch(data.getResponseType(), data.getBusinessId(), data);

                        }
                    });
                    break;
                case 4:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PushData data = new PushData(converted);
                            PushDispatcher pushManager = (PushDispatcher) PushServiceRegistry.getInstance().getService(10003);
                            pushManager.showNotification(data);
                        }
                    });
                    break;
                default:
                    break;
            }
            //断开链接时，保证连接释放
            handler.removeMessages(ConnectHandler.MSG_DISCONNECT_RETRY);
            handler.sendEmptyMessageDelayed(ConnectHandler.MSG_DISCONNECT_RETRY, 20 * 1000);

        }
    };

    /**
     * Lets another component start a bind attempt with the push_core_to_connect_broadcast action.
     * It runs on the handler thread because init registers it with that handler.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("push_core_to_connect_broadcast")) {
                handler.removeMessages(ConnectHandler.MSG_QUEUE);
                handler.sendEmptyMessage(ConnectHandler.MSG_QUEUE);
            }
        }
    };

    private ServiceConnector() {
    }

    public static ServiceConnector getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Uses the application context for binding and the receiver; a failed receiver registration is
     * printed and ignored.
     */
    public void init(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        handler = new ConnectHandler(looper);

        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction("push_core_to_connect_broadcast");
        try {
            this.context.registerReceiver(connectReceiver, connectFilter, null, handler);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handle(final int type, final int[] ids, final Bundle data, final ResponseCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle result = callback == null ? null : new Bundle();
                if (dispatch(type, ids, data, result)) {
                    if (callback != null) {
                        callback.onResult(true, result);
                    }
                } else {
                    Request request = Request.create(type, ids, data, callback);
                    enqueue(request);
                    handler.removeMessages(ConnectHandler.MSG_QUEUE);
                    handler.sendEmptyMessage(ConnectHandler.MSG_QUEUE);
                }
            }
        });
    }

    @Override
    protected boolean dispatch(int type, int[] ids, Bundle data, Bundle result) {
        boolean sent = false;
        // The connection counts as usable only if the proxy, its binder and the remote process are
        // all alive.
        final boolean available = (remoteConnection != null)
                && (remoteConnection.asBinder() != null)
                && (remoteConnection.asBinder().isBinderAlive());
        if (available) {
            try {
                Bundle response = new Bundle();
                remoteConnection.sendRequest(type, ids, data, response);
                sent = true;
                // The response is copied through a Parcel with this class's loader, so the
                // caller's bundle holds entries read on this side.
                if(result != null) {
                    //Safe copy : if pacakge not exist, we will not exception
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(response);
                    parcel.setDataPosition(0);
                    Bundle sub = parcel.readBundle(this.getClass().getClassLoader());
                    result.putAll(sub);
                    parcel.recycle();
                }
                //断开链接时，保证连接释放
                handler.removeMessages(ConnectHandler.MSG_DISCONNECT_RETRY);
                handler.sendEmptyMessageDelayed(ConnectHandler.MSG_DISCONNECT_RETRY, 20 * 1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sent;
    }

    /**
     * A dead binder is released first. When bindService returns true, the queue waits for
     * MSG_CONNECTED; when binding fails or throws, or a live connection already exists, the queue
     * is processed now.
     */
    private void bindRemoteService() {
        if (remoteConnection != null) {
            IBinder remote = remoteConnection.asBinder();
            if (remote == null || !(remote.isBinderAlive())) {
                unbindRemoteService();
            }
        }
        if (remoteConnection == null) {
            Intent service = new Intent();
            service.setClassName(context, PushProxyService.class.getName());
            try {
                if (context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND)) {
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        //bindRemoteService failed,or service already in remoteConnected
        //handle requests arrived
        processQueue();
    }

    /**
     * Unregisters clientStub only if it was registered, then unbinds. An exception in either step
     * is printed and the next step still runs, and remoteConnection always ends up null.
     */
    private void unbindRemoteService() {
        if (clientRegistered) {
            try {
                remoteConnection.unRegisterClient(clientStub);

            } catch (Exception e) {
                e.printStackTrace();
            }
            clientRegistered = false;
        }
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteConnection = null;
    }


    /**
     * Serializes all connection state changes on one looper; the four codes are the message kinds
     * it handles.
     */
    private class ConnectHandler extends Handler {
        public static final int MSG_QUEUE = 0;
        public static final int MSG_CONNECTED = 1;
        public static final int MSG_DISCONNECTED = 2;
        public static final int MSG_DISCONNECT_RETRY = 3;

        private ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_QUEUE:
                    bindRemoteService();
                    break;

                //连接被断开
                case MSG_DISCONNECTED:
                    // Only local state is reset; the binding itself is left in place.
                    remoteConnection = null;
                    clientRegistered = false;
                    break;

                //远程Service连接建立
                case MSG_CONNECTED:
                    // Registers clientStub once per connection, drains the queue and starts the 20
                    // second release timer so that an idle connection is unbound.
                    remoteConnection = IPushConnection.Stub.asInterface((IBinder) msg.obj);
                    if (!clientRegistered) {
                        try {
                            remoteConnection.registerClient(clientStub);
                            clientRegistered = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    //start queued service request dispatch
                    processQueue();
                    //断开链接时，保证连接释放
                    handler.removeMessages(ConnectHandler.MSG_DISCONNECT_RETRY);
                    handler.sendEmptyMessageDelayed(ConnectHandler.MSG_DISCONNECT_RETRY, 20 * 1000);
                    break;
                // Fires 20000 ms after the last send, receive or connect, because each of these
                // removes the pending one first. The service is therefore unbound only after that
                // much quiet.
                case MSG_DISCONNECT_RETRY:
                    if (remoteConnection != null) {
                        unbindRemoteService();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Re-parcels data so its classes load through the class loader PushDispatcher reports for
     * source, or this class's loader when that is null. Null data gives an empty bundle; any
     * failure returns null, which makes sendRequest drop the message.
     */
    private Bundle convertBundle(int source, int code, Bundle data) {
        Bundle request = null;
        try {
            PushManager pushManager = (PushManager) PushServiceRegistry.getInstance().getService(10003);
            ClassLoader cl = ((PushDispatcher)pushManager).getHandlerClassLoader(source);
            if(cl == null) {
                cl = this.getClass().getClassLoader();
            }
            request = new Bundle();
            if(data != null) {
                //Safe copy : if pacakge not exist, we will not exception
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(data);
                parcel.setDataPosition(0);
                Bundle sub = parcel.readBundle(cl);
                request.putAll(sub);
                parcel.recycle();
            }
        }catch (Throwable e){
            e.printStackTrace();
            request = null;
        }

        return request;
    }

    /**
     * The Holder interface constant gives a singleton created on first getInstance.
     */
    private interface Holder{
        ServiceConnector INSTANCE = new ServiceConnector();
    }

}
