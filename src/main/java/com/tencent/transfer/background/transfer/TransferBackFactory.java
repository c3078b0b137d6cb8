/*
 * Supplies the background framework with the transfer pair, returning a new TransferBackClient or
 * TransferBackServer on every call, so no instance is shared between requests.
 */
package com.tencent.transfer.background.transfer;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

public class TransferBackFactory extends BackgroundFactory
{
	@Override
	public BackgroundClient getClient()
	{
		return new TransferBackClient();
	}

	@Override
	public BackgroundServer getServer()
	{
		return new TransferBackServer();
	}
}
