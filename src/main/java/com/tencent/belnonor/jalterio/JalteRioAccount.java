/*
 * Persists two account values, a login key and an open id, in PreferenceStore. Each is
 * Base64-encoded twice on write and decoded twice on read. The getters return an empty string when
 * the entry is missing, a decode fails, or the bytes cannot be read as UTF-8. isLoggedIn is true
 * only when both getters return non-empty values. All members are static and share the store's
 * single instance.
 */
package com.tencent.belnonor.jalterio;

import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;

public class JalteRioAccount {
    public static String getLoginKey() {
        String key = PreferenceStore.getInstance().getString("W_A_L", "");
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // The first decode undoes the outer encoding written by setLoginKey, and its result is
        // still Base64 text.
        byte[] keyContent = Base64Util.decode(key.getBytes());
        if (keyContent == null) {
            return "";
        }
        byte[] deKeyContent = Base64Util.decode(keyContent);
        if (deKeyContent == null) {
            return "";
        }
        // This fallback is returned only if UTF-8 is reported as unsupported.
        String day = "";
        try {
            return new String(deKeyContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return day;
        }
    }

    /**
     * A null key is ignored and the stored value stays as it was. Any non-null value, including an
     * empty one, overwrites it.
     */
    public static void setLoginKey(String key) {
        if (key != null) {
            Logger.i("JalteRioAccount", "setLoginKey");
            byte[] deKeyContent = null;
            try {
                deKeyContent = Base64Util.encode(key.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PreferenceStore.getInstance().putString("W_A_L", new String(Base64Util.encode(deKeyContent)));
        }
    }

    public static String getOpenId() {
        String openId = PreferenceStore.getInstance().getString("O_A_W", "");
        if (TextUtils.isEmpty(openId)) {
            return "";
        }
        byte[] openIdContent = Base64Util.decode(openId.getBytes());
        if (openIdContent == null) {
            return "";
        }
        byte[] deOpenIdContent = Base64Util.decode(openIdContent);
        if (deOpenIdContent == null) {
            return "";
        }
        String openIdString = "";
        try {
            return new String(deOpenIdContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return openIdString;
        }
    }

    public static void setOpenId(String openId) {
        if (openId != null) {
            Logger.i("JalteRioAccount", "setOpenId :" + openId);
            byte[] deOpenId = null;
            try {
                deOpenId = Base64Util.encode(openId.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PreferenceStore.getInstance().putString("O_A_W", new String(Base64Util.encode(deOpenId)));
        }
    }

    public static boolean isLoggedIn() {
        // Both values must be present, so a saved key with no open id still reads as logged out.
        return (TextUtils.isEmpty(getLoginKey()) || TextUtils.isEmpty(getOpenId())) ? false : true;
    }

    /**
     * Writes encoded empty values over both entries rather than removing the keys.
     */
    public static void clear() {
        setOpenId("");
        setLoginKey("");
    }
}
