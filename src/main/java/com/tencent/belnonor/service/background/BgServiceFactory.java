/*
 * Supplies a new BgService whenever a server is requested; the registry binds this factory to type
 * 8216.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 * 后台Service工厂
 */
class BgServiceFactory extends ServerProvider {

    public static final String TAG = "d";

    @Override
    public BackgroundServer createServer() {
        FileLog.logInfo(TAG, "getServer, new a BgService instance");
        // Nothing is cached, so each call also builds and initialises a new task engine.
        return new BgService();
    }
}
