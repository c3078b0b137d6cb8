// Stand-in for com.tencent.mm.opensdk.modelmsg.WXAppExtendObject of the WeChat open SDK (not served by
// any registry): app data (extInfo and a file) content of a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
    public String filePath;
}
