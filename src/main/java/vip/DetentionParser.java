/*
 * Turns a JSON text into a DetentionConfig by reading the first element of its "detention" array
 * and copying each string and integer field by key. A missing array, an empty array or any parse
 * failure yields null instead of a config.
 */
package vip;

import app.detention.DetentionConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetentionParser {
    public static final String logTag = "VIP-" + DetentionParser.class.getSimpleName();

    static DetentionConfig parseDetention(String str) {
        DetentionConfig detentionConfig;
        try {
            // getJSONArray throws when the key is missing or not an array; the catch below turns
            // that into null, as it does for malformed text.
            JSONArray optJSONArray = new JSONObject(str).getJSONArray("detention");
            // Only index 0 is read and later elements are ignored; an input of {"detention":[]}
            // returns null.
            if (optJSONArray.length() > 0) {
                JSONObject optJSONObject = optJSONArray.getJSONObject(0);
                detentionConfig = new DetentionConfig();
                // optString gives an empty string and optInt gives 0 for absent keys, so a partial
                // object still produces a config.
                detentionConfig.title = optJSONObject.optString("detention_title");
                detentionConfig.secTitle = optJSONObject.optString("detention_sec_title");
                detentionConfig.icon1 = optJSONObject.optString("detention_icon1");
                detentionConfig.doc1 = optJSONObject.optString("detention_doc1");
                detentionConfig.icon2 = optJSONObject.optString("detention_icon2");
                detentionConfig.doc2 = optJSONObject.optString("detention_doc2");
                detentionConfig.icon3 = optJSONObject.optString("detention_icon3");
                detentionConfig.doc3 = optJSONObject.optString("detention_doc3");
                detentionConfig.icon4 = optJSONObject.optString("detention_icon4");
                detentionConfig.doc4 = optJSONObject.optString("detention_doc4");
                detentionConfig.guide = optJSONObject.optString("detention_guide");
                detentionConfig.rejectBtn = optJSONObject.optString("reject_btn");
                detentionConfig.payBtn = optJSONObject.optString("pay_btn");
                detentionConfig.dayPopupTimes = optJSONObject.optInt("day_popup_times");
                detentionConfig.popupTimeMinGap = optJSONObject.optInt("popup_time_min_gap");
                return detentionConfig;
            }
            detentionConfig = null;
            return detentionConfig;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
