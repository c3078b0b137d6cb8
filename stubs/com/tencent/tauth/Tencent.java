// Stand-in for com.tencent.tauth.Tencent of the QQ connect SDK (not served by any registry). It
// behaves as with QQ not installed: sign-in and share requests are not sent and no listener is
// called; no user is signed in unless a token is set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** QQ is not installed: no sign-in is started; returns -1. */
    public int login(Activity activity, String scope, IUiListener listener) {
        return -1;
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

    /** QQ is not installed: nothing is shared. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    /** No result ever comes from QQ: nothing is handled; returns false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
