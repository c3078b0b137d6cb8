/*
 * Builds a new CloudConfigServer on every createServer call; the factory keeps no state between
 * calls.
 */
package com.tencent.qqpim.service.background;

import com.tencent.qqpim.cloudconfig.CloudConfigServer;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class DataServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new CloudConfigServer();
	}

}
