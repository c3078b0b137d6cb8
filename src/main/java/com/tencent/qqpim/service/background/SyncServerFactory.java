package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

/**
 * Despite its name, this builds a ObterelDownloadServer, a new one on each call.
 */
public class SyncServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new ObterelDownloadServer();
	}

}
