package services;

import org.json.JSONObject;

/**
 * JSON-over-HTTP service of the app's modules, looked up through service.ServiceLocator
 * (implemented by app.bridge.JsonRequestBridge).
 */
public interface HttpClient {

    /**
     * Sends requestJson to path on domain; callback gets the result code and the reply.
     */
    void sendJsonRequest(String domain, String path, JSONObject requestJson, String tag, int timeout,
                         HttpCallback callback);

    interface HttpCallback {
        void onResult(int errorCode, JSONObject json);
    }
}
