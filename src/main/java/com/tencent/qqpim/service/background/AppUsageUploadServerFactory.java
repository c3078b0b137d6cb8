/*
 * Creates a fresh AppUsageUploadServer each time the framework calls createServer.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class AppUsageUploadServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new AppUsageUploadServer();
	}
}
