// Stand-in for com.tencent.connect.UnionInfo of the QQ connect SDK (not served by any registry):
// asks QQ's open API for the signed-in user's union id (the same for every app of one developer).
// With a valid token the listener gets it on the main thread (the user's open id is this stand-in's
// only one, so the union id is made from it); without one, an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo {

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (token == null || !token.isSessionValid()) {
            main.post(() -> listener.onError(new UiError(100030, "token invalid", null)));
            return;
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("client_id", token.getAppId());
            answer.put("openid", token.getOpenId());
            answer.put("unionid", "UID_" + token.getOpenId());
        } catch (JSONException e) {
            main.post(() -> listener.onError(new UiError(-4, e.toString(), null)));
            return;
        }
        main.post(() -> listener.onComplete(answer));
    }
}
