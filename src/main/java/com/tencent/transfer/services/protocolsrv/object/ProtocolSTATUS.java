/*
 * Integer status codes returned by the protocol. CommandObject.STATUS is documented to hold one of
 * these. The codes run from 1 to 13 without gaps, so the -1 default of CommandObject.STATUS and
 * the 0 default of OpRetObject's status match none of them and mean no status has been set.
 */
package com.tencent.transfer.services.protocolsrv.object;

/**
 * 协议状态码
 */
public class ProtocolSTATUS
{
	public static final int	_STATUS_SUCC							= 1;	// 成功
	public static final int	_STATUS_ERROR							= 2;	// 失败
  public static final int _STATUS_CONFLICT                        = 3;  //传数据2个同步冲突
	public static final int	_STATUS_NOT_FOUND						= 4;	// 找不到 modify$ldelete$命令中存在无效的id
	public static final int	_STATUS_PROTOCOL_ERROR					= 5;	// 协议错误
	public static final int	_STATUS_PROTOCOL_DECRYPTION_ERROR		= 6;	// 协议解密错误
	public static final int	_STATUS_DECOMPRESSION_ERROR				= 7;	// 协议解压失败
	public static final int	_STATUS_SESSIONID_TIMEOUT				= 8;	// SESSIONID超时
	public static final int	_STATUS_SESSIONID_INVALID				= 9;	// SESSIONID无效
	public static final int	_STATUS_USER_TIMEOUT					= 10;	// 用户操作超时
	public static final int	_STATUS_INIT_DATA_ERROR					= 11;	// 初始化请求发送数据错误
	public static final int	_STATUS_SERVER_ERROR					= 12;	// 服务器错误
	public static final int	_STATUS_CLIENT_INIT_DATA_NULL			= 13;	// 客户端初始化发送数据为空
}
