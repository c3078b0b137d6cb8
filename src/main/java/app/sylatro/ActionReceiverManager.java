package app.sylatro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

import adb.AppContext;

/**
 * One-shot action receivers. Each action runs its callback once, then its receiver is unregistered
 * and its alarm cancelled.
 */
public class ActionReceiverManager {
    private ConcurrentHashMap<String, ActionReceiverManager.ActionReceiver> receivers = new ConcurrentHashMap();
    private Context context;
    private Handler mainHandler;
    private AlarmScheduler alarmScheduler;

    public ActionReceiverManager(AlarmScheduler alarmScheduler) {
        this.context = AppContext.getContext();
        this.mainHandler = new Handler(ThreadUtil.getCommonLooper());
        this.alarmScheduler = alarmScheduler;
    }

    public void registerAction(String action, long intervalMsecs, Runnable callback) {
        try {
            ActionReceiverManager.ActionReceiver controller = new ActionReceiverManager.ActionReceiver(action, callback);
            // Only broadcasts from holders of AppContext.getPermission() are delivered. A null
            // handler means onReceive runs on the main thread.
            this.context.registerReceiver(controller, new IntentFilter(action), AppContext.getPermission(), (Handler) null);
            this.alarmScheduler.schedule(this.context, action, intervalMsecs);
            this.receivers.put(action, controller);
        } catch (Throwable ignored) {
            ;
        }

    }

    public void unregisterAction(String action) {
        ActionReceiverManager.ActionReceiver receiver = (ActionReceiverManager.ActionReceiver) this.receivers.remove(action);
        if (receiver != null) {
            this.alarmScheduler.cancel(this.context, action);
            this.context.unregisterReceiver(receiver);
        }

    }

    private class ActionReceiver extends BaseReceiver2 {
        private String action = null;
        private Runnable callback = null;

        private ActionReceiver(String action, Runnable callback) {
            this.action = action;
            this.callback = callback;
        }

        @Override
        public void handleReceive(Context context, Intent intent) {
            String eventAction = intent.getAction();
            if (eventAction == null) {
                return;
            }

            if (this.action.equals(eventAction) && this.callback != null) {
                // The callback runs on the common looper. Unregistering right after makes the
                // action fire at most once.
                ActionReceiverManager.this.mainHandler.post(this.callback);
                ActionReceiverManager.this.unregisterAction(eventAction);
            }

        }
    }
}
