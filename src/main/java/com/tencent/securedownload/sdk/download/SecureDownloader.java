package com.tencent.securedownload.sdk.download;

import android.content.Context;

/**
 * 安全下载器
 */
public interface SecureDownloader {

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 */
	public void init(Context context);

	/**
	 * 开始下载
	 */
	public void start();

	/**
	 * 设置进度监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setListener(DownloadListener2 listener);

	/**
	 * 设置后台下载
	 * 
	 * @param backgroundDownload
	 *            是否后台下载
	 */
	public void setBackground(boolean backgroundDownload);
	
	/**
	 * 设置是否自动重试
	 * @param autoRetry 自动重试
	 */
	public void setAutoRetry(boolean autoRetry);

	/**
	 * 取消下载
	 */
	public void cancel();
}
