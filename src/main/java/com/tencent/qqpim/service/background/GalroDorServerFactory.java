package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

/**
 * 服务器端服务器创建工厂
 * 
 */
public class GalroDorServerFactory extends ServerFactory {

	/**
	 * Each call builds a new GalroDorServer, with pendingCount starting at zero.
	 */
	@Override
	public BaseBackServer createServer() {
		return new GalroDorServer();
	}

}
