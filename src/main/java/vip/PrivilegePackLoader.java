/*
 * Fetches privilege packs for a product and type from the "vip"/"getRightPack" endpoint and turns
 * the returned JSON into PrivilegePack objects, each holding PrivilegeSet lists that in turn hold
 * PrivilegeRight lists. loadPacks builds the request body. The body's string form keys two static
 * maps that all calls share: one holds the raw packages array and the other holds the time it was
 * stored. A cached array younger than one hour is parsed again without a network call. Otherwise
 * the calling thread waits up to eight seconds for the callback, caches any successful array, and
 * parses it through parsePacks, parseSets and parseRights, each of which stamps the product id
 * onto every object it builds.
 */
package vip;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import services.HttpClient;
import service.ServiceLocator;
import app.vip.VipStatReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特权卡包数据加载
 */
public class PrivilegePackLoader {
    public static final String TAG = "VIP-" + PrivilegePackLoader.class.getSimpleName();
    /*
     * 接口返回的数据缓存
     */
    private static Map<String, JSONArray> packCache = new ConcurrentHashMap<>();
    /**
     * Uses the same request-JSON string keys as packCache and holds System.currentTimeMillis()
     * from the moment the array was stored; loadPacks reads it to judge whether the cached array
     * is still fresh.
     */
    private static Map<String, Long> packTimeCache = new ConcurrentHashMap<>();

