/*
 * A JCE response holding a return code at tag 0 and a string-to-string map at tag 1. writeTo
 * always writes the code and writes the map only when non-null. readFrom requires the code and
 * treats the map as optional.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 *server返回配置中心的配置
 */
public final class SCGetCfgFromConfCenter extends PrileLia {

	/**
	 * A one-entry map handed to the reader for tag 1 as the template for the key and value types.
	 */
	static Map<String, String> defaultConfMap;
	static {
		defaultConfMap = new HashMap<String, String>();
		String emptyKey;
		emptyKey = new String();
		String emptyValue;
		emptyValue = new String();
		defaultConfMap.put(emptyKey,emptyValue);
	}

	/** 
	* 协议返回码
	*/
	public int ret = 0;

	/** 
	* 配置的kv对
	*/
	public Map<String, String> confMap = null;

	@Override
	public PrileLia newInit() {
		return new SCGetCfgFromConfCenter();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.ret, 0);
		if (this.confMap != null) {
			_os.write(this.confMap, 1);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.ret  = _is.read(this.ret, 0, true);
		// Tag 1 is optional, so a response that left out confMap still decodes, carrying only ret.
		this.confMap  = (Map<String, String>)_is.read(defaultConfMap, 1, false);
	}

}
