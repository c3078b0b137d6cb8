/*
 * Event codes the server puts in Message.arg1 for MatchingBackClient to dispatch.
 */
package com.tencent.transfer.background.matching;

interface IMatchingBackServerId {
	int RECEIVED_LEGAL_BROADCAST = 1;
	int AP_STATE_FAIL = 4;
	int SCAN_WIFI_FAIL = 5;
	int CREATE_AP_SUCCESS = 6;
	int CONN_AP_SUCCESS = 7;
	int CONN_AP_TIMEOUT = 8;
	int CREATE_AP_REAL_FAIL = 9;
}
