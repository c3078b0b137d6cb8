/*
 * Plugs ObteRelUsageUploadServer into the ServerFactory contract; each instance starts with no
 * queue and the foreground flag cleared.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

/**
 * Returns a new ObteRelUsageUploadServer on every call.
 */
public class ObteRelUsageUploadServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new ObteRelUsageUploadServer();
	}
}
