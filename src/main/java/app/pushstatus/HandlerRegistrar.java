/*
 * Handles a remote call carrying business ids under "key_handler_id": they are registered, with
 * the calling channel, on the PushDispatcher found as service 10003. A missing array registers
 * nothing, and the reply is always an empty Bundle.
 */
package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

public class HandlerRegistrar implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper caller, Bundle data) {
        int[] remoteIds = data.getIntArray("key_handler_id");
        if (remoteIds != null) {
            PushDispatcher dispatcher = (PushDispatcher) PushServiceRegistry.getInstance()
                    .getService(10003);
            dispatcher.registerRemoteIds(remoteIds, caller);
        }
        return new Bundle();
    }
}
