/*
 * Answers a remote request asking whether a business id is supported, by reading the id from the
 * bundle and asking the registry service under 10003 through checkHandled.
 */
package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.api.handle.PushHandler;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

public class CheckBidHandler implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        int bid = bundle.getInt("key_check_bid");
        PushHandler service = (PushHandlerRegistry) PushServiceRegistry.getInstance().getService(10003);
        int result = ((PushHandlerRegistry) service).checkHandled(bid);
        // A negative result means no callback is registered for the id, so no reply bundle is
        // built; 1 becomes true and 0 becomes false under "key_result".
        if (result < 0) {
            return null;
        }
        Bundle returnBundle = new Bundle();
        returnBundle.putBoolean("key_result", result > 0);
        return returnBundle;
    }
}
