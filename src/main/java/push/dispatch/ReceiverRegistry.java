/*
 * Keeps one push handler per sub id in a lock-guarded map and subscribes to the shark service for
 * each. Registering stores the handler, calls cancelRequest for the id and then sends a fresh
 * request. Unregistering removes the handler and calls cancelRequest. Replies to every request
 * arrive at one shared listener, which dispatches them.
 */
package push.dispatch;

import android.util.SparseArray;

import com.qq.taf.jce.PrileLia;

import service.ServiceLocator;

import shark.PushHandler;
import shark.SharkService2;
import shark.Triple;

public class ReceiverRegistry {

    private final SparseArray<PushHandler> callbacks = new SparseArray<PushHandler>();

    /**
     * Shared by every register call. Each reply is routed by its stype, so a handler registered
     * under id N gets the replies whose stype is N.
     */
    private PushHandler defaultListener = new PushHandler() {
        @Override
        public Triple<Long, Integer, PrileLia> handle(int cmd, long sno, int stype, PrileLia data) {
            ReceiverRegistry.this.dispatch(cmd, sno, stype, data);
            // The reply's own values are returned whether or not a handler was found.
            return new Triple<>(sno, stype, data);
        }


    };

    private SharkService2 sender;

    private ReceiverRegistry() {
        this.sender = ServiceLocator.get(SharkService2.class);
    }

    public static ReceiverRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public void register(int subId, PushHandler callback, PrileLia data) {
        synchronized (callbacks) {
            callbacks.put(subId, callback);
        }

        sender.cancelRequest(subId, 0);
        sender.sendRequestWithCallback(subId, data, 0, defaultListener);
    }

    public void unregister(int subId) {
        synchronized (callbacks) {
            callbacks.delete(subId);
        }

        sender.cancelRequest(subId, 0);
    }

    private PushHandler getCallback(int subId) {
        synchronized (callbacks) {
            return callbacks.get(subId);
        }
    }

    public void dispatch(int cmd, long sno, int stype, PrileLia data) {
        PushHandler callback = getCallback(stype);

        if (callback != null) {
            callback.handle(cmd, sno, stype, data);
        }
    }

    private static interface InstanceHolder {
        ReceiverRegistry instance = new ReceiverRegistry();
    }
}
