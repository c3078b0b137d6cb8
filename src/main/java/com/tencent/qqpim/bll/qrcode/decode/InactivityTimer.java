/*
 * Finishes the activity after five minutes unless the countdown is rescheduled. A single daemon
 * scheduler thread runs a FinishOnDismissListener for this. Plugging in a charger cancels the
 * pending finish through a battery broadcast receiver registered in the constructor. shutdown
 * cancels the task, stops the executor and unregisters the receiver; after that, reschedule does
 * nothing.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes an activity after a period of inactivity.
 */
public final class InactivityTimer {

    private final Activity activity;
    /**
     * Daemon threads, so a pending task does not keep the process from exiting.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> shutdownTask = null;
    private final BroadcastReceiver powerStatusReceiver = new PowerConnectionReceiver();

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        reschedule();
        activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Schedules a task to finish the activity.
     */
    public void reschedule() {
        // Any earlier pending finish is cancelled first, so at most one is queued.
        cancelTask();
        if (!executor.isShutdown()) {
            try {
                // 5 × 60 = 300 seconds. The task calls activity.finish() on the scheduler thread.
                shutdownTask = executor.schedule(new FinishOnDismissListener(activity), 5 * 60L, TimeUnit.SECONDS);
            } catch (RejectedExecutionException ree) {
                //continue
            }
        }
    }

    private void cancelTask() {
        if (shutdownTask != null) {
            // cancel(true) also interrupts the task if it is already running.
            shutdownTask.cancel(true);
            shutdownTask = null;
        }

    }

    public void shutdown() {
        cancelTask();
        executor.shutdown();
        try {
            // A second unregister throws IllegalArgumentException, which is swallowed so that
            // shutdown may be called more than once.
            activity.unregisterReceiver(powerStatusReceiver);
        } catch (IllegalArgumentException iae) {
            // already unregistered
        }
    }

    private final class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // EXTRA_PLUGGED is 0 on battery and positive for any power source; unplugging
                // again does not reschedule the finish.
                if (plugState > 0) {
                    //插入充电器停止扫码关闭扫描页功能
                    cancelTask();
                }
            }
        }
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}
