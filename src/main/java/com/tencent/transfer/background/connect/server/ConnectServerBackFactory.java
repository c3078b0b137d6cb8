/*
 * Supplies the matched pair for the connect-server background channel. Each call builds a fresh
 * client or server, and their package-private constructors leave this factory as the way to create
 * them from outside the package.
 */
package com.tencent.transfer.background.connect.server;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class ConnectServerBackFactory extends BackgroundFactory
{

	@Override
	public BackgroundClient getClient()
	{
		return new ConnectServerBackClient();
	}

	@Override
	public BackgroundServer getServer()
	{
		return new ConnectServerBackServer();
	}

}
