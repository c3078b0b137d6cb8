/*
 * Passes each HTTP code and JSON result unchanged to listener, which must be set before any result
 * arrives.
 */
package vip;

import app.net.callback.JsonResponseCallback;
import services.HttpClient;
import org.json.JSONObject;

final class ForwardingListener implements HttpClient.HttpCallback {
    JsonResponseCallback listener;

    @Override
    public void onResult(int code, JSONObject json) {
        listener.onResponse(code, json);
    }
}
