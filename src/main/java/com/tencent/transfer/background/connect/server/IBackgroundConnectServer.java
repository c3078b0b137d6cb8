/*
 * Operations a caller uses to start, stop and feed the connection server through the background
 * channel.
 */
package com.tencent.transfer.background.connect.server;

public interface IBackgroundConnectServer
{
	void addListener(IBackgroundConnectServerListener listener);

	void startListen(int port);

	void stopListen();

	void disConnect();

	void sendServerData(byte[] data);

	boolean isSocketConnected();

    /**
     * 重新启动监听
     */
    void reStartListen();
}
