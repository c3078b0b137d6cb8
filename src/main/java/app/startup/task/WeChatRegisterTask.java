/*
 * Registers the app with the WeChat open SDK from a background startup task.
 */
package app.startup.task;

import app.AppContext;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.wxapi.WeChatAppIds;

public class WeChatRegisterTask implements Runnable {
    @Override
    public void run() {
        // Any Throwable from creating the API or registering is caught and dropped, so nothing
        // propagates to the executor.
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(AppContext.context, WeChatAppIds.getAppId(), true);
            api.registerApp(WeChatAppIds.getAppId());
        } catch (Throwable t) {

        }
    }
}
