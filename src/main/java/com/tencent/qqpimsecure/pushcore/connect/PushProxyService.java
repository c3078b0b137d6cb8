/*
 * Bound service that relays requests between binder clients and the listener from ConnectManager.
 * onCreate gives the listener a ConnectHost whose dispatch broadcasts a request to every
 * IPushClient registered through the stub. Calls arriving on the stub go to the listener's
 * onRequest. Client registration and removal are reported as onActivated and onDeactivated, and
 * destruction as onDisconnected.
 */
package com.tencent.qqpimsecure.pushcore.connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.tencent.qqpimsecure.pushcore.IPushClient;
import com.tencent.qqpimsecure.pushcore.IPushConnection;
import com.tencent.qqpimsecure.pushcore.common.PushCore;

public class PushProxyService extends Service {
    private ProxyStub stub;

    private ConnectListener dispatcher;

    /**
     * Returns true only when at least one client is registered and every client call succeeds; the
     * first failure stops the loop and returns false. Clients are walked from the last index down
     * to 0.
     */
    private ConnectHost requestCallback = new ConnectHost() {
        @Override
        public boolean dispatch(int requestType, int[] ids, Bundle data, Bundle result) {
            ProxyStub stub = PushProxyService.this.stub;
            boolean sent = false;
            // After onUnbind or onDestroy clears stub, dispatch sends nothing and returns false.
            if (stub != null) {
                //set data application classLoader as default
                result.setClassLoader(getClassLoader());
                RemoteCallbackList<IPushClient> mClients = stub.mClients;
                //send push message
                int count = mClients.beginBroadcast();
                // Every beginBroadcast must be matched by a finishBroadcast, which is why the
                // finally block and the else branch both call it.
                if (count > 0) {
                    try {
                        while (count > 0) {
                            count--;
                            try {
                                stub.mClients.getBroadcastItem(count).sendRequest(requestType, ids, data, result);
                                sent = true;
                            } catch (Throwable e) {
                                e.printStackTrace();
                                sent = false;
                                break;
                            }
                        }
                    } finally {
                        mClients.finishBroadcast();
                    }
                } else {
                    mClients.finishBroadcast();
                }
            }
            return sent;
        }

        @Override
        public Context getContext() {
            return PushProxyService.this;
        }

    };

    @Override
    public void onCreate() {
        PushCore.setAppContext(getApplicationContext());
        dispatcher = ConnectManager.getInstance().getListener();
        dispatcher.onConnected(requestCallback);
    }

    /**
     * Reuses one stub while bound; a stub created after onUnbind starts with an empty client list.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (stub == null) {
            stub = new ProxyStub();
        }
        return stub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stub = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stub = null;
        dispatcher.onDisconnected();
        dispatcher = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private class ProxyStub extends IPushConnection.Stub {
        private RemoteCallbackList<IPushClient> mClients = new RemoteCallbackList<IPushClient>();


        @Override
        public void sendRequest(int requestType, int[] ids, Bundle data, Bundle result) throws RemoteException {
            dispatcher.onRequest(requestType, ids, data, result);
        }

        @Override
        public void registerClient(IPushClient client) throws RemoteException {
            mClients.register(client);
            dispatcher.onActivated();
        }

        @Override
        public void unRegisterClient(IPushClient client) throws RemoteException {
            mClients.unregister(client);
            dispatcher.onDeactivated();
        }

    }

}
