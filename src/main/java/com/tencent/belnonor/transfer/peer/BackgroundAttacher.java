/*
 * Connects the application to a background service obtained from a framework service registry, and
 * only logs whether that connection succeeded. The public attach entry point delegates to a static
 * helper that looks up the connector under the key "WsBackground", casts it, and passes a callback
 * whose boolean result picks an error or a debug log line.
 */
package com.tencent.belnonor.transfer.peer;

import android.content.Context;

import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundConnector;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * BakgroundService，以attach的方式启动
 *
 */
public class BackgroundAttacher {

    /**
     * 调用wsfw挂接后台服务。
     * @param context 包含application的环境变量
     */
    private static void attachBackground(Context context) {
        // Precondition: the registry must return a BackgroundConnector under this key, or the cast
        // and the connect call below fail.
        BackgroundConnector backgroundConnector = (BackgroundConnector) WsServiceContext
                .getService("WsBackground");

        backgroundConnector
                .connect(context,
                        new BackgroundConnector.ConnectCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (!result) {
                                    Logger.e("BackgroundServiceLogic",
                                            "onBackgroundAttached background attach failed!");
                                } else
                                    Logger.d("BackgroundServiceLogic",
                                            "onBackgroundAttached background attach ok!");
                            }
                        });
    }

    public void attach(Context context) {
        // attach到wsf框架
        attachBackground(context);
    }

}
