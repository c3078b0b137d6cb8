/*
 * Contract for the shark request and push client that SharkNetworkManager holds and
 * SharkNetworkImpl implements. It covers setup through init6, GUID access, one-way commands,
 * request sends that report through ResponseCallback or SharkCallback, and push registration. The
 * sendShark2 and sendRequest variants hand back a weak reference to the running SharkTask, and the
 * implementation returns null when starting the send throws.
 */
package app.recommend.fetch;

import shark.PushHandler;
import shark.SharkCallback;
import sharkcore.SharkTask;

import android.content.Context;

import com.qq.taf.jce.PrileLia;

import java.lang.ref.WeakReference;

public interface SharkNetwork {
	
    /**
     * Called once by SharkNetworkManager after it creates the implementation, and before any send.
     */
    void init6(Context context, boolean debugSwitch1, boolean debugSwitch2, boolean testServer);

    void updateGuid2();

    void resetGuid();

    void sendCommand(int total, long businessId, int cmd, PrileLia data);

    void listenPush(int total, PrileLia data, int sendType, PushHandler listener);

    PushHandler getPushHandler(int total, int busId);

    void getGuidAsync(GuidCallback callback);

    String getGuid();

    void sendRequestWithCallback(int total, int busId, PrileLia data, PrileLia result, ResponseCallback callback);

    void sendRequestWithTimeout(int total, PrileLia data, PrileLia result, ResponseCallback callback, long time);

    void sendLegacyRequest(int total, int busId, PrileLia data, PrileLia result, ResponseCallback callback);

    void listenSharkPush2(int total, PrileLia data, ResponseCallback callback);

    void sendShark3(int total, PrileLia data, PrileLia result, int sendType, SharkCallback callback,
                    long time);

    WeakReference<SharkTask> sendShark2(int total, PrileLia data, PrileLia result, int sendType,
                                        SharkCallback callback, long time);

    WeakReference<SharkTask> sendRequest(int total, int busId, PrileLia data, PrileLia result,
                                         SharkCallback callback);
}
