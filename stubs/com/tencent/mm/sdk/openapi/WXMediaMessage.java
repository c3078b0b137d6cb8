// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the old WeChat SDK (not served by any
// registry).
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The content of a message. */
    public interface IMediaObject {
    }
}
