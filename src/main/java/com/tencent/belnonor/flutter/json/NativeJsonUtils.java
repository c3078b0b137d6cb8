/*
 * Converts objects to and from JSON with Gson and extracts the routing header that GlobalChannel
 * needs from each incoming message.
 */
package com.tencent.belnonor.flutter.json;

import com.google.gson.Gson;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeJsonUtils {

    /**
     * A new Gson is built on every call, so no configuration is shared between calls.
     */
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }


    /**
     * All five headInfo fields are required: invalid JSON, a missing headInfo or key, or a
     * priority or launchMode that cannot be read as a number raises JSONException, which is
     * printed and turned into null.
     */
    public static ServiceHeadInfo getHeadInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String serviceKey = jsonObject.getJSONObject("headInfo").getString("serviceKey");
            String serviceName = jsonObject.getJSONObject("headInfo").getString("serviceName");
            String methodName = jsonObject.getJSONObject("headInfo").getString("methodName");
            int priority = jsonObject.getJSONObject("headInfo").getInt("priority");
            int launchMode = jsonObject.getJSONObject("headInfo").getInt("launchMode");
            return new ServiceHeadInfo(serviceKey, serviceName, methodName, priority, launchMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
