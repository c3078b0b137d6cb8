/*
 * Fetches bonus details for an id on a background executor through the shared HttpClient, then
 * hands a BonusInfo, or null, to the callback. The request body is a JSON object holding only the
 * id, passed to sendJsonRequest with "vip", "getBonus" and "GET". The response is accepted only
 * when data.success is true and data.code is 0; every other outcome, including a missing field,
 * yields null. The callback may itself be null.
 */
package vip.bonus;

import com.tencent.wscl.wslib.platform.FileLog;
import executor.BackgroundExecutor;
import services.HttpClient;
import service.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusFetcher {

    private static final String TAG = "a";

    public interface BonusCallback {
        void onBonusResult(BonusInfo bonus);
    }

    /**
     * Each field comes from one key of the response's bonus object: logoUrl from b_logo,
     * buttonText from btn, couponLink from coupon_link, and title and detail from keys of the same
     * name.
     */
    public static class BonusInfo {
        public String logoUrl;
        public String title;
        public String detail;
        public String buttonText;
        public String couponLink;
    }

    public static void fetchBonus(final String id, final BonusCallback callback) {
        // fetchBonus returns at once; the result is delivered later from inside the HttpClient
        // callback.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    ServiceLocator.get(HttpClient.class).sendJsonRequest("vip", "getBonus", jsonObject, "GET", 0, new HttpClient.HttpCallback() {

                        @Override
                        public void onResult(int errorCode, JSONObject resultJson) {
                            // A non-zero errorCode or a null resultJson gives the callback
                            // a null result.
                            if (errorCode == 0 && resultJson != null) {
                                try {
                                    // getJSONObject, getBoolean, getInt and getString throw
                                    // JSONException when a key is missing or has the wrong type,
                                    // and the catch below turns that into a null result.
                                    JSONObject data = resultJson.getJSONObject("data");
                                    boolean isSuccess = data.getBoolean("success");
                                    int responseCode = data.getInt("code");
                                    // Both checks must pass: success true with a non-zero code,
                                    // such as 1, still yields null.
                                    if (isSuccess && responseCode == 0) {
                                        JSONObject bonusJson = data.getJSONObject("bonus");
                                        BonusInfo info = new BonusInfo();
                                        info.logoUrl = bonusJson.getString("b_logo");
                                        info.detail = bonusJson.getString("detail");
                                        info.title = bonusJson.getString("title");
                                        info.couponLink = bonusJson.getString("coupon_link");
                                        info.buttonText = bonusJson.getString("btn");
                                        // The callback receives the result before the fields are
                                        // logged.
                                        if (callback != null) {
                                            callback.onBonusResult(info);
                                        }
                                        FileLog.logInfo(TAG, "icon:" + info.logoUrl);
                                        FileLog.logInfo(TAG, "detail:" + info.detail);
                                        FileLog.logInfo(TAG, "title:" + info.title);
                                        FileLog.logInfo(TAG, "link:" + info.couponLink);
                                        FileLog.logInfo(TAG, "btn:" + info.buttonText);
                                    } else {
                                        if (callback != null) {
                                            callback.onBonusResult(null);
                                        }
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    if (callback != null) {
                                        callback.onBonusResult(null);
                                    }
                                }
                            } else if (callback != null) {
                                callback.onBonusResult(null);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // This catch covers only building the request body; on failure nothing is
                    // sent, and the callback gets null.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onBonusResult(null);
                    }
                }
            }
        });
    }
}
