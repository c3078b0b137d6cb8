/*
 * Contract for heartbeat handling: set the peer and listener, feed in incoming hello requests,
 * register pair records to probe, and stop the loops.
 */
package com.tencent.qqpim.transfer.services.heartbeat;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.request.PendingRequest;

public interface HeartbeatProcessor {

    void setPeerInfo(PeerInfo peerInfo);

    void setListener(HeartbeatListener l);

    void enqueueRequest(PendingRequest r);

    void stop2();

    void addHeartbeat(PairRecord pr);

}
