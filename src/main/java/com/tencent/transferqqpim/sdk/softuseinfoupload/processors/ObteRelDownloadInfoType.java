/*
 * Integer codes for three download kinds: normal (0), pre-download (1) and background (2).
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

/**
 * 搜索和推荐点击下载项中的下载类型。先下载的和点击之后再下载的。
 *
 */
public class ObteRelDownloadInfoType {

	public final static int TYPE_NORMAL_DOWNLOAD = 0;
	
	public final static int TYPE_PRE_DOWNLOAD = 1;
	
	public final static int TYPE_BACKGROUND = 2;
	
}
