/*
 * Callbacks a receiver-side caller implements to hear that joining a hotspot succeeded or failed,
 * or that the list changed.
 */
package com.tencent.transfer.apps.matching;

import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;

import java.util.List;

public interface IReceiverMatchListener {

    void connectApSucc(String apName, int reconnectCount);

    void connectApFail(MATCH_ERROR_CODE reason);

    void apListChange(List list);
    
}
