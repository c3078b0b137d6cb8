package app.pushremote;

import android.content.Intent;
import android.os.Bundle;

import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

/**
 * Runs a trigger sent by RemoteTriggerProxy from another process in the process whose service
 * 10001 is the TriggerManager; other processes ignore it.
 */
public class TriggerRequestHandler implements RemoteRequest {

    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        if (bundle == null) {
            return new Bundle();
        }
        PushIntentReceiver receiver = (PushIntentReceiver) PushServiceRegistry.getInstance().getService(PushServiceRegistry.ID_PUSH_TRIGGER);
        if (receiver instanceof TriggerManager) {
            int actionId = bundle.getInt(RemoteTriggerProxy.KEY_ACTION_ID);
            long taskId = bundle.getLong(RemoteTriggerProxy.KEY_TASK_ID);
            long uid = bundle.getLong(RemoteTriggerProxy.KEY_UID);
            Intent intent = bundle.getParcelable(RemoteTriggerProxy.KEY_INTENT);
            ((TriggerManager) receiver).trigger(actionId, intent, taskId, uid);
        }
        return new Bundle();
    }
}
