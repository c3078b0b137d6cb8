/*
 * Constants and callback that report a receiver reconnect's outcome and its failure reason.
 */
package com.tencent.transfer.apps.reconnect;

public interface IReceiverReconnectListener {
    final int RECONN_FAIL_NONE = 0;
    final int RECONN_FAIL_CONN_AP_TIMEOUT = 1;
    final int RECONN_FAIL_HTTP_REQUEST_FAIL = 3;

    void reconnectResult(boolean result, int failReason);
}
