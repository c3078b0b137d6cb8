package com.tencent.transfer.services.configsrv;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;

public class ConfigManagerActivator implements IWsActivator {

    @Override
    public void start(IBundleContext context) {
        context.registerService(IConfigManager.SYMBOLIC_NAME, new ConfigManager());
    }

    @Override
    public void stop(IBundleContext context) {
        context.unRegisterService(IConfigManager.SYMBOLIC_NAME);
    }
}
