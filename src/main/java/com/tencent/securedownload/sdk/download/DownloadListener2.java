package com.tencent.securedownload.sdk.download;

/**
 * A single callback that reports a download's outcome through a DownloadInfo.
 */
public interface DownloadListener2 {

	/**
	 * 下载结果回调
	 * 
	 * @param info
	 *            下载信息
	 * */
	public void onResult(DownloadInfo info);

}
