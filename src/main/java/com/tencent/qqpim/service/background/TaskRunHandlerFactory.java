/*
 * createServer returns a new TaskRunHandler, which sends channel data and acknowledges
 * registration when done.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

public class TaskRunHandlerFactory extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        return new TaskRunHandler();
    }

}
