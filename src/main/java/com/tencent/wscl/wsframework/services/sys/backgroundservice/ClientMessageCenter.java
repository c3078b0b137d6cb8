/*
 * Keeps the client-side table from message what values to listener lists. Each incoming reply is
 * delivered to the listeners registered for its what, and outgoing messages are forwarded to the
 * current MessageSender. All table access is synchronized on this object, and listener callbacks
 * run while that lock is held. BgServiceClient installs the sender on connect and clears it on
 * disconnect.
 */
package com.tencent.wscl.wsframework.services.sys.backgroundservice;

import android.os.Message;
import android.util.SparseArray;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientMessageCenter implements MessageReceiver {
    private static final String TAG = "ClientMessageCenter";

    /**
     * Null until a connection is made. sendMessage returns false while it is null.
     */
    private MessageSender sender;
    private volatile SparseArray<ArrayList<MessageListener>> listenersByWhat =
            new SparseArray<ArrayList<MessageListener>>(6);

    public void setSender(final MessageSender sender) {
        this.sender = sender;
    }

    /**
     * Adds the listener once per what value. A listener already in a list is not added twice, and
     * an empty what list changes nothing.
     */
    public void registerListener(MessageListener listener, List<Integer> what) {
        synchronized (this) {
            FileLog.logDebug(TAG, "registerListener() thread name " + Thread.currentThread().getName() + " begin");
            for (int i : what) {
                ArrayList<MessageListener> listeners = listenersByWhat.get(i);
                if (listeners == null) {
                    listeners = new ArrayList<MessageListener>(1);
                    listeners.add(listener);
                    listenersByWhat.put(i, listeners);
                } else if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            FileLog.logDebug(TAG, "registerListener() thread name " + Thread.currentThread().getName() + " end");
        }
    }

    public void unregisterListener(MessageListener listener) {
        synchronized (this) {
            FileLog.logDebug(TAG, "unRegisterListener() thread name " + Thread.currentThread().getName() + " begin");
            if (listenersByWhat == null)
                return;

            int tableSize = listenersByWhat.size();
            if (tableSize <= 0)
                return;

            // Walk backwards so removing an entry does not shift the ones still to visit
            for (int i = tableSize - 1; i >= 0; i--) {
                final ArrayList<MessageListener> listeners = listenersByWhat.valueAt(i);
                if (listeners == null)
                    continue;

                final int position = listeners.indexOf(listener);
                if (position == -1)
                    continue;

                // The slot is nulled rather than removed because ArrayList.set is not a structural
                // change. A listener can therefore unregister itself from inside onMessage without
                // breaking the iterator in onReceiveMessage, and null slots are pruned there
                // later.
                listeners.set(position, null);
                // 该what对应的全部listener都被清空了，从中心删除该what
                boolean needRemove = true;
                for (MessageListener listener1 : listeners) {
                    if (listener1 != null) {
                        needRemove = false;
                        break;
                    }
                }
                // Once every slot is null, the what key is dropped, so the next registerListener
                // for it starts a new list.
                if (needRemove) {
                    final int appID = listenersByWhat.keyAt(i);
                    listenersByWhat.remove(appID);
                }
            }
            FileLog.logDebug(TAG, "unRegisterListener() thread name " + Thread.currentThread().getName() + " end");
        }
    }



    public boolean sendMessage(Message message) {
        if (sender == null) {
            FileLog.logInfo(TAG, "BgTask sendMessage mISendListener == null");
            return false;
        }
        return sender.sendMessage(message);
    }

    @Override
    public void onReceiveMessage(final Message message) {
        synchronized (this) {
            FileLog.logDebug(TAG, "onReceiveMessage() what = " + message.what + " thread name " + Thread.currentThread().getName() + " begin");

            // Messages with no listener for their what are dropped.
            final List<MessageListener> listeners = listenersByWhat.get(message.what);
            if (listeners == null || listeners.size() == 0) {
                return;
            }

            Iterator<MessageListener> iterator = listeners.iterator();
            if (iterator == null) {
                return;
            }

            while (iterator.hasNext()) {
                final MessageListener listener = iterator.next();
                if (listener == null) {
                    // Removes slots nulled by unregisterListener, so lists only shrink here.
                    iterator.remove();
                    continue;
                }
                listener.onMessage(message);
            }
            FileLog.logDebug(TAG, "onReceiveMessage() what = " + message.what + " thread name " + Thread.currentThread().getName() + " end");
        }
    }
}
