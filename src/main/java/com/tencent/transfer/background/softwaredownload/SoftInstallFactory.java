/*
 * Hands the background framework a new SoftInstallClient and SoftInstalllServer on each call,
 * pairing the two sides of the install-report channel.
 */
package com.tencent.transfer.background.softwaredownload;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class SoftInstallFactory extends BackgroundFactory {

    @Override
    public BackgroundClient getClient() {
        return new SoftInstallClient();
    }

    @Override
    public BackgroundServer getServer() {
        return new SoftInstalllServer();
    }
}
