/*
 * JSON helpers: Gson converts objects to and from JSON, and org.json pulls the routing header out
 * of a Flutter channel message.
 */
package com.tencent.flutter.json;

import com.google.gson.Gson;
import com.tencent.flutter.service.ServiceHeadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeJsonUtils {
    public static String toJson(Object object){
        // A new Gson is built on every call, so no state is shared between calls.
        Gson gson = new Gson();
        String jsonString = gson.toJson(object);
        return jsonString;
    }

    public static Object fromJson(String jsonString,Class clazz){
        Gson gson = new Gson();
        Object obj = gson.fromJson(jsonString, clazz);
        return obj;
    }

    /**
     * All five headInfo keys are required. A missing headInfo, a missing key, a non-numeric
     * priority or launchMode, or text that isn't a JSON object is printed and gives null. A
     * numeric string such as "2" still passes, because getInt coerces it.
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
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
