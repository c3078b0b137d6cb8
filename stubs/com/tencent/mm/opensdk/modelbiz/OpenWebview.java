// Stand-in for com.tencent.mm.opensdk.modelbiz.OpenWebview of the WeChat open SDK (not served by
// any registry): the request to open a page in WeChat.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class OpenWebview {

    private OpenWebview() {
    }

    public static class Req extends BaseReq {
        public String url;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_WEBVIEW;
        }
    }
}
