package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model;

import app.messages.Bundle2;

/**
 * 协议层数据包封装类
 */
public class DataPackage {
	public static enum PackageType {
		TYPE_PACKAGE_DATA,
		TYPE_PACKAGE_COMMAND,
		TYPE_PACKAGE_PROCEDUE
	}
	
	/**
	 * Public mutable fields. packageType defaults to TYPE_PACKAGE_DATA, but every constructor
	 * overwrites it.
	 */
	public PackageType packageType = PackageType.TYPE_PACKAGE_DATA;
	public int dataLength = 0;
	public int sequenceNo = 0;
	public byte[] payload = null;
	public int startOffset = 0 ;
	public int endOffset = 0;
	public Bundle2 stream = null;
	public String fileName = null;
	
	/**
	 *  包的构造器
	 * 
	 * @param dataLength
	 * @param sequenceNo
	 * @param payload
	 */
	public DataPackage(int dataLength, int sequenceNo, byte[] payload, PackageType packageType) {
		// This form sets length, sequence and payload, and leaves stream, fileName and both
		// offsets at null or 0.
		this.dataLength = dataLength;
		this.sequenceNo = sequenceNo;
		this.payload = payload;
		this.packageType = packageType;
	}

	/**
	 * Package Constructor
	 * 
	 * @param type
	 * @param stream
	 * @param total
	 * @param offset
	 */
	public DataPackage(PackageType type, Bundle2 stream,
			int total, int offset) {
		// The stream forms leave dataLength, sequenceNo and payload at 0 or null.
		this.stream = stream;
		this.packageType = type;
		this.startOffset = total;
		this.endOffset = offset;
	}
	
	
	/**
	 * Package Constructor
	 * 
	 * @param type
	 * @param stream
	 * @param total
	 * @param offset
	 * @param fileName
	 */
	public DataPackage(PackageType type, Bundle2 stream,
			int total, int offset, String fileName) {
		this.stream = stream;
		this.packageType = type;
		this.startOffset = total;
		this.endOffset = offset;
		this.fileName = fileName;
	}	
}
