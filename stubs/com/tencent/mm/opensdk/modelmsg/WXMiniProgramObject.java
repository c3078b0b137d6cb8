// Stand-in for com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject of the WeChat open SDK (not served by
// any registry): mini program content of a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;
}
