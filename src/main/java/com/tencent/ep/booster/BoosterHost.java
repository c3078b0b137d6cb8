// The partner booster's host side: what the booster process asks the app for values and uses to
// start the app's screen or service for a partner.
package com.tencent.ep.booster;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

public interface BoosterHost {

    /** A value the booster asks for by key, or null when the app has none. */
    Object getInfo(Context context, String key);

    /** Starts the app's screen for a partner; true when started. */
    boolean startBooster(Context context, int platformID, String sdkId, String deviceInfo, JSONObject jsonObject);

    /** Starts the app's service for a partner; true when started. */
    boolean startBoosterService(Context context, int platformID, String sdkId, String deviceInfo, JSONObject jsonObject);

    /** The permission ids the booster should check, or null for none. */
    List<Integer> getCheckPerList(Context context);
}
