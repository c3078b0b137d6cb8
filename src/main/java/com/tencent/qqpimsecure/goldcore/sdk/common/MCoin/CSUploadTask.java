/*
 * A JCE request reporting several tasks in one message. It holds an account ID, login key, rule
 * ID, a list of byte-array contexts, a protocol version and a coin type at tags 0 to 5. writeTo
 * always writes the account ID and skips null or zero fields; readFrom mirrors this with only tag
 * 0 required.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 *一次上报多个任务数据
 */
public final class CSUploadTask extends PrileLia {

	/**
	 * A one-element list holding a one-byte array, handed to the reader for tag 3 so the list
	 * elements are decoded as byte arrays.
	 */
	static ArrayList<byte[]> defaultContextList;
	static {
		defaultContextList = new ArrayList<byte[]>();
		byte [] emptyContext = new byte[1];
		emptyContext[0] = 0;
		defaultContextList.add(emptyContext);
	}

	/** 
	* 用户帐号
	*/
	public long accountId = 0;

	/** 
	* 帐号对应的key
	*/
	public String loginkey = "";

	/** 
	* 任务规则ID
	*/
	public long rule_id = 0;

	/** 
	* 任务上报的信息
	*/
	public ArrayList<byte[]> context_list = null;

	/** 
	* 协议版本
	*/
	public short ver = 0;

	/** 
	* 金币类别
	*/
	public int coinType = 0;

	@Override
	public PrileLia newInit() {
		return new CSUploadTask();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.accountId, 0);
		if (this.loginkey != null) {
			_os.write(this.loginkey, 1);
		}
		if (this.rule_id != 0) {
			_os.write(this.rule_id, 2);
		}
		// A null list omits tag 3 entirely, while a non-null list is written even when empty.
		if (this.context_list != null) {
			_os.write(this.context_list, 3);
		}
		if (this.ver != 0) {
			_os.write(this.ver, 4);
		}
		if (this.coinType != 0) {
			_os.write(this.coinType, 5);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.accountId  = _is.read(this.accountId, 0, true);
		this.loginkey  = _is.readString(1, false);
		this.rule_id  = _is.read(this.rule_id, 2, false);
		// For example, accountId 5, a non-null key, rule_id 0, a null context_list, ver 1 and
		// coinType 2 were written as tags 0, 1, 4 and 5, so only those are found here.
		this.context_list  = (ArrayList<byte[]>)_is.read(defaultContextList, 3, false);
		this.ver  = _is.read(this.ver, 4, false);
		this.coinType  = _is.read(this.coinType, 5, false);
	}

}
