/*
 * Loads the privilege configuration for a product: apps come from "vip_app" and rights from
 * "right". Each right is attached to the app whose id matches the right's app_id, and each app's
 * rights are sorted by rank. loadPrivileges serves a cached PrivilegeConfig per product for one
 * hour. Otherwise it starts a PrivilegeRequester request, waits up to eight seconds for the
 * callback, and caches the result only when ret is 0. Two static HashMaps hold the cached configs
 * and their times, and each access to them is made under the class lock.
 */
package vip;

import android.text.TextUtils;

import app.privilege.AppModel;
import app.privilege.PrivilegeConfig;
import app.privilege.PrivilegeModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeRepository {

    public static final String TAG = "VIP-" + PrivilegeRepository.class.getSimpleName();
    /*
     * 特权卡缓存
     */
    private static Map<Integer, PrivilegeConfig> responseCache = new HashMap<>();
    private static Map<Integer, Long> timeCache = new HashMap<>();

    /**
     * Reads one app entry, with opt getters giving 0 or "" for missing keys; its privileges list
     * is filled afterwards by parseResponse.
     */
    private static AppModel parseApp(JSONObject jsonObject) {
        AppModel app = new AppModel();
        try {

            app.id = jsonObject.optInt("id");
            app.appId = jsonObject.optInt("app_id");
            app.appName = jsonObject.optString("app_name");
            app.configProductId = jsonObject.optInt("product");
            app.packageName = jsonObject.optString("package");
            app.logo = jsonObject.optString("logo");
        } catch (Throwable e) {
        }

        return app;
    }

    private static PrivilegeModel parseRight(JSONObject jsonObject) {
        PrivilegeModel right = new PrivilegeModel();
        try {
            right.id = jsonObject.optInt("id");
            right.rank = jsonObject.optInt("rank");
            right.sLogo = jsonObject.optString("s_logo");
            right.bLogo = jsonObject.optString("b_logo");
            right.innerIcon = jsonObject.optString("inner_icon");
            right.title = jsonObject.optString("title");

            right.innerTitle = jsonObject.optString("inner_title");
            right.desc = jsonObject.optString("desc");
            right.detail = jsonObject.optString("detail");

            // detail uses ^ as a line separator, so "a^b" becomes "a" and "b" on two lines. The
            // pattern is escaped because a bare ^ in a regex matches the start of the input rather
            // than the character.
            if (!TextUtils.isEmpty(right.detail)) {
                right.detail = right.detail.replaceAll("\\^", "\n");
            }

            right.btn = jsonObject.optString("btn");
            right.product = jsonObject.optInt("product");
            right.appId = jsonObject.optInt("app_id");
            right.cardImage = jsonObject.optString("card_image");

        } catch (Throwable e) {
        }

        return right;
    }

    /**
     * Sorts ascending by rank through Integer.compare, which cannot overflow as a subtraction of
     * ranks could. Collections.sort is stable, so rights with equal rank keep their response
     * order.
     */
    private static void sortRights(List<PrivilegeModel> privilegeRights) {
        Collections.sort(privilegeRights, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRank((PrivilegeModel) lhs, (PrivilegeModel) rhs);
            }

            private int compareRank(PrivilegeModel lhs,
                                    PrivilegeModel rhs) {
                return Integer.compare(lhs.rank, rhs.rank);
            }
        });

    }

    /**
     * The productId argument is stored as config.ret, and only a value of 0 leads to parsing; any
     * other value comes back unchanged with empty lists.
     */
    private static PrivilegeConfig parseResponse(int productId, String responseBody) {
        PrivilegeConfig config = new PrivilegeConfig();
        config.ret = productId;

        if (productId == 0) {
            try {
                // getLong and getJSONArray throw on a missing key. The catch then marks the config
                // as failed with ret -1, so it is not cached.
                JSONObject json = new JSONObject(responseBody);
                // The response timestamp becomes the config's version.
                config.version = json.getLong("timestamp");

                JSONArray apps = json.getJSONArray("vip_app");
                // Apps are parsed first because rights are attached to already parsed apps in the
                // next loop.
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    AppModel appModel = parseApp(app);
                    config.appModels.add(appModel);
                }

                JSONArray rights = json.getJSONArray("right");
                for (int i = 0; i < rights.length(); i++) {
                    JSONObject right = rights.getJSONObject(i);
                    PrivilegeModel privilegeRight = parseRight(right);
                    // The right's app_id is compared with each app entry's id field, not its
                    // app_id. A right goes to every app that matches, and a right that matches no
                    // app is dropped.
                    for (AppModel appModel : config.appModels) {
                        if (appModel.id == privilegeRight.appId) {
                            appModel.privileges.add(privilegeRight);
                        }
                    }
                }

                // Sorting waits until every right has been attached, so each app's list is sorted
                // once in full.
                for (AppModel appModel : config.appModels) {
                    sortRights(appModel.privileges);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                config.ret = -1;
            }
        }

        return config;
    }

    /**
     * Never returns null: a failure or timeout yields a fresh config with ret -1.
     */
    public static PrivilegeConfig loadPrivileges(final int product) {
        long now = System.currentTimeMillis();
        long cacheTime = 0;
        PrivilegeConfig cacheResult = null;
        // Only the map reads are under the lock. The freshness check and the fetch run outside it,
        // so concurrent callers holding a stale entry can each start their own request.
        synchronized (PrivilegeRepository.class) {
            if (timeCache.containsKey(product)) {
                cacheTime = timeCache.get(product);
            }
            if (responseCache.containsKey(product)) {
                cacheResult = responseCache.get(product);
            }
        }

        // 3600000 ms is one hour; with no stored time, cacheTime stays 0 and the check fails. A
        // cache hit returns the same PrivilegeConfig instance to every caller.
        if (Math.abs(now - cacheTime) < 3600000L && cacheResult != null) {
            return cacheResult;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<PrivilegeConfig> response = new AtomicReference<>();
        PrivilegeRequester.RequestCallback2 callback = new PrivilegeRequester.RequestCallback2() {
            @Override
            public void onResult(int productId, String responseBody) {
                // Parsing runs on the callback's thread before the latch is released, so the
                // waiting thread sees a complete config.
                PrivilegeConfig result = parseResponse(productId, responseBody);
                response.set(result);
                latch.countDown();
            }
        };

        PrivilegeRequester requester = new PrivilegeRequester();
        requester.requestPackage(callback, product);
        try {
            // On timeout the reference is still null, and the null check below turns that into ret
            // -1.
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        PrivilegeConfig result = response.get();
        // Results with a nonzero ret are returned but not cached, so the next call tries the
        // network again.
        if (result != null && result.ret == 0) {
            synchronized (PrivilegeRepository.class) {
                responseCache.put(product, result);
                timeCache.put(product, System.currentTimeMillis());
            }
        }

        if (result == null) {
            result = new PrivilegeConfig();
            result.ret = -1;
        }

        return result;
    }
}
