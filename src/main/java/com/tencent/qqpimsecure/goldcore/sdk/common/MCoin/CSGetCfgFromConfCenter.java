/*
 * A JCE request carrying one list of names to look up. The list sits at tag 0, which writeTo
 * always writes and readFrom reads as required.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 *client查询配置中心
 */
public final class CSGetCfgFromConfCenter extends PrileLia {

	/**
	 * A one-element list handed to the reader for tag 0; JCE takes its first element as the type
	 * template for decoding each name.
	 */
	static ArrayList<String> defaultNameList;
	static {
		defaultNameList = new ArrayList<String>();
		defaultNameList.add("");
	}

	/** 
	* 查询的属性列表
	*/
	public ArrayList<String> nameList = null;

	@Override
	public PrileLia newInit() {
		return new CSGetCfgFromConfCenter();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.nameList, 0);
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.nameList  = (ArrayList<String>)_is.read(defaultNameList, 0, true);
	}

}
