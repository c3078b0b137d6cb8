/*
 * createServer returns a new DispatchHandler on every call, which forwards a message's arg1 and
 * obj to OperationReporter.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 *
 * 消息分发器工厂
 *
 */
public class DispatchHandlerFactory extends ServerProvider {

    /**
     * 创建服务类实例
     * 
     * @return 服务类实例
     */
    @Override
    public BackgroundServer createServer() {
        return new DispatchHandler();
    }
}
