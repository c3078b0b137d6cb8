/*
 * Registers a new SoftUseInfoUploadService under the key "WsSoftUseInfoUploadService" when the
 * bundle starts and removes that key on stop, so both methods must use the same string.
 */
package com.tencent.transfer.services.upload;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;

/**
 * @ClassName: WsSoftUseInfoUploadActivator
 * @PackageName: com.tencent.transfer.services.upload
 *
 */
public class WsSoftUseInfoUploadActivator implements IWsActivator {
    @Override
    public void start(final IBundleContext context) {
        context.registerService("WsSoftUseInfoUploadService", new SoftUseInfoUploadService());
    }

    @Override
    public void stop(final IBundleContext context) {
        context.unRegisterService("WsSoftUseInfoUploadService");
    }

}
