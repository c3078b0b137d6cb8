/*
 * Command codes the client puts in Message.arg1 for MatchingBackServer.handleMessage to dispatch.
 */
package com.tencent.transfer.background.matching;

public interface IMatchingBackClientId {
	int OPEN_AP = 1;
	int OPEN_WIFI = 2;
	int CLOSE_WIFI = 3;
	int CONN_AP = 4;
	int CLOSE_AP = 5;
	int DISCONNECT_AP = 6;
	int ACQUIRE_WIFI_LOCK = 7;
	int RELEASE_WIFI_LOCK = 8;
	int RESET_WIFI_STATE = 9;
	int START_LOGIC = 10;
	int STOP_LOGIC = 11;
}
