/*
 * Returns a new DownloadManagerImpl, typed as SecureDownloader, on each call to create.
 */
package com.tencent.securedownload.sdk.download;

/**
 * 下载对象工厂
 */
public class DownloadFactory {

	/**
	 * 产生一个安全下载器
	 * 
	 * @return 安全下载器
	 */
	public static SecureDownloader create() {
		SecureDownloader downloader = new DownloadManagerImpl();
		return downloader;
	}

}
