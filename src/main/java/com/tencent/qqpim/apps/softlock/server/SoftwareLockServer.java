/*
 * Keeps a sticky foreground service running while an app lock is open. onCreate checks the lock
 * once; if it is open, it starts the AppLockManager monitor and registers a ScreenReceiver built
 * with this service for screen on and off broadcasts. The lockOpened flag recorded there decides
 * whether onDestroy undoes that setup, so registration and unregistration stay paired even if the
 * lock state changes in between. Each start re-checks the lock and reuses one lazily created
 * SoftLockChecker. onStartCommand puts the service in the foreground under notification id 1001
 * and, on API 18 and up, also starts InnerService.
 */
package com.tencent.qqpim.apps.softlock.server;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.tencent.qqpim.apps.softlock.logic.SoftLockChecker;
import com.tencent.qqpim.apps.softlock.manager.AppLockManager;
import com.tencent.wscl.wslib.platform.Logger;

public class SoftwareLockServer extends Service {

    static final String logTag = SoftwareLockServer.class.getSimpleName();

    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    /**
     * A snapshot of hasOpenLock taken in onCreate and never updated afterwards.
     */
    private boolean lockOpened;
    private SoftLockChecker lockHelper;

    private static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(logTag, "onCreate()");
        try {
            // application lock opened ?
            lockOpened = AppLockManager.getInstance().hasOpenLock();
            if (lockOpened) {
                Logger.i(logTag, "onCreate() has open app lock");
                AppLockManager.getInstance().startMonitor();
                registerScreenReceiver();
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.i(logTag, "onStart()");
        boolean open = AppLockManager.getInstance().hasOpenLock();
        if (open) {
            try {
                // Created on the first start that finds the lock open, then reused for later
                // starts of the same service instance.
                if (lockHelper == null) {
                    lockHelper = new SoftLockChecker();
                }
                lockHelper.handleStart(this);
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.e(logTag, "onstar t = " + e.toString());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the monitor and unregisters the receiver only if onCreate registered them.
            // Unregistering a receiver that was never registered would throw, although the catch
            // would absorb it.
            if (lockOpened) {
                AppLockManager.getInstance().stopMonitor();
                // unregister receiver
                unregisterReceiver(screenReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void registerScreenReceiver() {
        IntentFilter mScreenStateFilter = new IntentFilter();
        mScreenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, mScreenStateFilter);
    }

    public static Boolean isAppLockEnabled() {
        return AppLockManager.getInstance().isEnabled();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 18, the service only enters the foreground with an empty Notification.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1001, new Notification());
        } else {
            // From API 18, InnerService is started first; it uses the same notification id 1001 as
            // this service.
            startService(new Intent(this, InnerService.class));
            startForeground(1001, new Notification());
        }
        // The base onStartCommand is what calls onStart, so the lock check there runs after the
        // service is already in the foreground.
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent if there is nothing pending.
        return START_STICKY;
    }

    public static class InnerService extends Service {

        // enters and leaves the foreground with the same notification id, then stops itself
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1001, new Notification());
            // Passing true removes the notification posted under id 1001 for this service before
            // it stops.
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            Logger.i(logTag, "innerService create()");
            super.onCreate();
        }
    }

}
