// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat SDK (not served by any
// registry).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
