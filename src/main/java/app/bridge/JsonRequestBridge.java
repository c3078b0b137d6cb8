package app.bridge;

import network.JsonRequest;
import network.RequestSender;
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
        // The caller's callback is wrapped so that it may be null. The response is then dropped
        // instead of throwing.
        JsonRequest.ResponseCallback originalCallback = new JsonRequest.ResponseCallback() {
            @Override
            public void onResponse(int errorCode, JSONObject json) {
                if (callback != null) {
                    callback.onResult(errorCode, json);
                }
            }
        };
        // Tag and timeout pass through unchanged.
        RequestSender.getInstance().send(domain, path, requestJson, tag, timeout, originalCallback);
    }
}
