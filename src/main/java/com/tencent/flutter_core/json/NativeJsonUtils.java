/*
 * Offers Gson helpers for converting between objects and JSON, plus a parser that pulls the
 * routing header out of a channel message.
 */
package com.tencent.flutter_core.json;

import com.google.gson.Gson;
import com.tencent.flutter_core.service.ServiceHeadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeJsonUtils {
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Takes a raw Class and returns Object, so the caller must cast the result.
     */
    public static Object fromJson(String json, Class clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    /**
     * All five headInfo fields are required. A missing headInfo object or key, a non-numeric
     * priority or launchMode, or invalid JSON raises JSONException, which is printed, and the
     * method returns null.
     */
    public static ServiceHeadInfo getHeadInfo(String json) {
        ServiceHeadInfo headInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // headInfo is looked up again for each field; for example,
            // {"headInfo":{"serviceKey":"k","serviceName":"s","methodName":"m","priority":1,"launchMode":0}}
            // yields a header with priority 1 and launchMode 0.
            String serviceKey = jsonObject.getJSONObject("headInfo").getString("serviceKey");
            String serviceName = jsonObject.getJSONObject("headInfo").getString("serviceName");
            String methodName = jsonObject.getJSONObject("headInfo").getString("methodName");
            int priority = jsonObject.getJSONObject("headInfo").getInt("priority");
            int launchMode = jsonObject.getJSONObject("headInfo").getInt("launchMode");
            headInfo = new ServiceHeadInfo(serviceKey, serviceName, methodName, priority, launchMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headInfo;
    }

}
