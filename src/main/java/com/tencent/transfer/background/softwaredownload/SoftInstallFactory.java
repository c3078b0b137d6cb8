package com.tencent.transfer.background.softwaredownload;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundServer;

public class SoftInstallFactory extends BaseBackgroundFactory {

    /**
     * Each getter returns a new SoftInstallClient or SoftInstalllServer, so nothing is shared
     * between calls.
     */
    @Override
    public BaseBackgroundClient getClient() {
        return new SoftInstallClient();
    }

    @Override
    public BaseBackgroundServer getServer() {
        return new SoftInstalllServer();
    }
}
