/*
 * Callbacks for a pair record dropped after missed heartbeats, or a failed hello probe.
 */
package com.tencent.qqpim.transfer.services.heartbeat;

import com.tencent.belnonor.transfer.peer.pair.PairRecord;

public interface HeartbeatListener {

    void onRecordTimeout(PairRecord pr);

    void onHeartbeatTimeout();

}
