// Stand-in for com.tencent.mm.opensdk.modelmsg.WXWebpageObject of the WeChat open SDK (not served by
// any registry): webpage content of a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
