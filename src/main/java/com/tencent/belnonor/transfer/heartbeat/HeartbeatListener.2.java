package com.tencent.belnonor.transfer.heartbeat;

import com.tencent.belnonor.transfer.peer.pair.PairRecord;

/**
 * 心跳发送之后的监听器。
 *
 */
public interface HeartbeatListener {
    /**
     * 心跳包监听器事件回调接口
     * @param dInfo 接收到的设备信息
     */
	public void onHeartbeat(PairRecord dInfo);
}
