/*
 * Registers the socket server delegate with the framework: start creates one SocketServerDelegate
 * under the key "SocketServerDelegate", and stop removes it by that key.
 */
package com.tencent.transfer.services.socketdelegate;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceException;

public class SocketServerDelegateActivator implements IWsActivator {
    @Override
    public void start(IBundleContext mContext)
            throws WsServiceException {
        // Register the server delegate service
        mContext.registerService("SocketServerDelegate", new SocketServerDelegate());
    }

    @Override
    public void stop(IBundleContext mContext)
            throws WsServiceException {
        // This key literal matches the one in start, so the two must be changed together.
        mContext.unRegisterService("SocketServerDelegate");
    }
}
