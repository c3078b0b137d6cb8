/*
 * Registers one new TransferEngine under "WsTransferEngine" when the framework starts this
 * activator, and removes it by the same key on stop.
 */
package com.tencent.transfer.services.transfer;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.WsServiceException;

public class TransferEngineActivator implements IWsActivator {

    @Override
    public void start(IBundleContext context) throws WsServiceException {
        context.registerService("WsTransferEngine", new TransferEngine());
    }

    @Override
    public void stop(IBundleContext context) throws WsServiceException {
        // This key has to stay identical to the one registered in start.
        context.unRegisterService("WsTransferEngine");
    }

}
