// Stand-in for com.tencent.mm.opensdk.modelmsg.WXTextObject of the WeChat open SDK (not served by
// any registry): text content of a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }
}
