/*
 * Pairs the download-info save client with its server. Each call returns a fresh instance, and
 * because the server class is package-private, it is only built from this package.
 */
package com.tencent.transfer.background.downloadinfosave;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class SelnoNoInfoSaveFactory extends BackgroundFactory
{

	@Override
	public BackgroundClient getClient()
	{
		return new SelnoNoInfoSaveClient();
	}

	@Override
	public BackgroundServer getServer()
	{
		return new SelnoNoInfoSaveServer();
	}

}
