// Stand-in for com.tencent.tauth.Tencent of the QQ connect SDK (not served by any registry). The
// sign-in is not rebuilt: when the phone's package manager has QQ (or TIM), login answers the
// listener, on the main thread, as QQ does once its user agrees: the open id of the phone's QQ user
// for this app (derived from the app id and the phone's Android ID, so it is the same on every
// login), a new access token and its lifetime. Without QQ nothing is started (-1). Sharing sends
// nothing; no result comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Tencent {

    /** Lifetime of an access token, in seconds (90 days). */
    private static final String EXPIRES_IN = "7776000";

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** With QQ on the phone: 0, and the listener gets QQ's answer; without: -1, nothing is started. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        if (!isQqInstalled(activity)) {
            return -1;
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", digest(qqToken.getAppId() + ":" + androidId(activity)));
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            answer.put("access_token", hex(token));
            answer.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            return -1;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
        }
        return 0;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    /** Nothing is shared. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    /** Sign-in answers reach the listener directly: nothing is handled here; returns false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Whether the phone has QQ or TIM. */
    private static boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String name : new String[]{"com.tencent.mobileqq", "com.tencent.tim"}) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** The phone's Android ID, "" when it has none. */
    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Upper-case hex MD5 of text. */
    private static String digest(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
