/*
 * Watches the raw contacts table and turns contact database changes and start commands into tasks
 * on a TaskQueue. onCreate starts a dedicated HandlerThread, and its Handler both runs the
 * observer's callbacks and receives the message codes. On that thread, handleMessage maps each
 * code to a TaskQueue.enqueue value. A start command posts code 2 when the intent's ACTION extra
 * is 2 and code 1 otherwise, then registers the observer again. onDestroy unregisters the observer
 * and quits the thread.
 */
package com.tencent.belnonor.apps.recoverdeletedcontact.monitor;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import app.util4.ServiceStarter;
import com.tencent.wscl.wslib.platform.FileLog;

import doctor.stats.RunningState;
import taskqueue.TaskQueue;

public class MonitorContactDBChangeService extends Service {

    /**
     * Created in onCreate; handleMessage ignores every message while it is null.
     */
    private TaskQueue syncManager;

    private ContactChangeHandlerThread handlerThread;

    private Handler handler = null;

    private ContentObserver changeObserver;

    @Override
    public void onCreate() {
        FileLog.logDebug("MonitorContactDBChangeService", "onCreate");
        super.onCreate();
        syncManager = new TaskQueue();
        handlerThread = new ContactChangeHandlerThread("MonitorContactDBChangeService");
        handlerThread.start();
        // The thread itself is the Handler callback, so messages are handled on that thread's
        // looper rather than the main thread.
        handler = new Handler(handlerThread.getLooper(), handlerThread);
        changeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                FileLog.logInfo("MonitorContactDBChangeService", "onChange");
                // Debounces bursts of changes: each change cancels the pending code 0 and
                // schedules a new one, so changes at 0 s and 3 s with the 5 s delay produce one
                // message at 8 s.
                handler.removeMessages(0);
                // The longer 20 s delay applies when RunningState reports recent activity.
                if (RunningState.isRecentlyRunning()) {
                    handler.sendEmptyMessageDelayed(0, 20000L);
                } else {
                    handler.sendEmptyMessageDelayed(0, 5000L);
                }
            }
        };
        handler.sendEmptyMessage(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLog.logInfo("MonitorContactDBChangeService", "onStartCommand");
        ServiceStarter.startForegroundIfNeeded(intent, this);
        // A null intent posts no message, but the observer is still registered below.
        if (intent != null) {
            int monitorAction = intent.getIntExtra("ACTION", -1);
            if (monitorAction == 2) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        try {
            ContentResolver resolver = this.getContentResolver();
            // Registration runs on every start command, replacing any earlier registration.
            resolver.unregisterContentObserver(changeObserver);
            // notifyForDescendants is false, so changes under child URIs of RawContacts are not
            // reported.
            resolver.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, changeObserver);
        } catch (Throwable e) {
            FileLog.logInfo("MonitorContactDBChangeService", e.getMessage());
            try {
                FileLog.logInfo("MonitorContactDBChangeService", "stopSelf");
                // If registration throws, the service stops itself rather than keep running
                // without an observer.
                stopSelf();
            } catch (Exception e1) {
                FileLog.logInfo("MonitorContactDBChangeService", e1.getMessage());
            }
        }
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: the system does not recreate the service after killing it unless a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        FileLog.logInfo("MonitorContactDBChangeService", "onDestroy");
        if (changeObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(changeObserver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (null != handler) {
            // Only the debounced code 0 is removed here; quitting the thread's looper next
            // discards whatever else is still queued.
            handler.removeMessages(0);
        }
        if (null != handlerThread) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLog.logDebug("MonitorContactDBChangeService", "onBind");
        return null;
    }

    private class ContactChangeHandlerThread extends HandlerThread implements Handler.Callback {

        ContactChangeHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (syncManager == null) {
                // Returning false here and below lets the Handler's own handleMessage run as well.
                return false;
            }
            FileLog.logInfo("MonitorContactDBChangeService", "handleMessage:" + msg.what);
            switch (msg.what) {
                // Codes map to enqueue values: 0 (a contact change) to 2, 1 to 1 and 2 to 3; an
                // unknown code enqueues nothing.
                case 0:
                    syncManager.enqueue(2);
                    break;
                case 1:
                    syncManager.enqueue(1);
                    break;
                case 2:
                    syncManager.enqueue(3);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

}
