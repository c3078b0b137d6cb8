package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

import galrodor.server.GalroDorV3Server;

/**
 * Provides the server for message type 8213 (cloud command listening, app grading, manual
 * update, push pulling and timed push notifications; arg1 picks the action).
 */
public class TaskServiceProvider extends ServerProvider {

    @Override
    public BackgroundServer createServer() {
        return new GalroDorV3Server();
    }
}
