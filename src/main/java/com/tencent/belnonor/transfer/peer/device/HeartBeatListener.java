package com.tencent.belnonor.transfer.peer.device;

import com.tencent.belnonor.transfer.peer.pair.PairRecord;

/**
 * 心跳包收到后，会通知对应App的监听器
 *
 */
public interface HeartBeatListener {
    /**
     * 收到心跳包的监听器回调，这里包括远端设备的信息
     * @param dInfo 远端设备的信息
     */
	public void onDeviceInfo(PairRecord dInfo);
}
