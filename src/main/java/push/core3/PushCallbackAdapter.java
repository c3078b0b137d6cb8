/*
 * Takes each handler and result callback from PushService.register; the body is empty.
 */
package push.core3;

import com.tencent.qqpimsecure.pushcore.api.handle.ResultCallback;

import push.core2.AbstractPushHandler;

public class PushCallbackAdapter {

    public void onPushResult(AbstractPushHandler data, ResultCallback callback) {

    }
}
