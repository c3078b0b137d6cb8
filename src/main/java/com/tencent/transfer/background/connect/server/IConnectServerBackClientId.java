/*
 * Command codes the client sends in Message.arg1 to ConnectServerBackServer; each must stay
 * distinct and match a case in its switch.
 */
package com.tencent.transfer.background.connect.server;

public interface IConnectServerBackClientId
{
	public static final int START_LISTEN = 1;
	public static final int STOP_LISTEN = 2;
	public static final int DISCONNECT = 3;
    public static final int RESTARTLISTEN = 4;
	public static final int IS_SOCKET_CONNECTED = 5;
	public static final int SEND_SERVER_DATA = 7;
	public static final int REMOVEE_LISTENER = 8;
}
