/*
 * Adapts the RequestSender interface onto SharkNetworkManager. Both send methods wrap the caller's
 * ResponseCallback in a SharkCallback that passes every onFinish argument on unchanged.
 * sendRequest instead registers a push listener for a command id and hands each push to the
 * RequestHandler. No state is kept between calls, and each path logs at error level.
 */
package shark.push;

import android.util.Log;

import com.qq.taf.jce.PrileLia;

import app.recommend.fetch.SharkNetworkManager;

import rpc.RequestHandler;
import rpc.RequestSender;
import rpc.ResponseCallback;
import shark.PushHandler;
import shark.SharkCallback;
import shark.Triple;

public class SharkRequestSender implements RequestSender {
    public static final String TAG = "b";

    @Override
    public void sendRequestWithTimeout(final int cmdId, PrileLia request, PrileLia response, int flags, final ResponseCallback callback,
                                       long timeout) {
        Log.e(TAG, "sendShark: ");
        SharkCallback listener = new SharkCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int retCode, int dataRetCode, PrileLia prileLia) {
                Log.e(TAG, "sendShark: onfinish");
                callback.onResponse(seqNo, cmd, retCode, dataRetCode, prileLia);
            }
        };
        // The caller's timeout is passed on as given.
        SharkNetworkManager.getInstance().sendShark(cmdId, request, response, flags, listener, timeout);
    }

    @Override
    public void sendRequestWithCallback(final int cmdId, PrileLia request, PrileLia response, int flags, final ResponseCallback callback) {
        Log.e(TAG, "sendShark: ");
        SharkCallback listener = new SharkCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int retCode, int dataRetCode, PrileLia prileLia) {
                Log.e(TAG, "sendShark: onfinish2i1:" + cmd + "    i2:" + retCode);
                callback.onResponse(seqNo, cmd, retCode, dataRetCode, prileLia);
            }
        };
        // With no caller timeout this passes 0L; how zero is treated is decided by
        // SharkNetworkManager.
        SharkNetworkManager.getInstance().sendShark(cmdId, request, response, flags, listener, 0L);
    }

    @Override
    public void sendRequest(final int cmdId, PrileLia request, int flags, final RequestHandler requestHandler) {
        Log.e(TAG, "registerSharkPush2: " + cmdId);
        // Registers a listener for pushes on cmdId rather than sending once; request and flags go
        // to listenPush with it.
        SharkNetworkManager.getInstance().listenPush(cmdId, request, flags, new PushHandler() {
            @Override
            public Triple<Long, Integer, PrileLia> handle(int seqNo, long pushId, int cmd, PrileLia prileLia) {
                Log.e(TAG, "registerSharkPush: registerSharkPush2");
                Triple<Long, Integer, PrileLia> sharkResult = requestHandler.handle(seqNo, pushId, cmd, prileLia);
                // The handler's three elements are repacked into a new Triple, which is returned
                // to SharkNetworkManager.
                return new Triple<>(sharkResult.first, sharkResult.second, sharkResult.third);
            }
        });
    }
}
