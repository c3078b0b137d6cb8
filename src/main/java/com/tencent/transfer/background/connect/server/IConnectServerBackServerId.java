/*
 * Reply codes the server sends in arg1; their values equal the what values it translates from.
 */
package com.tencent.transfer.background.connect.server;

public interface IConnectServerBackServerId
{
    public static final int ACCEPT_SUCC = 2;
	public static final int CONN_FAIL = 3;
	public static final int CONN_CLOSE = 4;
	public static final int MSG_DATA_ERR = 6;
	public static final int MSG_DATA_RECEIVED = 7;
}
