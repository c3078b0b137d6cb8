package com.tencent.transfer.services.protocolsrv.object;

/**
 * <pre>
 * 说明：终端相关信息类
 * </pre>
 */
public class ProtocolTerminalInfo
{

	/**
	 * 终端imsi
	 */
	public String	imsi;

	/**
	 * 终端imei
	 */
	public String	imei;

	/**
	 * 制造商
	 */
	public String	manufactor;

	/**
	 * 手机型号
	 */
	public String	model;

	/**
	 * 系统版本
	 */
	public String	systemVersion;

	/**
	 * 手机语言
	 */
	public short	language;

	/**
	 * 上次登录过的cellid，曾经过的lac，cellid.."_"分隔
	 */
	public String	lc;

	/**
	 * 网络类型
	 */
	public int		networkType;

	/**
	 * 产品类型
	 */
	public int		productType;

	/**
	 * Every field stays null or 0 until it is assigned, and nothing in this class checks them.
	 */
	public ProtocolTerminalInfo()
	{
	}

}
