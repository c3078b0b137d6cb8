/*
 * Builds a new ContactNoticeServer per request; the registry binds it to type 8197, the what value
 * that server handles.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 * 通讯录数据更新服务工厂
 */
public class ContactNoticeServerFactory extends ServerProvider {

	@Override
	public BackgroundServer createServer() {
		return new ContactNoticeServer();
	}
}
