package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class ObterelRecoverServerFactory2 extends ServerFactory {

    @Override
    public BaseBackServer createServer() {
        // Each call returns a new ObterelUpdateServer; none is shared.
        return new ObterelUpdateServer();
    }

}
