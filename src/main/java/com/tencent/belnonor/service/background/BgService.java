/*
 * Relays work between the client and a BgTaskEngine. Incoming messages go to the engine, and each
 * result bundle the engine reports is wrapped in a Message and sent back to the client.
 */
package com.tencent.belnonor.service.background;

import android.os.Bundle;
import android.os.Message;

import com.tencent.belnonor.apps.startreceiver.engine.BgTaskEngine;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.qqpim.service.background.BundleCallback;

final class BgService extends BackgroundServer {

    private BgTaskEngine engine;
    private BundleCallback engineListener;

    BgService() {
        FileLog.logInfo("BgService wtf", "BgService() " + this);
        engine = new BgTaskEngine();
        engine.init();

        engineListener = new BundleCallback() {
            @Override
            public void handleBundle(Bundle bundle) {
                // Message.obtain gives a pooled message whose what is 0; the engine's bundle
                // travels as its data.
                Message msg = Message.obtain();
                msg.setData(bundle);
                BgService.this.sendToClient(msg);
            }
        };

        engine.setResultListener(engineListener);
    }

    @Override
    public void handleMessage(Message msg) {
        FileLog.logInfo("BgService wtf", "BgService() handleForegroundMessage msg = " + msg.what);
        // Every message is passed on without any check of msg.what.
        engine.handleMessage(msg);
    }
}
