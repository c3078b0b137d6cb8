/*
 * Applies locally cached parameter overrides to a request's JSON body before it is sent. Entries
 * live in the "VIP" preference store under a key built from the product id and interface name;
 * mergeCachedVip checks an entry's expiry, product, interface and match conditions before copying
 * its extra parameters into the body. sendVipRequest runs that merge, then sends the changed body
 * through HttpClient.
 */
package vip;

import android.text.TextUtils;

import services.HttpClient;
import service.ServiceLocator;
import datastore.CacheStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipCacheUtil {
    /**
     * jSONObject is changed in place, so after this call the caller's object also holds the merged
     * parameters.
     */
    public static void sendVipRequest(int i, String str, String str2, JSONObject jSONObject, String str3, int i2, HttpClient.HttpCallback httpCallback) {
        mergeCachedVip(i, str2, jSONObject);
        ServiceLocator.get(HttpClient.class).sendJsonRequest(str, str2, jSONObject, str3, i2, httpCallback);
    }

    // 缓存格式: [产品, 接口名, 匹配条件, 追加参数, ..., 过期时间(秒)]
    public static void mergeCachedVip(int i, String str, JSONObject jSONObject) {
        String key = CacheKeys.buildKey(i, str);
        String cached = ServiceLocator.get(CacheStore.class).getPrefsStorage("VIP").getString(key);
        if (!TextUtils.isEmpty(cached)) {
            try {
                JSONArray jSONArray = new JSONArray(cached);
                // An entry with fewer than five elements is ignored and the body stays unchanged.
                if (jSONArray.length() >= 5) {
                    // The last element is an expiry in seconds, scaled to milliseconds; "100"
                    // becomes 100000 ms, long past, so the entry is overwritten with an empty
                    // string and nothing merges.
                    if (Long.parseLong(jSONArray.getString(jSONArray.length() - 1)) * 1000 < System.currentTimeMillis()) {
                        ServiceLocator.get(CacheStore.class).getPrefsStorage("VIP").putString(key, "");
                    } else if (i != Integer.parseInt(jSONArray.optString(0, ""))) {
                    } else {
                        // Reaching here needs element 0 to equal the product id (a non-numeric
                        // element 0 throws into the catch) and element 1 to equal the interface
                        // name exactly.
                        if (!TextUtils.isEmpty(jSONArray.optString(1, "")) && jSONArray.optString(1, "").equals(str)) {
                            String optString = jSONArray.optString(2);
                            if (!TextUtils.isEmpty(optString)) {
                                JSONObject jSONObject2 = new JSONObject(optString);
                                JSONArray names = jSONObject2.names();
                                for (i = 0; names != null && i < names.length(); i++) {
                                    String string = names.getString(i);
                                    String optString2 = jSONObject2.optString(string);
                                    String optString3 = jSONObject.optString(string);
                                    // A condition with an empty value is ignored; otherwise the
                                    // body must hold the same non-empty value, or the method
                                    // returns without merging.
                                    if (!TextUtils.isEmpty(optString2)) {
                                        if (TextUtils.isEmpty(optString3)) {
                                            return;
                                        }
                                        if (!optString2.equals(optString3)) {
                                            return;
                                        }
                                    }
                                }
                            }
                            str = jSONArray.optString(3);
                            JSONObject jSONObject3 = new JSONObject(str);
                            JSONArray names2 = jSONObject3.names();
                            if (names2.length() > 0) {
                                for (i = 0; i < names2.length(); i++) {
                                    String optString4 = names2.optString(i);
                                    // Cached values overwrite body keys of the same name:
                                    // conditions {"type":"qq"} and extras {"channel_id":9} on a
                                    // body with type "qq" leave channel_id at 9.
                                    jSONObject.put(optString4, jSONObject3.get(optString4));
                                }
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
