/*
 * Accepts a list of push contents from another process and hands it to every content callback held
 * by the registry service under 10003. It then echoes the same list back under the same key.
 */
package app.pushstatus;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.api.handle.PushHandler;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

import java.util.ArrayList;

public class ContentListHandler implements RemoteRequest {
    @Override
    public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle) {
        // Bundle.getParcelableArrayList yields null when the key is absent, and that null is
        // passed to deliverContent unchanged.
        ArrayList<ContentInfoForPush> contents = bundle.getParcelableArrayList("key_content_list");
        PushHandler service = (PushHandlerRegistry) PushServiceRegistry.getInstance().getService(10003);
        ((PushHandlerRegistry) service).deliverContent(contents);
        Bundle returnBundle = new Bundle();
        // The reply carries the same list object that the callbacks received.
        returnBundle.putParcelableArrayList("key_content_list", contents);
        return returnBundle;
    }
}
