package com.tencent.belnonor.sdk.h.usage;

/**
 * 
 * 当前应用记录
 */
public class AppEntry {
	/**
	 * 数据库的ID
	 */
	public int rowId;
	/**
	 * 软件的包名
	 */
	public String packageName;
	/**
	 * 软件签名
	 */
	public String cert;
	/**
	 * 次数
	 */
	public int times;
	// 额外
	public String extend;
}
