/*
 * Mutable record of one download's url, state, path, checksum, sizes, modification time and item
 * lists, in the form handed to DownloadListener2.onResult.
 */
package com.tencent.securedownload.sdk.download;

import java.util.List;

public class DownloadInfo {

	public String url;

	public int state;
	
	public String path;

	public String md5;

	public long totalSize;

	public long downloadedSize;

	public long lastModified;

	public List<DownloadItem> pendingItems;

	public List<DownloadItem> finishedItems;

}
