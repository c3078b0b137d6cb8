/*
 * Loads bonus groups for a type by blocking the caller for up to eight seconds on a BonusFetcher
 * reply. Each parsed list is cached with the time it was stored, in two static maps keyed by type,
 * and a call within 300000 ms of that time returns the cached list. parseBonuses joins the reply's
 * "bonus" items to its "sections" through each section's bonusIds.
 */
package vip;

import android.text.TextUtils;

import app.welfare.WelfareGroup;
import app.welfare.WelfareItemModel;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Caches bonus groups for each type for five minutes.
 */
public class BonusLoader {

    public static final String logTag = "VIP-" + BonusLoader.class.getSimpleName();

    /**
     * Concurrent maps let getBonuses be called from different threads, and both maps are written
     * together only after a reply is parsed.
     */
    private static Map<Integer, List<WelfareGroup>> bonusCache = new ConcurrentHashMap<>();
    private static Map<Integer, Long> timestampCache = new ConcurrentHashMap<>();

    /**
     * Empty input gives an empty list. Items are indexed by id first so sections can look them up,
     * and a later item with a repeated id replaces the earlier one. A JSONException, such as a
     * missing "bonus" array or a section without "name", ends parsing and returns the groups built
     * so far.
     */
    private static List<WelfareGroup> parseBonuses(String json) {

        List<WelfareGroup> welfareGroups = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return welfareGroups;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray jsonArray = root.getJSONArray("bonus");

            Map<Integer, WelfareItemModel> welfareItemsMap = new HashMap<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                WelfareItemModel model = new WelfareItemModel();
                model.iconUrl = item.optString("s_logo");
                model.id = item.optInt("id");

                try {
                    // has() guards the read so a missing view_id keeps the model's default instead
                    // of optInt's 0.
                    if (item.has("view_id")) {
                        model.viewId = item.optInt("view_id");
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                model.jumpUrl = item.optString("jump_link");
                model.couponUrl = item.optString("coupon_link");
                model.title = item.optString("title");
                model.subTitle = item.optString("desc");
                try {
                    if (item.has("price")) {
                        model.price = item.optInt("price");
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                welfareItemsMap.put(model.id, model);
            }

            JSONArray sections = root.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject jsonObject = sections.getJSONObject(i);
                WelfareGroup model = new WelfareGroup();
                model.count = jsonObject.getInt("id");
                model.groupTitle = jsonObject.getString("name");
                model.items = new ArrayList<>();
                JSONArray bonusIds = jsonObject.getJSONArray("bonusIds");
                for (int j = 0; j < bonusIds.length(); j++) {
                    int id = bonusIds.getInt(j);
                    // Ids without a matching item are skipped: bonusIds [1, 9] with only item 1
                    // present gives a one-item group.
                    if (welfareItemsMap.get(id) != null) {
                        model.items.add(welfareItemsMap.get(id));
                    }
                }
                welfareGroups.add(model);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return welfareGroups;
    }

    public static List<WelfareGroup> getBonuses(final int type) {

        long ts = System.currentTimeMillis();
        // A type that was never fetched gets time 0, which is far outside the window. Math.abs
        // below also accepts a stored time up to 300000 ms in the future.
        long updateTs = timestampCache.containsKey(type)
                ? timestampCache.get(type)
                : 0;

        List<WelfareGroup> cacheList = bonusCache.containsKey(type)
                ? bonusCache.get(type)
                : new ArrayList<WelfareGroup>();
        if (Math.abs(ts - updateTs) < 5 * 60 * 1000 && cacheList != null) {
            return cacheList;
        }
        // The latch blocks this thread until the callback runs, and the AtomicReference hands the
        // parsed list back across threads.
        final CountDownLatch latch = new CountDownLatch(1);

        final AtomicReference<List<WelfareGroup>> result = new AtomicReference<>();

        new BonusFetcher().fetch(new BonusFetcher.Callback() {
            @Override
            public void onResult(int err, String content) {
                if (err == 0) {
                    List<WelfareGroup> grps = BonusLoader.parseBonuses(content);

                    result.set(grps);
                }

                // The latch is counted down on errors too, so a failed reply ends the wait early.
                latch.countDown();
            }
        }, type);

        try {
            // A timeout leaves result null, so an empty list is returned and nothing is cached. A
            // reply that arrives after that is parsed but never read.
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }

        List<WelfareGroup> grps = result.get();

        // parseBonuses never returns null, so any zero-code reply is cached, even an empty list
        // from malformed JSON.
        if (grps == null) {
            grps = new ArrayList<>();
        } else {
            timestampCache.put(type, System.currentTimeMillis());
            bonusCache.put(type, grps);
        }
        return grps;
    }
}
