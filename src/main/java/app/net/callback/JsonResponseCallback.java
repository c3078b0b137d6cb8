/*
 * Single-method callback receiving an integer error code and a parsed org.json JSONObject.
 */
package app.net.callback;

import org.json.JSONObject;

public interface JsonResponseCallback {
    void onResponse(int errorCode, JSONObject jsonObject);
}
