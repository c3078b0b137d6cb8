package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

/**
 * Adds the caller's channel to the receivers of push content lists when key_add_status is true,
 * and removes it when false. PushDispatcher then sends every content list to the channel through
 * ContentListHandler. The reply is always empty.
 */
public class AddStatusHandler implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper caller, Bundle data) {
        boolean add = data.getBoolean("key_add_status", false);
        PushDispatcher dispatcher = (PushDispatcher) PushServiceRegistry.getInstance()
                .getService(10003);
        dispatcher.updateRemoteReceiver(caller, add);
        return new Bundle();
    }
}
