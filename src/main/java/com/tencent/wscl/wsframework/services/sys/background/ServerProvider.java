/*
 * Factory that ServerRegistry stores per server id for creating BackgroundServer instances.
 */
package com.tencent.wscl.wsframework.services.sys.background;

public abstract class ServerProvider {
	public abstract BackgroundServer createServer();
}
