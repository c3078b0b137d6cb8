/*
 * Serializable count of items and their total size for one data type.
 */
package com.tencent.transfer.apps.datacount;

import java.io.Serializable;

public class DataNumObject implements Serializable{
	private static final long serialVersionUID = 874455835696706753L;
	public int num ;//数量
	public long totalSize;//总大小
}
