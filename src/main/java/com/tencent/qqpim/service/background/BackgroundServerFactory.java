/*
 * Supplies a PreDownloadTask from the belnonor package as this factory's BaseBackServer, building
 * a new one on each call.
 */
package com.tencent.qqpim.service.background;

import com.tencent.belnonor.service.background.PreDownloadTask;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class BackgroundServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new PreDownloadTask();
	}
}
