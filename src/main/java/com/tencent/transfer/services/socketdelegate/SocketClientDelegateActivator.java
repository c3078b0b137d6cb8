/*
 * Registers the socket client delegate with the framework: start creates one SocketClientDelegate
 * under the key "SocketClientDelegate", and stop removes it by that key.
 */
package com.tencent.transfer.services.socketdelegate;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceException;

public class SocketClientDelegateActivator implements IWsActivator {
    @Override
    public void start(IBundleContext mContext)
            throws WsServiceException {
        // Register the client delegate service
        mContext.registerService("SocketClientDelegate", new SocketClientDelegate());
    }

    @Override
    public void stop(IBundleContext mContext)
            throws WsServiceException {
        // This key literal matches the one in start, so the two must be changed together.
        mContext.unRegisterService("SocketClientDelegate");
    }
}
