package com.tencent.belnonor.sdk.accesslayer.def;

import android.graphics.drawable.Drawable;

/**
 * 软件恢复条目
 *
 */
public class SoftwareRecoverInfo {
	/** 名称 */
	public String name;

	/** 图标 */
	public Drawable icon;

	/** 软件版本名 */
	public String software_version;

	/** 下载地址 */
	public String software_url;

	/** 校验码 */
	public String software_verify;

	/** 图标url */
	public String software_icon;

	/** 软件id */
	public String software_id;

	/** 软件uid */
	public String software_uid;

	/** 软件名称 */
	public String software_name;

	/** integer, version code */
	public int versioncode = 0;

	/** 软件大小 */
	public long software_size = 0;

	/** flags (本地有该软件的相关数据等标志) */
	public byte flags = 0;

	/** order */
	public int order = 0;

	/** 在恢复list中的索引 */
	public int indexInRespRecoverList;

	/** 安全相关标记 */
	public int secureFlags = 0;

	/** 喜爱度评分 */
	public float loveScore = 0;

	/** 业务上报流水 */
	public String businessReportStream;

	/** 云端扩展信息 */
	public String ext;
}
