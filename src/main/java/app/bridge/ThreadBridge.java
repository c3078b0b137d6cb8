/*
 * Implements DataRefreshEvent by fetching the service with id 4 from ServiceCenter on every call,
 * casting it to LegacyEntry and delegating task posting and HandlerThread creation to it.
 */
package app.bridge;

import android.os.HandlerThread;

import zalbemex.service.LegacyEntry;
import services.DataRefreshEvent;
import sysservice.ServiceCenter;

public class ThreadBridge implements DataRefreshEvent {
    @Override
    public void post(Runnable task, String tag) {
        ((LegacyEntry) ServiceCenter.get(4)).addTask(task, tag);
    }

    @Override
    public HandlerThread createThread(String name) {
        return ((LegacyEntry) ServiceCenter.get(4)).newHandlerThread(name);
    }

    @Override
    public void postOnThread(Runnable task, String threadName) {
        ((LegacyEntry) ServiceCenter.get(4)).addTaskToThread(task, threadName);
    }

    @Override
    public HandlerThread createThreadWithPriority(String name, int priority) {
        return ((LegacyEntry) ServiceCenter.get(4)).newHandlerThreadWithPriority(name, priority);
    }
}
