/*
 * Implements HttpClient by handing JSON requests to the sender from RequestSenderProvider. A
 * wrapper relays the reply to the caller's callback.
 */
package app.bridge;

import network.RequestSender;
import network.RequestSenderProvider;
import services.HttpClient;

import org.json.JSONObject;

public class JsonRequestBridge implements HttpClient {
    @Override
    public void sendJsonRequest(String domain,
                                String path,
                                JSONObject requestJson,
                                String tag,
                                int timeout,
                                final HttpCallback callback) {
        // The wrapper passes errorCode and json on unchanged. It lets callers pass a null
        // callback, in which case the reply is dropped.
        RequestSender.ResponseCallback originalCallback = new RequestSender.ResponseCallback() {
            @Override
            public void onResponse(int errorCode, JSONObject json) {
                if (callback != null) {
                    callback.onResult(errorCode, json);
                }
            }
        };
        RequestSenderProvider.getSender().send(domain, path, requestJson, tag, timeout, originalCallback);
    }
}
