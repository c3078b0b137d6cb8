package com.tencent.belnonor.sdk.sync.datasync.dhw;

import java.io.Serializable;

/**
 * 服务器地址
 */
public class ServerAddress implements Serializable {
	
	/**
	 * 地址
	 */
	public String host = "";
	
	/**
	 * 端口
	 */
	public int port = 0;
	
	/**
	 * 构造
	 * @param host
	 * @param port
	 */
	public ServerAddress(String host, int port){
	   // Together with the port, the host forms the "host:port" key in
	   // AccServerConfig.getServerMap.
	   this.host = host;
	   this.port = port;
	}
	
}
