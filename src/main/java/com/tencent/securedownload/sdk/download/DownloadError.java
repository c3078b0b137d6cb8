/*
 * Plain holder for a failure: a numeric code, a message and further detail.
 */
package com.tencent.securedownload.sdk.download;

public class DownloadError {
	public int code;
	public String message;
	public String detail;
}
