// Stand-in for com.tencent.connect.UnionInfo of the QQ connect SDK (not served by any registry):
// asks QQ's open API for the signed-in user's union id. As with the rest of this QQ stand-in, the
// request is not sent and the listener is not called.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UnionInfo {

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Not sent; the listener is not called. */
    public void getUnionId(IUiListener listener) {
    }
}
