/*
 * Common contract of the sender and receiver delegates: a reachability check plus a reconnect that
 * returns 0 or -1.
 */
package com.tencent.transfer.services.apreconnectdelegate;

public interface IApReConnectDelegate {
	public static final int RECONNECT_SUCC = 0;
	public static final int RECONNECT_FAIL = -1;
	/**
	 * 判断目标ap是否可达
	 * @return 可达返回true
	 */
	boolean isApReachable();
	
	/**
	 * 重连目标ap的入口函数
	 * @return 参考RECONNECT宏
	 */
	int apReconnect();
}
