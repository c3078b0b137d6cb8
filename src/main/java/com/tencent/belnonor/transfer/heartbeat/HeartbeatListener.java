/*
 * Callback through which the transfer client reports a lost connection for a pair.
 */
package com.tencent.belnonor.transfer.heartbeat;

import com.tencent.belnonor.transfer.peer.pair.PairRecord;

public  interface HeartbeatListener {
	/**
	 * 连接断开
	 * 此处已经是连接断开，处理连接断开即可
	 * 不需要取调用stop等停止相关模块的逻辑
	 * */
	public void onHeartbeat(PairRecord record);
}
