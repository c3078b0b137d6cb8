/*
 * Registers a new MatchingManager under the name WsMatchingManager when the bundle starts, and
 * removes that name when it stops.
 */
package com.tencent.transfer.services.matchingsrv;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;

public class MatchingManagerActivator implements IWsActivator {

    @Override
    public void start(IBundleContext bundleContext) {

        bundleContext.registerService("WsMatchingManager", new MatchingManager());
    }

    @Override
    public void stop(IBundleContext bundleContext) {

        bundleContext.unRegisterService("WsMatchingManager");
    }

}
