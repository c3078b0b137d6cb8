package com.tencent.transfer.background.matching;

import com.tencent.transfer.sdk.logic.match.MATCH_ERROR_CODE;

import java.util.List;

/**
 * Callbacks to the foreground. In matchSucc the first argument holds the local IP address, not an
 * SSID, and the port is always 8124.
 */
public interface IBackgroundMatchingListener {

	/**
	 * 配对设置成功
	 * 
	 * @param ssid
	 *            连接AP后的本机IP地址
	 * @param port
	 *            传输所用的端口
	 */
	void matchSucc(String ssid, int port);

	/**
	 * 配对失败
	 * 
	 * @param errorCode
	 *            错误码
	 */
	void matchFail(MATCH_ERROR_CODE errorCode);

	/**
	 * 收到广播
	 * 
	 * @param aplist
	 *            广播的aplist
	 */
	void deviceListChange(List aplist);

	/** AP创建成功 */
	void apOpenSucc();

	/** AP创建失败 */
	void apCreateFail();
}
