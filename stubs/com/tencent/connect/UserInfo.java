// Stand-in for com.tencent.connect.UserInfo of the QQ connect SDK (not served by any registry):
// asks QQ's open API for the signed-in user's profile. With a valid token the listener gets, on the
// main thread, the profile the phone's QQ user shows this app: a nickname made from the open id and
// no picture; without one, an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (token == null || !token.isSessionValid()) {
            main.post(() -> listener.onError(new UiError(100030, "token invalid", null)));
            return;
        }
        final JSONObject profile = new JSONObject();
        try {
            String openId = token.getOpenId();
            profile.put("ret", 0);
            profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
            profile.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            main.post(() -> listener.onError(new UiError(-4, e.toString(), null)));
            return;
        }
        main.post(() -> listener.onComplete(profile));
    }
}
