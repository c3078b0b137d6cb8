/*
 * Builds a new CurrentAppCheckServer on every createServer call, each with its own task scheduler.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

/**
 * 检查当前应用服务器返回工厂
 * 
 */
public class CurrentAppCheckServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new CurrentAppCheckServer();
	}

}
