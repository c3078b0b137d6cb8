package shark;

import com.qq.taf.jce.PrileLia;

/**
 * Shark network service as seen by business code: it is looked up through the service locator
 * (app.bridge.NetworkBridge is the implementation registered there). Requests are JCE structs
 * sent under a command id; replies are decoded into the given response struct.
 */
public interface SharkService2 {

    /**
     * Sends a request; callback receives the reply decoded into response.
     */
    void sendRequest(int cmdId, PrileLia request, PrileLia response, int encryptType, SharkCallback callback);

    /**
     * Same as sendRequest, with a time limit for the reply in milliseconds.
     */
    void sendRequestWithTimeout(int cmdId, PrileLia request, PrileLia response, int encryptType,
                                SharkCallback callback, long timeout);

    /**
     * Stops listening for the pushes of cmdId registered through sendRequestWithCallback.
     */
    void cancelRequest(int cmdId, int type);

    /**
     * Listens for pushes of cmdId, decoded into request; handler answers each push.
     */
    void sendRequestWithCallback(int cmdId, PrileLia request, int encryptType, PushHandler handler);

    /**
     * Sends a struct without waiting for a reply, e.g. the answer to a push.
     */
    void sendRequestRaw(int cmdId, long pushId, int seqNo, PrileLia request);

    /**
     * The guid the server gave this device.
     */
    String getSessionId();

    /**
     * The account the shark session belongs to.
     */
    String getAccountId();

    /**
     * Registers a callback told each time the guid is fetched.
     */
    void registerListener(LoadCallback callback);
}
