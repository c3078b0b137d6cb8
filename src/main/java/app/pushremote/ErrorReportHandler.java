package app.pushremote;

import android.os.Bundle;

import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

/**
 * Receives the results that PushRouter/PushDispatcher send with a caller uid (errors, and
 * network results of type 6) and hands them to the RemoteTriggerProxy of this process, which
 * answers the stat callback of the trigger that uid belongs to. Processes without a proxy ignore
 * them. Missing keys read as 0.
 */
public class ErrorReportHandler implements RemoteRequest {

    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        if (bundle == null) {
            return new Bundle();
        }
        int code = bundle.getInt("key_error_code");
        int triggerId = bundle.getInt("key_trigger_id");
        int dataType = bundle.getInt("key_data_res_type");
        long uid = bundle.getLong("key_uid");
        PushIntentReceiver receiver = (PushIntentReceiver) PushServiceRegistry.getInstance().getService(PushServiceRegistry.ID_PUSH_TRIGGER);
        if (receiver instanceof RemoteTriggerProxy) {
            ((RemoteTriggerProxy) receiver).onResult(uid, code, triggerId, dataType);
        }
        return new Bundle();
    }
}
