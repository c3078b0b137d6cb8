package push.core;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import protocol.NotifyPullResponse;

import push.dispatch.ReceiverRegistry;

import shark.PushHandler;
import shark.Triple;

/**
 * While registered (the app is in use), receives the push data the server sends unasked and
 * puts it into NotifyDataCache for its trigger.
 */
public class NotifyDataFetcher {

    private static final String TAG = "NotifyDataFetcher";

    /**
     * Server push command of unasked notify data. The push server is not available to this
     * project, so the value (the answer command next to PullDataManager's 3720) is unverified.
     */
    static final int CMD_NOTIFY_PUSH = 13720;

    private final PushHandler handler = new PushHandler() {
        @Override
        public Triple<Long, Integer, PrileLia> handle(int cmdId, long pushId, int seqNo, PrileLia request) {
            if (request instanceof NotifyPullResponse) {
                NotifyPullResponse rsp = (NotifyPullResponse) request;
                if (rsp.result == 0) {
                    NotifyDataCache.getInstance().update(rsp.triggerId, rsp.items, rsp.condition);
                }
            } else {
                FileLog.logInfo(TAG, "unexpected push " + cmdId);
            }
            return null;
        }
    };

    private NotifyDataFetcher() {
    }

    public static NotifyDataFetcher getInstance() {
        return InstanceHolder.instance;
    }

    public void register() {
        ReceiverRegistry.getInstance().register(CMD_NOTIFY_PUSH, handler, new NotifyPullResponse());
    }

    public void unregister() {
        ReceiverRegistry.getInstance().unregister(CMD_NOTIFY_PUSH);
    }

    private interface InstanceHolder {
        NotifyDataFetcher instance = new NotifyDataFetcher();
    }
}
