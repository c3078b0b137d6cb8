/*
 * Adds the sender's AP creation state to the shared status; it starts at AP_CLOSE and clear
 * returns it there.
 */
package com.tencent.transfer.sdk.logic;

import com.tencent.transfer.sdk.logic.match.CreateApStatus;
import com.tencent.wscl.common.util.LogUtil;

class ClientStatus extends BaseStatus {

    private static final String TAG = "ClientStatus";

    private CreateApStatus createApStatus = CreateApStatus.AP_CLOSE;

    CreateApStatus getCreateApStatus() {
        return createApStatus;
    }

    void setCreateApStatus(CreateApStatus status) {
        createApStatus = status;
    }

    @Override
    public void clear() {
        LogUtil.i(TAG, "status clear()");
        super.clear();
        // Reset after the base fields so a cleared status always reads AP_CLOSE.
        createApStatus = CreateApStatus.AP_CLOSE;
    }
}
