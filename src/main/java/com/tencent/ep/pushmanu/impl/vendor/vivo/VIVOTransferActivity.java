/*
 * Activity that turns the extras of the intent that opened it into a TMFPushMessage and hands it
 * to the push client as a click event (3), then finishes. The tmf_kv and tmf_uri extras become the
 * KV string and the jump parameter, and every other extra goes into a JSON object used as the
 * message's extra. The jump parameter is classified into a jump type before dispatch, and
 * isHttpUrl supplies the web check.
 */
package com.tencent.ep.pushmanu.impl.vendor.vivo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.ep.pushmanu.api.TMFPushMessage;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class VIVOTransferActivity extends Activity {
    /**
     * Null until onCreate looks it up from ManufacturePushManager; when that lookup also gives
     * null, the message is dropped with a warning.
     */
    protected ManufacturePushClient mClient;

    private static final String TAG = "PushManu_Vivo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Log.d(TAG, "VIVOTransferActivity start");
            JSONObject json = new JSONObject();

            String jumpParam = "";
            String tmfKv = "";
            // Errors while reading extras are only logged, so the message is still built from
            // whatever was collected, or from the empty defaults.
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    Log.i(TAG, "bundle:" + extras.toString());
                    Set<String> kys = extras.keySet();
                    if (kys != null) {
                        Iterator<String> it = kys.iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            Log.i(TAG, "extra key=" + key + ",value=" + extras.getString(key));

                            if (key.equals("tmf_kv")) {
                                tmfKv = extras.getString(key);
                            } else if (key.equals("tmf_uri")) {
                                jumpParam = extras.getString(key);
                            } else {
                                // Bundle.getString gives null for a non-String value, and
                                // JSONObject.put with null drops the key, so such extras are left
                                // out of the JSON.
                                json.put(key, extras.getString(key));
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "OppoTransferActivity onCreate.getExtras() == null");
                }
            } catch (Throwable e) {
                Log.w(TAG, "OppoTransferActivity onCreate getExtras:" + e.getMessage());
                e.printStackTrace();
            }

            // 1: launcher, 2: web, 3: intent, 4: default
            int jumpType;
            // Checks run in order: exact "LAUNCHER" gives 1, a leading "intent" (case-sensitive)
            // gives 3, then isHttpUrl gives 2, and anything else gives 4; an empty or null
            // parameter also gives 4. The intent test comes before the URL test, so an intent URI
            // never reaches isHttpUrl.
            if (!TextUtils.isEmpty(jumpParam)) {
                if ("LAUNCHER".equals(jumpParam)) {
                    jumpType = 1;
                } else if (jumpParam.startsWith("intent")) {
                    jumpType = 3;
                } else if (isHttpUrl(jumpParam)) {
                    jumpType = 2;
                } else {
                    jumpType = 4;
                }
            } else {
                jumpType = 4;
            }

            TMFPushMessage msg = new TMFPushMessage();

            msg.setJumpType(jumpType);
            msg.setJumpParam(jumpParam);
            msg.setJsonExtra(json.toString());
            msg.setTmfKv(tmfKv);
            msg.setSource(4);

            if (mClient == null) {
                mClient = ManufacturePushManager.getInstance().getManufacturePushClient();
            }
            if (mClient != null) {
                mClient.onNotificationMsgEvent(this, msg, 3);    // 3-click
            } else {
                Log.w(TAG, "maybe the manufacture is not initialized");
            }

            finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isHttpUrl(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }
        if (Patterns.WEB_URL.matcher(urlStr).matches() || URLUtil.isValidUrl(urlStr)) {
            return true;
        } else {
            return false;
        }
    }
}
