/*
 * Holds one record as a string key, a name and a raw byte payload. All three start null and are
 * set independently, and the payload array is kept and returned as the same reference.
 */
package com.tencent.belnonor.sdk.defines;

/**
 * 联系人跟短信信息的封装类
 */
public class DataRecord {

	private String key = null;
	private String name = null;
	private byte[] payload = null;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return this.payload;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
}
