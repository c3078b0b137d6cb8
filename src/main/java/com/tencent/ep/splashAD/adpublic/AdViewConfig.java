/*
 * Parses the ad's extInfo JSON into a view id, a jump URL and a logo flag; any parse problem
 * leaves the affected fields at their defaults.
 */
package com.tencent.ep.splashAD.adpublic;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdViewConfig {

    public int viewId;
    public String jumpUrl;
    public boolean showAppLogo;

    public AdViewConfig(String ext) {
        // Null or empty input keeps viewId 0, jumpUrl null and showAppLogo false.
        if (TextUtils.isEmpty(ext)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(ext);
            try {
                // Each optional key has its own catch, so a missing key does not skip the others.
                jumpUrl = jsonObject.getString("jumpurl");
            } catch (JSONException e) {
            }
            try {
                viewId = jsonObject.getInt("viewid");
            } catch (JSONException e) {
            }
            // Required key: a missing or non-integer value throws into the outer catch and leaves
            // showAppLogo false, while the value 0 means show. Example:
            // {"viewid":5,"showApplogo":0} gives viewId 5, jumpUrl null and showAppLogo true.
            showAppLogo = jsonObject.getInt("showApplogo") == 0;
        } catch (JSONException e) {
        }
    }

    @Override
    public String toString() {
        return " viewId : " + viewId + " , jumpurl : " + jumpUrl;
    }
}
