/*
 * Client-side proxy that binds to EventManagerService and forwards calls to its IEventManager
 * binder, with one shared instance per process created through a holder class. init must run
 * first: it starts a private handler thread, takes serviceLock, then starts and binds the service,
 * and onServiceConnected stores the binder and releases the lock. Each forwarding method takes the
 * same fair lock and returns a fallback when no binder is stored; otherwise it makes one remote
 * call and unlocks in finally, so callers queue behind the connection and behind each other.
 * Activity switches are checked against listeners and then sent asynchronously from the handler
 * thread.
 */
package com.tencent.ep.eventreporter.impl.eventmgr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import core.ServiceHub;

import dralerex.IEventManager;

import filter.ActivityFilter;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import com.tencent.wscl.wslib.platform.Logger;

import app.thread.TaskScheduler;

public class EventManagerProxy {
    /**
     * Binder proxy for the remote service. It is null until onServiceConnected, and every
     * forwarding method checks it under serviceLock before use.
     */
    private IEventManager remoteService;

    /**
     * A fair lock hands itself to waiting threads in arrival order. It guards remoteService and
     * also acts as the hold that makes early calls wait for the connection.
     */
    private ReentrantLock serviceLock = new ReentrantLock(true);

    /**
     * Handler on the thread created in init. reportActivitySwitch posts to it, so init must have
     * completed successfully before any switch is reported.
     */
    private Handler workHandler;

    /**
     * The holder class is initialized only on the first getInstance call, so JVM class
     * initialization creates the instance lazily and exactly once, even when the first calls are
     * concurrent.
     */
    private static class SingletonHolder {
        private static EventManagerProxy INSTANCE = new EventManagerProxy();
    }

    public static EventManagerProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wraps the raw binder as IEventManager and releases the lock taken in init, which lets queued
     * calls proceed.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("EventManagerProxy", "onServiceConnected");

            remoteService = IEventManager.Stub.asInterface(service);

            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Filters consulted by reportActivitySwitch. The copy-on-write list lets it be iterated while
     * another thread modifies it.
     */
    private CopyOnWriteArrayList<ActivityFilter> listeners = new CopyOnWriteArrayList<ActivityFilter>();

    /**
     * Forwards to the remote getState, which the service answers with the next sequence number.
     * Returns -1 when no binder is stored or the call throws.
     */
    public int allocSeqId() {
        Logger.d("EventManagerProxy", "requestAllocSeqId");
        try {
            serviceLock.lock();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The lock is released before this early return because the finally below covers only the
        // remote call.
        if (remoteService == null) {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return -1;
        }

        try {
            return remoteService.getState();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Forwards to the remote flush, which makes the service request a delayed report. Does nothing
     * when no binder is stored.
     */
    public void reportExtraActive() {
        Logger.d("EventManagerProxy", "reportExtraActive");
        try {
            serviceLock.lock();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (remoteService == null) {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }

        try {
            remoteService.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Despite its name, this forwards to the remote clear, which makes the service post its V2
     * report task. Does nothing when no binder is stored.
     */
    public void notifyExtraActive() {
        Logger.d("EventManagerProxy", "reportExtraActive");
        try {
            serviceLock.lock();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (remoteService == null) {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }

        try {
            remoteService.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Runs in a fixed order: thread, looper, handler, lock, then start and bind. Any early return
     * happens before the lock is taken and leaves workHandler unset.
     */
    public void init(Context context) {
        HandlerThread mainThread = ServiceHub.getService(TaskScheduler.class).createHandlerThread(EventManagerProxy.class.getName());
        if (mainThread == null) {
            return;
        }

        mainThread.start();

        Looper mainLooper = mainThread.getLooper();

        if (mainLooper == null) {
            return;
        }

        workHandler = new Handler(mainLooper);
        if (workHandler == null) {
            return;
        }

        // Held until the service connection is established, when init runs on the main thread.
        try {
            serviceLock.lock();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Intent serviceIntent = new Intent(context, EventManagerService.class);
        boolean isServiceOnline = false;
        try {
            // startService returns null when the service cannot be found. In that case binding is
            // skipped and isServiceOnline stays false.
            ComponentName p = context.startService(serviceIntent);
            if (p != null) {
                // Flag 0 means binding does not create the service by itself; the startService
                // call just above is what brings it up.
                isServiceOnline = context.bindService(serviceIntent, serviceConnection, 0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // onServiceConnected runs on the main thread and can release the hold only if init ran there.
        if (!isServiceOnline || Looper.myLooper() != Looper.getMainLooper()) {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        Logger.d("EventManagerProxy", "bindService EventManagerService " + isServiceOnline);
    }

    /**
     * Returns the remote session id. Falls back to "service_error" when no binder is stored or the
     * call throws.
     */
    public String fetchSessionId() {
        Logger.d("EventManagerProxy", "getSessionId");
        String sessionId = "service_error";

        try {
            serviceLock.lock();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (remoteService == null) {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return sessionId;
        }

        try {
            sessionId = remoteService.getSessionId();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                serviceLock.unlock();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        Logger.d("EventManagerProxy", "got SessionId " + sessionId);
        return sessionId;
    }

    /**
     * Drops the switch if any non-null filter excludes the activity. Otherwise it posts the work
     * so the caller never blocks on the lock or the remote call, and goBackground reaches the
     * service's setActivitySwitch, where true marks the app as backgrounded.
     */
    public void reportActivitySwitch(Activity activity, final boolean goBackground) {
        Logger.d("EventManagerProxy", "reportActivitySwitch");

        for (ActivityFilter listener : listeners) {
            if (listener != null && listener.isExcluded(activity)) {
                return;
            }
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d("EventManagerProxy", "reportActivitySwitchAsync");

                    // The lock is taken on the handler thread, so any wait for the connection
                    // happens there rather than on the caller's thread.
                    serviceLock.lock();
                    remoteService.setActive(goBackground);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        serviceLock.unlock();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });
    }
}
