package app.pushremote;

import android.content.Intent;

import app.push.client.PushStatCallback;
import app.push.client.PushTokenListener;
import app.push.intent.IntentCallback;
import app.push.intent.PushEventCallback;
import app.push.intent.PushIdProvider;
import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.wscl.wslib.platform.FileLog;

import push.callback.PushRouter;
import push.core.SparseStringStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push trigger service of the process that runs the push logic (PushServiceRegistry id 10001
 * there). A trigger gathers the client values from every registered IntentCallback (each handler
 * answers with onActionWithData(key, value)), keeps them in SparseStringStore and hands them to
 * PushRouter (id 10002), which fetches or serves cached content. Results reach the stat callback
 * given to handleIntentWithStats once PushRouter reports them.
 */
public class TriggerManager implements PushIntentReceiver {

    private static final String TAG = "TriggerManager";

    /**
     * Stat code reported when the id provider refuses a trigger.
     */
    public static final int CODE_TRIGGER_REFUSED = 18;

    private final List<IntentCallback> callbacks = new CopyOnWriteArrayList<IntentCallback>();

    private volatile PushIdProvider idProvider;

    /**
     * Stat callbacks of handleIntentWithStats waiting for their trigger's result, in call order.
     */
    private final LinkedHashMap<Integer, List<PushStatCallback>> pendingStats = new LinkedHashMap<Integer, List<PushStatCallback>>();

    private volatile int lastActionId = 0;

    private volatile Intent lastIntent = new Intent();

    @Override
    public void init() {
        // PushRouter reports every trigger result to its listeners; the waiting stat callbacks
        // are answered from there.
        PushTokenListener router = (PushTokenListener) PushServiceRegistry.getInstance().getService(PushServiceRegistry.ID_PUSH_CALLBACK);
        if (router != null) {
            router.addListener(new PushStatCallback() {
                @Override
                public void onStat(int code, int triggerId, int dataType) {
                    deliverStat(triggerId, code, dataType);
                }
            });
        }
    }

    /**
     * The rule name of the latest trigger, used as the session of its reports.
     */
    @Override
    public String getName() {
        return "trigger_" + lastActionId;
    }

    /**
     * Adds a callback asked for client values on every trigger (one per registered handler).
     */
    @Override
    public void setCallback(IntentCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void setIdProvider(PushIdProvider provider) {
        this.idProvider = provider;
    }

    @Override
    public void handleAction(int actionId) {
        handleIntent(actionId, new Intent());
    }

    @Override
    public void handleIntent(int actionId, Intent intent) {
        trigger(actionId, intent, 0L, 0L);
    }

    @Override
    public void handleIntentWithStats(int actionId, Intent intent, PushStatCallback callback) {
        if (callback != null) {
            synchronized (pendingStats) {
                List<PushStatCallback> list = pendingStats.get(actionId);
                if (list == null) {
                    list = new ArrayList<PushStatCallback>();
                    pendingStats.put(actionId, list);
                }
                list.add(callback);
            }
        }
        trigger(actionId, intent, 0L, 0L);
    }

    /**
     * Like handleIntent; hashCode is the task id the id provider is asked with.
     */
    @Override
    public void handleIntentDelayed(int actionId, Intent intent, long hashCode) {
        trigger(actionId, intent, hashCode, 0L);
    }

    /**
     * Runs one trigger on the PushCore work thread. uid is the caller's id for results that go
     * back to another process (0 for local callers).
     */
    public void trigger(final int actionId, final Intent intent, final long taskId, final long uid) {
        PushCore.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                PushIdProvider provider = idProvider;
                if (provider != null && provider.nextId(actionId, 0, taskId) == 0) {
                    FileLog.logInfo(TAG, "trigger refused " + actionId);
                    deliverStat(actionId, CODE_TRIGGER_REFUSED, 0);
                    return;
                }
                lastActionId = actionId;
                lastIntent = (intent == null) ? new Intent() : intent;
                Map<Integer, String> params = collectParams(actionId, lastIntent);
                SparseStringStore.getInstance().putAll(params);

                PushRouter router = (PushRouter) PushServiceRegistry.getInstance().getService(PushServiceRegistry.ID_PUSH_CALLBACK);
                // A trigger may fetch when a network is there, and may be served from cache.
                router.handlePush(actionId, getName(), params, true, true, false, uid);
            }
        });
    }

    /**
     * The current client values of the given rule ids (ids nobody answers are left out), asked
     * from the callbacks with the latest trigger.
     */
    public Map<Integer, String> buildParamsByIds(ArrayList<Integer> ids) {
        Map<Integer, String> result = new HashMap<Integer, String>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        Map<Integer, String> params = collectParams(lastActionId, lastIntent);
        for (Integer id : ids) {
            if (id != null && params.containsKey(id)) {
                result.put(id, params.get(id));
            }
        }
        return result;
    }

    private Map<Integer, String> collectParams(int actionId, Intent intent) {
        final Map<Integer, String> params = new HashMap<Integer, String>();
        PushEventCallback eventCallback = new PushEventCallback() {
            @Override
            public void onAction(int visual) {
                FileLog.logInfo(TAG, "param source " + visual);
            }

            @Override
            public void onActionWithData(int visual, String data) {
                if (data != null) {
                    synchronized (params) {
                        params.put(visual, data);
                    }
                }
            }
        };
        for (IntentCallback callback : callbacks) {
            try {
                callback.onIntentAction(actionId, eventCallback, intent);
            } catch (Throwable t) {
                FileLog.logError(TAG, "onIntentAction " + t);
            }
        }
        return params;
    }

    /**
     * Answers the oldest stat callback waiting for the trigger, if any.
     */
    private void deliverStat(int triggerId, int code, int dataType) {
        PushStatCallback callback = null;
        synchronized (pendingStats) {
            List<PushStatCallback> list = pendingStats.get(triggerId);
            if (list != null && !list.isEmpty()) {
                callback = list.remove(0);
                if (list.isEmpty()) {
                    pendingStats.remove(triggerId);
                }
            }
        }
        if (callback != null) {
            callback.onStat(code, triggerId, dataType);
        }
    }
}
