/*
 * Pairing contract: set local info and a listener, run the HTTP server side, and send pair or
 * unpair requests to an address.
 */
package com.tencent.belnonor.transfer.peer.pair;

import com.tencent.belnonor.transfer.peer.PeerInfo;

/**
 * 配对相关的接口
 *
 */
public interface PairApi {
	public void setListener(PairListener listener);
	public void setLocalInfo(PeerInfo info);
	public void startServer(int port, int mode);
	public void startClient(int port, int mode);
	public void cancel();
	public PairRecord pair(String ip, int port);
	public boolean unpair(String ip, int port);
}
