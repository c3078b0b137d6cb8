/*
 * Delivers a code and message to every message callback in the list that init creates.
 */
package push.listener;

import app.push.message.PushMessageCallback;
import app.push.message.PushMessageService;

import java.util.ArrayList;
import java.util.List;

public class ListenerBroadcaster implements PushMessageService {
    private List<PushMessageCallback> listeners;
    private final Object lock = new Object();

    @Override
    public void init() {
        this.listeners = new ArrayList<PushMessageCallback>();
    }

    @Override
    public void sendMessage(int code, String message) {
        List<PushMessageCallback> cloneList;
        // The list is copied under the lock and callbacks run outside it, so a callback can change
        // the list without a concurrent-modification error. Changes made during delivery do not
        // affect the delivery in progress, and null entries are skipped.
        synchronized (lock) {
            cloneList = new ArrayList<PushMessageCallback>(listeners);
        }
        for (PushMessageCallback callback : cloneList) {
            if (callback != null) {
                callback.onMessage(code, message);
            }
        }
    }
}
