// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat open SDK (not served by any
// registry).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;
    public String openId;

    public abstract int getType();

    /** Reads the fields from the bundle of a request that came from WeChat. */
    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }
}
