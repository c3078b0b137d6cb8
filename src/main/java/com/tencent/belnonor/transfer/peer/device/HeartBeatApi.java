/*
 * Contract through which callers start heartbeat exchange with a paired device, receive the remote
 * device's details through a listener, and stop it.
 */
package com.tencent.belnonor.transfer.peer.device;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;

/**
 * 心跳包的业务对外接口
 *
 */
public interface HeartBeatApi {
	public void start(int port, int mode, PeerInfo info);
	public void setListener(HeartBeatListener listener);
	public void sendDeviceInfo(PairRecord dInfo);
	public void stop();
}
