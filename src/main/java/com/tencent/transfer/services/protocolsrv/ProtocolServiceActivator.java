package com.tencent.transfer.services.protocolsrv;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceException;

/**
 * Activator invoked by the framework: "start" registers the protocol service,
 * "stop" unregisters it.
 */
public class ProtocolServiceActivator implements IWsActivator {
    @Override
    public void start(IBundleContext mContext)
            throws WsServiceException {
        // Register the protocol service
        mContext.registerService("WsProtocolService", new ProtocolService());
    }

    @Override
    public void stop(IBundleContext mContext)
            throws WsServiceException {
        // Must match the name passed to registerService in start, or the protocol service stays
        // registered after stop.
        mContext.unRegisterService("WsProtocolService");
    }
}
