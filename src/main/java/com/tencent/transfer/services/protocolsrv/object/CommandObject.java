/*
 * Holds the values read from one received protocol command in public fields for the caller to
 * read, choosing which ones apply by commandType. Every int field starts at -1 and session and
 * terminalInfo start null, so a field the command did not carry can be told apart from a real
 * value.
 */
package com.tencent.transfer.services.protocolsrv.object;

/**
 * 描述：记录接收命令中的数据值，值类型为基本类型
 * 
 * 用法：通过协议层请求返回该对象，然后根据commandType获取对应的值。
 * 
 */
public class CommandObject {
	
	/**
	 * int 服务器时间
	 */
	public int serverTime=-1;
	public int sync_Type=-1;

	/**
	 * 协议状态码值
	 * ProtocolSTATUS
	 */
	public int STATUS=-1;
	private int datatype=-1;
	public int synckey = -1;
	public int commandType = -1;
	public int stuffInfoNo=-1;//全量数据类型个数
	public int dataListNum = -1;//每个请求包装有多少个数据增加或需要操作的数量
	public int streamDataSize=-1;//streamdata包的长度， 用于释放内存
	public int getStuffFrequency=-1;//接收到队友动作频率
	public String session = null;
	/**
	 * 通信层传输相关数据定义
	 */
	public int reconnectSeqNo=-1;	// 重连后起始SEQ
	
	public ProtocolTerminalInfo terminalInfo;
	public int getCommandType() {
		return commandType;
	}
	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}
	
}
