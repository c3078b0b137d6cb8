package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * 软件索引对象
 *
 */
public class SoftwareIndexId {
	/** 恢复系统数据的那个recoverlist中的索引 */
	public int index = 0;

	/** 软件id */
	public String softwareId = "";
}
