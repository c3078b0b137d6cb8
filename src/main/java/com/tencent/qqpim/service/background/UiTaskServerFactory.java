/*
 * Hands the framework a new UiTaskServer on each createServer call.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

public class UiTaskServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new UiTaskServer();
	}
}
