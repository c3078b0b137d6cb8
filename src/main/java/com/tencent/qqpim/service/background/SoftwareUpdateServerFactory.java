/*
 * Supplies a new SoftwareUpdateServer on each createServer call; the registry binds it to code
 * 8200, which that server handles.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

/**
 * Factory of {@link SoftwareUpdateServer}.
 */
public class SoftwareUpdateServerFactory extends ServerFactory {
    @Override
    public BaseBackServer createServer() {
        return new SoftwareUpdateServer();
    }
}
