/*
 * Logs each lifecycle callback and, on every start command, hands the intent and the service to
 * ServiceStarter.startForegroundIfNeeded, then lets the system drop the service rather than
 * recreate it.
 */
package com.tencent.qqpim.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.ServiceStarter;

public class BelnoNorBackgroundService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        FileLog.logDebug("BelnoNorBackgroundService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        FileLog.logDebug("BelnoNorBackgroundService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Only logs; unlike onCreate it does not call the superclass method.
        FileLog.logDebug("BelnoNorBackgroundService", "onStar");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        FileLog.logDebug("BelnoNorBackgroundService", "onStartCommand");
        ServiceStarter.startForegroundIfNeeded(intent, this);
        // START_NOT_STICKY: after the process is killed the system does not restart this service
        // until something starts it again.
        return START_NOT_STICKY;
    }


}
