// Stand-in for com.tencent.connect.UserInfo of the QQ connect SDK (not served by any registry):
// asks QQ's open API for the signed-in user's profile. As with the rest of this QQ stand-in, the
// request is not sent and the listener is not called.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Not sent; the listener is not called. */
    public void getUserInfo(IUiListener listener) {
    }
}
