/*
 * Fetches the activity list configured on the server and turns it into BannerModel objects,
 * blocking the calling thread until the answer arrives or up to 8 seconds pass. fetchActivities
 * chooses a product, builds the request, and waits on a latch while the HttpCallback stores the
 * parsed "list" array in a shared AtomicReference. Once the wait ends, parseActivities maps each
 * array element into a model. Every failure path, including a timeout, an error code or a parse
 * error, yields an empty list rather than an exception.
 */
package vip;

import app.banner.BannerModel;
import services.HttpClient.HttpCallback;
import app.vip.VipManager;
import app.vip.VipStatReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于从服务端获取当前配置的活动
 *
 */
public class ActivityFetcher {

    public static final String TAG = "VIP-" + ActivityFetcher.class.getSimpleName();

    /**
     * 从服务端获取当前配置的活动
     *
     * @param vipType VIP类型
     * @param isVip   是否针对VIP
     * @param actType 活动类型
     */
    public static List<BannerModel> fetchActivities(int vipType, boolean isVip, int actType) {
        List<BannerModel> list = new ArrayList<>();
        try {
            // The default product is used for every vipType except 2 and 3, which each read their
            // own product from the config.
            int product = VipManager.getInstance().config.getDefaultProduct();
            switch (vipType) {
                case 2:
                    product = VipManager.getInstance().config.getType2Product();
                    break;
                case 3:
                    product = VipManager.getInstance().config.getType3Product();
                    break;
                default:
                    break;
            }
            //请求service获取活动列表
            JSONObject params = new JSONObject();
            //活动针对类型
            params.put("type", isVip ? 1 : 2);
            params.put("platform", 1);
            params.put("product", product);
            params.put("actType", actType);

            // The latch and the AtomicReference carry the result from the callback back to this
            // waiting thread. Only one countDown is needed to release the await below.
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<JSONArray> result = new AtomicReference<>();
            VipCacheUtil.sendVipRequest(product, "vip",
                    "getActivity", params, "GET", 0, new HttpCallback() {
                        @Override
                        public void onResult(int responseCode, JSONObject responseJson) {
                            // This local list shadows the outer request params and only collects
                            // stat fields: the method name, the response code, and the server's
                            // "code" once "data" has parsed that far.
                            ArrayList<String> params = new ArrayList<String>();
                            params.add("getActivity");
                            params.add(String.valueOf(responseCode));
                            if (responseCode == 0 && responseJson != null) {
                                try {
                                    JSONObject data = responseJson.getJSONObject("data");
                                    boolean success = data.getBoolean("success");
                                    int code = data.getInt("code");
                                    params.add(String.valueOf(code));
                                    // The result is set only when both success is true and code is
                                    // 0. A missing key makes the get* call throw, which is caught
                                    // below and leaves the result null.
                                    if (success && code == 0) {
                                        JSONArray activities = data.getJSONArray("list");
                                        result.set(activities);
                                    }
                                } catch (Exception e) {
                                    // 解析失败时不返回活动
                                }
                            }

                            // Reporting and countDown run on every callback path, so a failed or
                            // unparsable response still releases the waiting thread at once.
                            VipStatReporter.reportEventWithList(278243, params);
                            latch.countDown();
                        }
                    });

            try {
                // The boolean from await is ignored. After a timeout or an interrupt the reference
                // is read anyway and is usually still null, and a late callback then writes into a
                // reference no caller reads.
                latch.await(8L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JSONArray activities = result.get();
            // A null or empty array falls through to return the empty list.
            if (activities != null && activities.length() > 0) {
                return parseActivities(activities, vipType, isVip, actType);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Copies each element's fields into a BannerModel and stamps it with the caller's vipType,
     * isVip and actType. optInt gives 0 and optString gives "" for missing keys. A non-object
     * element makes getJSONObject throw, and the list is then returned with only the elements
     * parsed before it.
     */
    private static List<BannerModel> parseActivities(JSONArray activities, int vipType,
                                                     boolean isVip, int actType) {
        List<BannerModel> modelList = new ArrayList<>();
        if (activities != null && activities.length() > 0) {
            try {
                JSONObject activity = null;
                for (int i = 0; i < activities.length(); i++) {
                    activity = activities.getJSONObject(i);
                    BannerModel model = new BannerModel();
                    model.id = activity.optInt("id");
                    model.name = activity.optString("name");
                    model.image = activity.optString("image");
                    model.link = activity.optString("link");
                    model.jumpType = activity.optInt("jumpType");
                    model.vipType = vipType;
                    model.isVip = isVip;
                    model.actType = actType;

                    modelList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return modelList;
    }

}
