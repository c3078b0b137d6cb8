/*
 * Delivers a push result from another process to this process's registry. It rebuilds the push
 * data and dispatches it with the data's own response type, but only when a callback is registered
 * for its business id.
 */
package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushHandler;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

public class ReceiveHandler implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        PushData data = new PushData(bundle);
        PushHandler handler = (PushHandler) PushServiceRegistry.getInstance().getService(10003);
        boolean hasHandler = ((PushHandlerRegistry) handler).hasHandler(data.getBusinessId());
        // With no callback for the id the reply is null, and dispatch is skipped, so the observers
        // are not told either; an empty bundle marks a dispatched result.
        if (!hasHandler) {
            return null;
        }
        handler.dispatch(data.getResponseType(), data.getBusinessId(), data);
        return new Bundle();
    }
}
