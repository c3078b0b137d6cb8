// Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the old WeChat SDK (not served by any
// registry): the base of the requests sent through com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
