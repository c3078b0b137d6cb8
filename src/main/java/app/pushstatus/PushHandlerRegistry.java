/*
 * Keeps one process's per-business result callbacks, action observers and content-list callbacks,
 * and mirrors them across the multiprocess channel. Registering a callback, or any new connection,
 * sends the full set of registered business ids through HandlerRegistrar. The first content-list
 * request sends an add-status call. The remote handlers in this package call back into hasHandler,
 * dispatch, checkHandled, handleRequest and deliverContent. init must run first because it creates
 * every collection, and after that all access to them happens while holding this object's monitor.
 */
package app.pushstatus;

import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.qqpimsecure.pushcore.api.handle.ActionCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.ContentListCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushHandler;
import com.tencent.qqpimsecure.pushcore.api.handle.ResultCallback;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelProxyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushHandlerRegistry implements PushHandler, ChannelProxyManager.ConnectedCallback {
    /**
     * Result callbacks keyed by business id, one per id; a later registration for the same id
     * replaces the earlier one.
     */
    private SparseArray<ResultCallback> handlers;
    private Set<Integer> handlerIds;
    /**
     * Observers told about every dispatched result, whatever its business id.
     */
    private List<ActionCallback> observers;
    /**
     * Content-list callbacks, kept free of duplicates by loadContents.
     */
    private List<ContentListCallback> contentCallbacks;

    /**
     * Nothing is dispatched locally; the bundle goes over the channel to DispatchHandler with
     * 5000L as the last argument, where the other scheduled calls here pass -1L.
     */
    @Override
    public void handlePush(PushData data) {
        Bundle bundle = data.getBundle();
        ChannelProxyManager.getInstance().scheduleCall(DispatchHandler.class, bundle, 5000L);
    }

    /**
     * The callback for businessId, if any, runs first, then every observer in list order. The
     * inner synchronized block re-enters the same monitor, which Java allows, so it adds no extra
     * locking. All callbacks run with the lock held, so a blocking callback stalls every other
     * registry method.
     */
    @Override
    public void dispatch(int responseType, int businessId, PushData pushData) {
        synchronized (this) {
            ResultCallback handler = handlers.get(businessId);
            if (handler != null) {
                handler.onResult(businessId, responseType, pushData);
            }
            synchronized (this) {
                for (ActionCallback callback : observers) {
                    callback.onAction(businessId, responseType, pushData);
                }
            }
        }
    }

    /**
     * Stores or replaces the callback, then republishes the whole id set so the other side sees
     * the change.
     */
    @Override
    public void registerCallback(int businessId, ResultCallback callback) {
        synchronized (this) {
            handlers.put(businessId, callback);
            syncHandlerIds();
        }
    }

    @Override
    public void loadContents(ContentListCallback callback) {
        synchronized (this) {
            // Only the first caller triggers the add-status call. For example, with callbacks A
            // then B there is one AddStatusHandler call, made for A; calling with A again adds
            // nothing.
            if (contentCallbacks.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_add_status", true);
                ChannelProxyManager.getInstance().scheduleCall(AddStatusHandler.class, bundle, -1L);
            }
            if (!contentCallbacks.contains(callback)) {
                contentCallbacks.add(callback);
            }
        }
    }

    /**
     * Also subscribes to channel connect events, so onConnected can resend the ids.
     */
    @Override
    public void init() {
        handlers = new SparseArray<ResultCallback>();
        handlerIds = new HashSet<Integer>();
        observers = new ArrayList<ActionCallback>();
        contentCallbacks = new ArrayList<ContentListCallback>();
        ChannelProxyManager.getInstance().addListener(this);
    }

    /**
     * Copies the SparseArray keys in index order into an int array, so ids 3 and 7 give [3, 7],
     * and schedules HandlerRegistrar with it. With no callbacks an empty array is still sent. Both
     * callers hold the monitor, so size and keys stay consistent while copying.
     */
    private void syncHandlerIds() {
        Bundle bundle = new Bundle();
        int[] buff = new int[handlers.size()];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = handlers.keyAt(i);
        }
        bundle.putIntArray("key_handler_id", buff);
        ChannelProxyManager.getInstance().scheduleCall(HandlerRegistrar.class, bundle, -1L);
    }

    /**
     * Resends the full id set on every connection, so a peer that connects after registrations
     * still receives them.
     */
    @Override
    public void onConnected() {
        synchronized (this) {
            syncHandlerIds();
        }
    }

    /**
     * indexOfKey is used rather than get, so an id registered with a null callback still counts as
     * present.
     */
    boolean hasHandler(int businessId) {
        synchronized (this) {
            return handlers.indexOfKey(businessId) >= 0;
        }
    }

    /**
     * Returns -1 when no callback is registered; otherwise the callback's isSupported gives 1 or
     * 0.
     */
    int checkHandled(int businessId) {
        synchronized (this) {
            if (handlers.indexOfKey(businessId) >= 0) {
                return handlers.get(businessId).isSupported(businessId) ? 1 : 0;
            }
            return -1;
        }
    }

    /**
     * For a registered business id, the data goes to that callback's onError and its bundle
     * becomes the reply; otherwise the reply is null.
     */
    Bundle handleRequest(PushData pushData) {
        synchronized (this) {
            if (handlers.indexOfKey(pushData.getBusinessId()) >= 0) {
                handlers.get(pushData.getBusinessId()).onError(pushData);
                return pushData.getBundle();
            }
            return null;
        }
    }

    /**
     * Hands the same list to each content callback in registration order, with the lock held.
     */
    void deliverContent(List<ContentInfoForPush> contentList) {
        synchronized (this) {
            for (ContentListCallback callback : contentCallbacks) {
                callback.onContentsLoaded(contentList);
            }
        }
    }
}
