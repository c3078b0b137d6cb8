/*
 * Loads the purchasable product list for an account type using configured product and channel ids,
 * then returns it filtered and sorted. fetchProducts builds the request body, applies cached
 * overrides through VipCacheUtil, and serves from two static in-memory maps keyed by the body's
 * text while an entry is under five minutes old; otherwise it sends the request and blocks for the
 * reply. parseProducts turns each JSON element into a ProductInfo, drops those whose version
 * bounds exclude "2.6.0", tags them with the meal type and orders them by rank.
 */
package vip;

import android.text.TextUtils;

import services.HttpClient;
import com.tencent.wscl.wslib.platform.Logger;
import app.product.ProductInfo;
import app.vip.VipManager;
import app.vip.VipStatReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipProductRepository {
    public static final String logTag = ("VIP-" + VipProductRepository.class.getSimpleName());
    /**
     * Both maps use the same key, the request body text after the merge, so different cached
     * overrides get separate entries; the time map records when each array was stored.
     */
    private static Map<String, JSONArray> productCache = new ConcurrentHashMap();
    private static Map<String, Long> productCacheTime = new ConcurrentHashMap();

    /**
     * i chooses the configured ids: 2 and 3 have their own product and channel getters, any other
     * value uses the defaults; i2 passes through as the account type.
     */
    public static List<ProductInfo> loadProducts(int i, int i2) {
        int i3 = VipManager.getInstance().config.getProductId();
        if (i == 2) {
            i3 = VipManager.getInstance().config.getProductIdForType2();
        } else if (i == 3) {
            i3 = VipManager.getInstance().config.getProductIdForType3();
        }
        int channelId = VipManager.getInstance().config.getChannelId();
        if (i == 2) {
            channelId = VipManager.getInstance().config.getChannelIdForType2();
        } else if (i == 3) {
            channelId = VipManager.getInstance().config.getChannelIdForType3();
        }
        return fetchProducts(i3, i2, channelId);
    }

    public static List<ProductInfo> fetchProducts(int i, int i2, int i3) {
        // Account types 4 and 1 request "qq" products and every other type "wx"; the same string
        // is later stored as each product's mealType.
        String str = 4 == i2 ? "qq" : i2 == 1 ? "qq" : "wx";
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", str);
            jSONObject.put("product", i);
            jSONObject.put("channel_id", i3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before the cache lookup so the key reflects the overrides; the product id serves as
        // the cache's product.
        VipCacheUtil.mergeCachedVip(i, "getVipProds", jSONObject);
        long currentTimeMillis = System.currentTimeMillis();
        // A key never stored gives time 0 and a null array, which forces a request below.
        long longValue = productCacheTime.containsKey(jSONObject.toString()) ? productCacheTime.get(jSONObject.toString()).longValue() : 0;
        JSONArray jSONArray = productCache.containsKey(jSONObject.toString()) ? productCache.get(jSONObject.toString()) : null;
        // 缓存 5 分钟内有效
        if (Math.abs(currentTimeMillis - longValue) >= 300000L || jSONArray == null) {
            // Reached when the entry is at least 300000 ms old either way, since Math.abs also
            // counts a clock set backwards, or has no array; stored at t, a call at t+299999 is
            // served from memory while one at t+300000 lands here.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final AtomicReference atomicReference = new AtomicReference();
            VipCacheUtil.sendVipRequest(i, "vip", "getVipProds", jSONObject, "POST", 0, new HttpClient.HttpCallback() {
                @Override
                public void onResult(int i, JSONObject jSONObject) {
                    // Event 278243 receives the interface name, the status and, when the data
                    // object parsed, its code; countDown follows whether or not products were
                    // found.
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("getVipProds");
                    arrayList.add(String.valueOf(i));
                    if (i == 0 && jSONObject != null) {
                        try {
                            JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                            boolean z = jSONObject2.getBoolean("success");
                            int i2 = jSONObject2.getInt("code");
                            arrayList.add(String.valueOf(i2));
                            // Products are kept only when success is true and code is 0; any other
                            // reply leaves the reference null.
                            if (z && i2 == 0) {
                                atomicReference.set(jSONObject2.getJSONArray("products"));
                            }
                        } catch (Exception e) {
                        }
                    }
                    VipStatReporter.reportEventWithList(278243, arrayList);
                    countDownLatch.countDown();
                }
            });
            try {
                // Blocks the calling thread for up to 8 seconds; after a timeout the reference is
                // read as is, and a reply arriving later is stored where nothing reads it.
                countDownLatch.await(8, TimeUnit.SECONDS);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
                Thread.currentThread().interrupt();
            }
            JSONArray jSONArray2 = (JSONArray) atomicReference.get();
            List<ProductInfo> arrayList = new ArrayList();
            // A failed or timed-out fetch returns an empty list and caches nothing, so the next
            // call retries; two callers missing at once each send a request, and the later put
            // wins.
            if (jSONArray2 != null) {
                productCache.put(jSONObject.toString(), jSONArray2);
                productCacheTime.put(jSONObject.toString(), Long.valueOf(System.currentTimeMillis()));
                arrayList = parseProducts(jSONArray2, str);
            }
            return arrayList;
        }
        return parseProducts(jSONArray, str);
    }

    private static List<ProductInfo> parseProducts(JSONArray jSONArray, String str) {
        // Elements that are not objects are skipped after a stack trace, as are nulls from
        // parseProduct and products rejected by isVersionAllowed.
        List arrayList = new ArrayList();
        if (jSONArray == null) {
            return arrayList;
        }
        int i = 0;
        while (i < jSONArray.length()) {
            try {
                ProductInfo parseProduct = parseProduct(jSONArray.getJSONObject(i));
                if (parseProduct != null && isVersionAllowed(parseProduct)) {
                    parseProduct.mealType = str;
                    arrayList.add(parseProduct);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        sortByRank(arrayList);
        return arrayList;
    }

    private static void sortByRank(List<ProductInfo> list) {
        // Ascending rank; Collections.sort is stable, so equal ranks, including the 0 optInt gives
        // for a missing rank, keep server order.
        Collections.sort(list, new Comparator() {
            public int compareRank(ProductInfo productInfo, ProductInfo productInfo2) {
                return Integer.compare(productInfo.rank, productInfo2.rank);
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareRank((ProductInfo) obj, (ProductInfo) obj2);
            }
        });
    }

    /**
     * Through the opt getters, missing strings become empty, missing integers 0 and missing
     * doubles NaN; any exception returns null, which parseProducts skips.
     */
    private static ProductInfo parseProduct(JSONObject jSONObject) {
        try {
            ProductInfo productInfo = new ProductInfo();
            productInfo.name = jSONObject.optString("name");
            productInfo.month = jSONObject.optInt("month");
            productInfo.oldPrice = jSONObject.optDouble("old_price");
            productInfo.price = jSONObject.optDouble("price");
            productInfo.label = jSONObject.optString("label");
            productInfo.desc = jSONObject.optString("desc");
            boolean z = true;
            productInfo.isContinuous = jSONObject.optInt("is_continous") != 0;
            if (jSONObject.optInt("is_default") == 0) {
                z = false;
            }
            productInfo.isDefault = z;
            productInfo.mService = jSONObject.optString("m_service");
            productInfo.mOffer = jSONObject.optString("m_offer");
            productInfo.mProduct = jSONObject.optString("m_product");
            productInfo.btnDoc = jSONObject.optString("btn_doc");
            productInfo.discount = jSONObject.optString("discount");
            productInfo.isAutoRenew = jSONObject.optInt("is_auto_renew") != 0;
            productInfo.version = jSONObject.optString("version");
            productInfo.rank = jSONObject.optInt("rank");
            productInfo.highVersion = jSONObject.optString("height_version");
            productInfo.groupId = jSONObject.optString("groupid");
            productInfo.actPrice = jSONObject.optDouble("act_price");
            productInfo.actTitle = jSONObject.optString("act_title");
            productInfo.actDesc = jSONObject.optString("act_desc");
            productInfo.selectSkin = jSONObject.optString("selected_skin");
            productInfo.unSelectSkin = jSONObject.optString("unselected_skin");
            productInfo.btnSkin = jSONObject.optString("btn_skin");
            productInfo.priceColor = jSONObject.optString("price_color");
            productInfo.btnTextColor = jSONObject.optString("btn_color");
            // optString turns a JSON null into the text "null", so these fields are reset to empty
            // to keep that text out of the product.
            if (productInfo.groupId.equals("null")) {
                productInfo.groupId = "";
            }
            if (productInfo.actDesc.equals("null")) {
                productInfo.actDesc = "";
            }
            if (productInfo.actTitle.equals("null")) {
                productInfo.actTitle = "";
            }
            if (productInfo.selectSkin.equals("null")) {
                productInfo.selectSkin = "";
            }
            if (productInfo.unSelectSkin.equals("null")) {
                productInfo.unSelectSkin = "";
            }
            if (productInfo.btnSkin.equals("null")) {
                productInfo.btnSkin = "";
            }
            if (productInfo.priceColor.equals("null")) {
                productInfo.priceColor = "";
            }
            if (productInfo.btnTextColor.equals("null")) {
                productInfo.btnTextColor = "";
            }
            productInfo.isNewUser = jSONObject.optInt("is_new_user");
            productInfo.isShowLiSheng = jSONObject.optInt("is_show_lisheng");
            productInfo.signWay = jSONObject.optInt("sign_way");
            productInfo.showSource = jSONObject.optString("source_name");
            if (productInfo.showSource.equals("null")) {
                productInfo.showSource = "";
            }
            productInfo.interestPoint = jSONObject.optString("interestPoint");
            if (productInfo.interestPoint.equals("null")) {
                productInfo.interestPoint = "";
            }
            return productInfo;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    private static boolean isVersionAllowed(ProductInfo productInfo) {
        if (productInfo == null) {
            return false;
        }
        // version is a lower bound: version "2.7.0" makes compareVersions return -1 and the
        // product is dropped, while "2.5" returns 1 and passes.
        if (!TextUtils.isEmpty(productInfo.version) && !productInfo.version.equals("null") && compareVersions("2.6.0", productInfo.version) < 0) {
            return false;
        }
        // highVersion is an upper bound: empty or "null" always passes, "2.6.0" returns 0 at once
        // and passes, "2.5.9" returns 1 and is dropped.
        if (TextUtils.isEmpty(productInfo.highVersion) || productInfo.highVersion.equals("null") || compareVersions("2.6.0", productInfo.highVersion) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1, 0 or -1 by comparing dot-separated numeric parts left to right; when shared parts
     * are equal, any positive extra part makes its string larger, so "2.6" and "2.6.0" compare as
     * 0. A non-numeric part makes Integer.parseInt throw NumberFormatException, which nothing here
     * catches.
     */
    public static int compareVersions(String str, String str2) {
        String str3 = "HomePageActivity";
        if (str.equals(str2)) {
            return 0;
        }
        String[] split = str.split("\\.");
        String[] split2 = str2.split("\\.");
        Logger.i(str3, "version1Array==" + split.length);
        Logger.i(str3, "version2Array==" + split2.length);
        int min = Math.min(split.length, split2.length);
        Logger.i(str3, "verTag2=2222=" + split[0]);
        int i = 0;
        int i2 = i;
        int i3 = i2;
        // Stops at the first differing part with i3 holding the difference, while i2 ends on the
        // last equal index.
        while (i < min && (i3 = Integer.parseInt(split[i]) - Integer.parseInt(split2[i])) == 0) {
            i2 = i;
            i++;
        }
        if (i3 == 0) {
            // This loop leaves i2 at str's length, so the next loop only examines parts of str2
            // beyond str's length.
            for (i2 = i2 + 1; i2 < split.length; i2++) {
                if (Integer.parseInt(split[i2]) > 0) {
                    return 1;
                }
            }
            for (int i4 = i2; i4 < split2.length; i4++) {
                if (Integer.parseInt(split2[i4]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else if (i3 > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
