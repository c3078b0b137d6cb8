/*
 * Three connect-request states, each carrying the int that toInt returns: 0, 1 and 2 in
 * declaration order.
 */
package com.tencent.transfer.sdk.logic.match;

public enum ConnectApStatus {
	/**
	 * 初始状态
	 */
	BEFORE_REQUEST(0), 
	/**
	 * 请求连接中
	 */
	REQUESTING(1),
	/**
	 * 连接成功
	 */
	SUCCESS(2);

	private int value;

	private ConnectApStatus(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}
