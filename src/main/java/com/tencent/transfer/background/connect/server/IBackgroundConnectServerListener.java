/*
 * Callbacks raised when the background connection server accepts, fails or closes.
 */
package com.tencent.transfer.background.connect.server;

public interface IBackgroundConnectServerListener
{
	public void acceptSucc();

	public void connectFail(int errCode, String errorMsg);

    public void connectClose(String errorMsg);
}
