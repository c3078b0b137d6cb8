/*
 * A long-running service used below API 21 to host the lock monitor. onCreate starts monitoring
 * when the app lock is enabled and records this in lockStarted, so onDestroy stops only what it
 * started. Each start request reaches onStart through the default onStartCommand, which lets
 * LockAlarmScheduler check its alarm.
 */
package com.tencent.belnonor.apps.softlock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.wscl.wslib.platform.FileLog;

import app.defaults.LockAlarmScheduler;

public class SoftwareLockService extends Service {
    private static final String TAG = SoftwareLockService.class.getSimpleName();

    private boolean lockStarted;
    /**
     * Created lazily in onStart and kept for the life of the service, so repeated starts reuse one
     * scheduler.
     */
    private LockAlarmScheduler lockHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        FileLog.logInfo(TAG, "onCreate()");
        try {
            if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
                FileLog.logInfo(TAG, "onCreate() has open app lock");
                lockStarted = true;
                SoftwareLockLogic.getInstance().startLockMonitor();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        FileLog.logInfo(TAG, "onStart()");
        if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
            try {
                if (lockHelper == null) {
                    lockHelper = new LockAlarmScheduler();
                }
                lockHelper.checkAndSetAlarm2(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (lockStarted) {
                SoftwareLockLogic.getInstance().stopLockMonitor();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public static Boolean isUnlocked() {
        return SoftwareLockLogic.getInstance().isUserPresent();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
