// Stand-in for com.tencent.mm.opensdk.modelmsg.WXImageObject of the WeChat open SDK (not served by
// any registry): image content of a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
