/*
 * Passes an incoming push bundle to the registry's handleRequest, which reports it to the
 * business's onError callback. The reply is the data's bundle, or null when no callback is
 * registered for that business id.
 */
package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushHandler;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

public class RemoveItemHandler implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        PushHandler registry = (PushHandlerRegistry) PushServiceRegistry.getInstance().getService(10003);
        return ((PushHandlerRegistry) registry).handleRequest(new PushData(bundle));
    }
}
