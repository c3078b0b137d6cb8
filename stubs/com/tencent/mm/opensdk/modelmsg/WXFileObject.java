// Stand-in for com.tencent.mm.opensdk.modelmsg.WXFileObject of the WeChat open SDK (not served by
// any registry): file content of a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;
}