    /**
     * Maps each set object to a PrivilegeSet, reading the icon1/icon2/icon3 keys into the image
     * fields and doc1/doc2 into the banner texts; a null array yields an empty list, not null.
     */
    private static List<PrivilegeSet> parseSets(JSONArray sets, int product) {
        List<PrivilegeSet> privilegeSets = new ArrayList<>();
        if (sets == null) {
            return privilegeSets;
        }
        JSONObject jsonObject;
        for (int i = 0; i < sets.length(); i++) {
            try {
                // getJSONObject throws when an element is not an object. getJSONArray("rights")
                // throws when the key is missing. Either way the catch skips only that one set, so
                // the result can hold fewer entries than the array.
                jsonObject = sets.getJSONObject(i);
                PrivilegeSet privilegeSet = new PrivilegeSet();
                // The opt getters fall back to 0 or "" for absent keys, so these optional fields
                // never reach the catch.
                privilegeSet.id = jsonObject.optInt("id");
                privilegeSet.title = jsonObject.optString("title");
                privilegeSet.desc = jsonObject.optString("desc");
                privilegeSet.iconUrl = jsonObject.optString("icon1");
                privilegeSet.detailImg = jsonObject.optString("icon2");
                privilegeSet.bgImageUrl = jsonObject.optString("icon3");
                privilegeSet.bannerTitle = jsonObject.optString("doc1");
                privilegeSet.bannerDesc = jsonObject.optString("doc2");
                privilegeSet.label = jsonObject.optString("label");
                privilegeSet.styleId = jsonObject.optInt("pattern_id");
                privilegeSet.comment = jsonObject.optString("comment");
                privilegeSet.productId = product;

                JSONArray rightsJsonArray = jsonObject.getJSONArray("rights");
                privilegeSet.rights = parseRights(rightsJsonArray, product);
                privilegeSets.add(privilegeSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return privilegeSets;

    }

    /**
     * Builds one PrivilegeRight per element. Every field is read with optInt/optString, so only a
     * non-object element throws and is skipped, and missing keys leave 0 or empty strings.
     */
    private static List<PrivilegeRight> parseRights(JSONArray rights, int product) {
        List<PrivilegeRight> privilegeList = new ArrayList<>();
        if (rights == null) {
            return privilegeList;
        }
        JSONObject jsonObject;
        for (int i = 0; i < rights.length(); i++) {
            try {
                jsonObject = rights.getJSONObject(i);
                PrivilegeRight privilegeRight = new PrivilegeRight();
                privilegeRight.id = jsonObject.optInt("id");
                privilegeRight.title = jsonObject.optString("title");
                privilegeRight.subTitle = jsonObject.optString("desc");
                privilegeRight.iconUrl = jsonObject.optString("s_icon");
                privilegeRight.imageUrl = jsonObject.optString("b_icon");
                privilegeRight.comment = jsonObject.optString("comment");
                privilegeRight.innerImageUrl = jsonObject.optString("inner_b_icon");
                privilegeRight.innerIconUrl = jsonObject.optString("inner_s_icon");
                privilegeRight.innerTitle = jsonObject.optString("inner_title");
                privilegeRight.innerDesc = jsonObject.optString("inner_desc");
                // RightCardPagerAdapter hides a card's action button when entry is 0, which is
                // also the value when the key is absent.
                privilegeRight.entry = jsonObject.optInt("entry");
                privilegeRight.entryUrlH5 = jsonObject.optString("entry_url_h5");
                privilegeRight.entryUrlAndroid = jsonObject.optString("entry_url_android");
                privilegeRight.packageName = jsonObject.optString("android_package_name");
                privilegeRight.productId = product;
                privilegeRight.lowVersion = jsonObject.optString("low_version");
                privilegeRight.highVersion = jsonObject.optString("high_version");
                privilegeList.add(privilegeRight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return privilegeList;
    }

    /**
     * Top level of the parse: each pack object becomes a PrivilegePack whose sets come from
     * parseSets. A pack without a "sets" array throws JSONException and is dropped, while the
     * remaining packs are still returned.
     */
    private static List<PrivilegePack> parsePacks(JSONArray packsJsonArray, int product) {

        List<PrivilegePack> packList = new ArrayList<PrivilegePack>();
        if (packsJsonArray == null) {
            return packList;
        }
        JSONObject jsonObject;
        for (int i = 0; i < packsJsonArray.length(); i++) {
            try {
                jsonObject = packsJsonArray.getJSONObject(i);
                PrivilegePack privilegePack = new PrivilegePack();
                privilegePack.id = jsonObject.optInt("id");
                privilegePack.comment = jsonObject.optString("comment");
                privilegePack.desc = jsonObject.optString("desc");
                privilegePack.platforms = jsonObject.optInt("platforms");
                privilegePack.title = jsonObject.optString("title");
                privilegePack.type = jsonObject.optInt("type");
                privilegePack.productId = product;

                JSONArray setsJSonArray = jsonObject.getJSONArray("sets");
                privilegePack.sets = parseSets(setsJSonArray, product);
                packList.add(privilegePack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return packList;
    }

    /**
     * Returns the packs for a product and type, from cache or network; on timeout, transport
     * failure or a non-success response it returns an empty list, never null. The caller's thread
     * is held on a latch for up to eight seconds while the request runs.
     */
    public static List<PrivilegePack> loadPacks(final int product, final int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // platform is fixed at 1. With product and type, this object is both the POST body
            // and, through toString(), the cache key, so calls with the same product and type
            // share one cache entry.
            jsonObject.put("platform", 1);
            jsonObject.put("product", product);
            jsonObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long now = System.currentTimeMillis();
        long cacheTime = 0;
        // With no stored time, cacheTime stays 0, so now - 0 is far beyond an hour and the cache
        // check fails.
        if (packTimeCache.containsKey(jsonObject.toString())) {
            cacheTime = packTimeCache.get(jsonObject.toString());
        }

        JSONArray cachedJsonArray = null;
        if (packCache.containsKey(jsonObject.toString())) {
            cachedJsonArray = packCache.get(jsonObject.toString());
        }

        // 3600000 ms is one hour. Example: an array stored at time t is reused for a call at t +
        // 3599999 and refetched at t + 3600000. Math.abs treats a stored time up to an hour in the
        // future as fresh too.
        if (Math.abs(now - cacheTime) < 3600000L && cachedJsonArray != null) {
            // The raw JSON is cached, not parsed objects, so each cache hit builds new
            // PrivilegePack instances.
            return parsePacks(cachedJsonArray, product);
        }

        // The latch turns the asynchronous callback into a blocking call. The AtomicReference
        // carries the array across threads and stays null unless the server reports success with
        // code 0.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<JSONArray> response = new AtomicReference<>();
        ServiceLocator.get(HttpClient.class).sendJsonRequest("vip", "getRightPack", jsonObject, "POST",
                0, new HttpClient.HttpCallback() {
                    @Override
                    public void onResult(int ret, JSONObject data) {
                        // The stat list always starts with the interface name and the transport
                        // ret. The server code is added only when parsing gets that far, so the
                        // list holds two or three entries.
                        ArrayList<String> propertyParams = new ArrayList<>();
                        propertyParams.add("getRightPack");
                        propertyParams.add(String.valueOf(ret)); //默认的返回数据错误代码
                        if (ret == 0 && data != null) {
                            try {
                                // A missing key or wrong type here lands in the empty catch and
                                // leaves response null; the event is still reported and the latch
                                // still released below.
                                JSONObject json = data.getJSONObject("data");
                                boolean success = json.getBoolean("success");
                                int code = json.getInt("code");
                                propertyParams.add(String.valueOf(code)); //返回数据中下发的预期代码
                                //如果成功且code为0
                                if (success && code == 0) {
                                    JSONArray packages = json.getJSONArray("packages");
                                    response.set(packages);
                                }

                            } catch (Exception e) {
                            }
                        }
                        // Reporting and countDown sit outside the if, so every callback,
                        // successful or not, releases the waiting thread at once instead of
                        // leaving it to run into the eight second timeout.
                        VipStatReporter.reportEventWithList(278243, propertyParams);
                        latch.countDown();
                    }
                });

        try {
            // The boolean result of await is ignored: on timeout response.get() is simply still
            // null. A callback arriving after the timeout still sets the reference, but nothing
            // reads it any more.
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching the exception cleared, so code further up
            // the stack can still see the interruption.
            Thread.currentThread().interrupt();
        }

        JSONArray jsonArray = response.get();
        List<PrivilegePack> privilegePacks = new ArrayList<PrivilegePack>();
        if (jsonArray != null) {
            // Only a non-null array is cached, so a failed call never replaces an earlier good
            // entry; the stored time is taken after the response arrives, not the earlier now.
            packCache.put(jsonObject.toString(), jsonArray);
            packTimeCache.put(jsonObject.toString(), System.currentTimeMillis());
            privilegePacks = parsePacks(jsonArray, product);
        }

        return privilegePacks;
    }


}
