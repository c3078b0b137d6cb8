package com.tencent.belnonor.transfer.services.data.dataprovider.model;

/**
 * All fields are public and unchecked. path has no initializer, so it is null until assigned.
 */
public class FileInfo {
	public String title = null; // 标题
	public String path; //地址
	public long size = 0; // 文件大小
	public String md5 = null; // md5
	public String mimeType = null; // 类型
	public String album = null; //专辑
}
