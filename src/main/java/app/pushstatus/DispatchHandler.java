/*
 * Handles a remote DispatchHandler request by rebuilding push data from the bundle and passing it
 * to handlePush of the push manager service under 10003.
 */
package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushManager;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

public class DispatchHandler implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        PushData data = new PushData(bundle);
        // The service is cast to the pushcore PushManager interface, not to the registry class.
        PushManager manager = (PushManager) PushServiceRegistry.getInstance().getService(10003);
        manager.handlePush(data);
        // The empty bundle carries no data and only completes the call.
        return new Bundle();
    }
}
