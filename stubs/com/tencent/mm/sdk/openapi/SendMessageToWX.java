// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the old WeChat SDK (not served by any
// registry): the share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
