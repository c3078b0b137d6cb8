/*
 * Serializable host and port pair that AccServerConfig stores in its persisted lists and keys as
 * host:port.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import java.io.Serializable;

/**
 * acc条目信息
 */

public class AccEntry implements Serializable {

	// acc服务器的域名或者ip地址
	public String host = "";
	// 访问的端口
	public int port = 0;

	public AccEntry(String host,int port) {
		this.host = host;
		this.port = port;
	}

}
