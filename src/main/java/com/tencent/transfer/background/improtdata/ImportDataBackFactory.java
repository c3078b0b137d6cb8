/*
 * Factory that pairs the import client with its server for the background framework, handing out a
 * new ImportDataBackClient or ImportDataBackServer on each call.
 */
package com.tencent.transfer.background.improtdata;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class ImportDataBackFactory extends BackgroundFactory {

    @Override
    public BackgroundClient getClient() {
        // A new client is created on every call, so each caller gets its own running flag and
        // observer.
        return new ImportDataBackClient();
    }

    @Override
    public BackgroundServer getServer() {
        return new ImportDataBackServer();
    }

}
