/*
 * Implements SharkService2 over the SharkNetworkManager singleton. Requests are sent with a
 * relaying callback, and push listeners are wrapped and registered. Session and account ids come
 * from the manager and from AccountApiProvider. Load listeners go to SharkManager, with an empty
 * guid replaced by the session id.
 */
package app.bridge;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;

import app.shark.SharkManager;
import shark.LoadCallback;
import shark.PushHandler;
import shark.SharkCallback;
import shark.SharkService2;
import shark.Triple;
import app.recommend.fetch.SharkNetworkManager;
import account.AccountApiProvider;

public class NetworkBridge implements SharkService2 {

    private static final String logTag = "p";

    private String fallbackKey = "";

    @Override
    public void sendRequest(final int cmdId,
                            PrileLia request,
                            PrileLia response,
                            int encryptType,
                            final SharkCallback callback) {
        // Relays all five values unchanged. The callback is called without a null check, so a null
        // callback fails when the reply arrives.
        SharkCallback listener = new SharkCallback() {
            @Override
            public void onFinish(int errorCode, int cmdId, int seqNo, int version, PrileLia result) {
                callback.onFinish(errorCode, cmdId, seqNo, version, result);
            }
        };
        // A timeout of 0L is passed here, while sendRequestWithTimeout forwards the caller's
        // value.
        SharkNetworkManager.getInstance().sendShark(cmdId, request, response, encryptType,
            listener, 0L);
    }

    @Override
    public void sendRequestWithTimeout(int cmdId,
                                       PrileLia request,
                                       PrileLia response,
                                       int encryptType,
                                       final SharkCallback callback, long timeout) {
        SharkCallback listener = new SharkCallback() {
            @Override
            public void onFinish(int errorCode, int cmdId, int seqNo, int version, PrileLia result) {
                callback.onFinish(errorCode, cmdId, seqNo, version, result);
            }
        };
        SharkNetworkManager.getInstance().sendShark(cmdId, request, response, encryptType,
            listener, timeout);
    }

    @Override
    public void cancelRequest(int cmdId, int type) {
        SharkNetworkManager.getInstance().getPushHandler(cmdId, type);
    }

    @Override
    public void sendRequestWithCallback(final int cmdId,
                                        PrileLia request,
                                        int encryptType,
                                        final PushHandler handler) {
        // The handler's Triple is passed on unchanged as the push answer.
        SharkNetworkManager.getInstance().listenPush(cmdId, request, encryptType,
            new PushHandler() {
                @Override
                public Triple<Long, Integer, PrileLia> handle(int cmdId, long pushId, int seqNo, PrileLia request) {
                    return handler.handle(cmdId, pushId, seqNo, request);
                }
            });
    }

    /**
     * Forwards the push id and sequence number with the request to sendCommand.
     */
    @Override
    public void sendRequestRaw(int cmdId, long pushId, int seqNo, PrileLia request) {
        SharkNetworkManager.getInstance().sendCommand(cmdId, pushId, seqNo, request);
    }

    /**
     * The session id is the manager's guid. The load listener also uses it as its fallback value.
     */
    @Override
    public String getSessionId() {
        return SharkNetworkManager.getInstance().getGuid2();
    }

    @Override
    public String getAccountId() {
        return AccountApiProvider.getAccount().getAccount();
    }

    @Override
    public void registerListener(final LoadCallback callback) {
        // Always registers with retry false.
        registerListenerInternal(callback, false);
    }

    private void registerListenerInternal(final LoadCallback callback, boolean retry) {
        SharkManager manager = SharkManager.getInstance();
        // Each call adds a new listener. Registering the same callback twice delivers each load
        // twice.
        manager.addListener(new LoadCallback() {
            @Override
            public void onLoad(int errorCode, String guid) {
                // With a null callback the listener is still added but does nothing.
                if (callback != null) {
                    // Fall back to the current session id when no guid is delivered
                    if (TextUtils.isEmpty(guid)) {
                        guid = getSessionId();
                    }
                    callback.onLoad(errorCode, guid);
                }
            }
        });
    }
}
