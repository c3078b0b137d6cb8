package app.pushremote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import app.push.client.PushStatCallback;
import app.push.intent.IntentCallback;
import app.push.intent.PushIdProvider;
import app.push.intent.PushIntentReceiver;

import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push trigger service of the other processes (PushServiceRegistry id 10001 where PushCore
 * has no config): triggers are sent over the process channels to the TriggerManager of the push
 * process (TriggerRequestHandler), each with a uid made of this process id and a sequence number.
 * Results that come back with that uid (ErrorReportHandler) answer the caller's stat callback.
 * Client values are gathered in the push process, so callbacks and id providers set here are not
 * used.
 */
public class RemoteTriggerProxy implements PushIntentReceiver {

    private static final String TAG = "RemoteTriggerProxy";

    static final String KEY_ACTION_ID = "key_trigger_action_id";
    static final String KEY_TASK_ID = "key_trigger_task_id";
    static final String KEY_UID = "key_uid";
    static final String KEY_INTENT = "key_trigger_intent";

    private final AtomicInteger sequence = new AtomicInteger(0);

    private final Map<Long, PushStatCallback> pendingStats = new HashMap<Long, PushStatCallback>();

    @Override
    public void init() {
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void setCallback(IntentCallback callback) {
        FileLog.logInfo(TAG, "setCallback ignored outside the push process");
    }

    @Override
    public void setIdProvider(PushIdProvider provider) {
        FileLog.logInfo(TAG, "setIdProvider ignored outside the push process");
    }

    @Override
    public void handleAction(int actionId) {
        send(actionId, new Intent(), 0L, null);
    }

    @Override
    public void handleIntent(int actionId, Intent intent) {
        send(actionId, intent, 0L, null);
    }

    @Override
    public void handleIntentWithStats(int actionId, Intent intent, PushStatCallback callback) {
        send(actionId, intent, 0L, callback);
    }

    @Override
    public void handleIntentDelayed(int actionId, Intent intent, long hashCode) {
        send(actionId, intent, hashCode, null);
    }

    /**
     * A result for the uid: answers and forgets its stat callback.
     */
    void onResult(long uid, int code, int triggerId, int dataType) {
        PushStatCallback callback;
        synchronized (pendingStats) {
            callback = pendingStats.remove(uid);
        }
        if (callback != null) {
            callback.onStat(code, triggerId, dataType);
        }
    }

    private void send(int actionId, Intent intent, long taskId, PushStatCallback callback) {
        long uid = ((long) Process.myPid() << 32) | (sequence.incrementAndGet() & 0xffffffffL);
        if (callback != null) {
            synchronized (pendingStats) {
                pendingStats.put(uid, callback);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION_ID, actionId);
        bundle.putLong(KEY_TASK_ID, taskId);
        bundle.putLong(KEY_UID, uid);
        bundle.putParcelable(KEY_INTENT, intent == null ? new Intent() : intent);
        ChannelManager.getInstance().broadcastToChannels(TriggerRequestHandler.class, bundle);
    }
}
