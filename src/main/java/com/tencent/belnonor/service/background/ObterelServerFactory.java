/*
 * Background server provider whose createServer builds a fresh ObterelLocalUpdateServer on every
 * call and keeps no reference to it.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 * Supplies a new ObterelLocalUpdateServer each time createService is called.
 */
public class ObterelServerFactory extends ServerProvider {
    public ObterelServerFactory() {

    }

    @Override public BackgroundServer createServer() {
        return new ObterelLocalUpdateServer();
    }

}
