/*
 * Supplies a ServerProvider whose createServer builds a new PreDownloadTask on each call, so no
 * server instance is shared.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

class BackgroundServiceFactory2 extends ServerProvider {
	
	@Override
	public BackgroundServer createServer() {
		return new PreDownloadTask();
	}

}
