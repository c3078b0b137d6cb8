package com.tencent.wscl.wsframework.services.sys.background;

import com.tencent.wscl.wsframework.access.WsServiceContext;

/**
 * Base of a module's background table: each registerFactory binds an app id to the client/server
 * pair its factory builds, in the WsBackground service.
 */
public class BaseBackgroundConfig {

    protected void registerFactory(int id, BackgroundFactory factory) {
        WsBackground background = (WsBackground) WsServiceContext.getService("WsBackground");
        background.register(id, factory.getClient(), factory.getServer());
    }
}
