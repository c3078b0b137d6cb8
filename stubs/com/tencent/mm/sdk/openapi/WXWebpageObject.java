// Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of the old WeChat SDK (not served by any
// registry): web page content of a message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
