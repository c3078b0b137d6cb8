/*
 * Builds a new ContactNoticeServer on every createServer call, each with its own task and
 * notification schedulers.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactory;

/**
 * 建立一个通讯录数据通知建立工厂
 * 
 */
public class ContactNoticeServerFactory extends ServerFactory {

	@Override
	public BaseBackServer createServer() {
		return new ContactNoticeServer();
	}

}
