/*
 * Background server provider whose createServer returns a fresh ObterelUpdateServer per call, so
 * each server has its own flags and load state while locking stays shared through the class
 * monitor.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 * Supplies a new ObterelUpdateServer each time createService is called.
 */
public class ObterelUpdateServerFactory extends ServerProvider {
    public ObterelUpdateServerFactory() {

    }

    @Override public BackgroundServer createServer() {
        return new ObterelUpdateServer();
    }
}
