/*
 * A ServerFactory for the background framework whose single override returns ObterelRecoverServer2
 * instances for the framework to run.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class ObterelRecoverInitServerFactory extends ServerFactory {

    @Override
    public BaseBackServer createServer() {
        // Every call creates a new ObterelRecoverServer2.
        return (new ObterelRecoverServer2());
    }
}
