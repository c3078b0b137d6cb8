/*
 * Holds the receiver's connection state, which every ServerShiftLogic callback reads and writes:
 * the AP connection phase and whether the HTTP exchange counts as live, on top of the flags
 * BaseStatus keeps. clear() resets both, along with the inherited flags.
 */
package com.tencent.transfer.sdk.logic;

import com.tencent.transfer.sdk.logic.match.ConnectApStatus;
import com.tencent.wscl.common.util.LogUtil;

class ServerStatus extends BaseStatus {
    private static final String TAG = "ServerStatus";

    /**
     * BEFORE_REQUEST is the only phase in which ServerShiftLogic accepts a new AP connection or
     * forwards hotspot lists.
     */
    private ConnectApStatus mConnectApStatus = ConnectApStatus.BEFORE_REQUEST;

    private boolean isHttpConnect = false;

    ConnectApStatus getConnectApStatus() {
        return mConnectApStatus;
    }

    void setConnectApStatus(final ConnectApStatus connectApStatus) {
        this.mConnectApStatus = connectApStatus;
    }

    boolean isHttpConnect() {
        return isHttpConnect;
    }

    void setHttpConnect(final boolean isHttpConnect) {
        this.isHttpConnect = isHttpConnect;
    }

    @Override
    public void clear() {
        LogUtil.i(TAG, "status clear()");
        super.clear();
        mConnectApStatus = ConnectApStatus.BEFORE_REQUEST;
        isHttpConnect = false;
    }
}
