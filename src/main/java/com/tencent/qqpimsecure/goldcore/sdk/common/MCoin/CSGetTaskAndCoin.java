/*
 * A JCE request with an account ID, login key, rule ID, protocol version and coin type at tags 0
 * to 4. writeTo always writes the account ID and skips the other fields when they are null or
 * zero. readFrom reads tag 0 as required and the rest as optional.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *client向后台查询任务和金币
 */
public final class CSGetTaskAndCoin extends PrileLia {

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
	* 协议版本
	*/
	public short ver = 0;

	/** 
	* 金币类别
	*/
	public int coinType = 0;

	@Override
	public PrileLia newInit() {
		return new CSGetTaskAndCoin();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.accountId, 0);
		// Only null skips the login key; the numeric fields below are skipped at zero instead.
		if (this.loginkey != null) {
			_os.write(this.loginkey, 1);
		}
		if (this.rule_id != 0) {
			_os.write(this.rule_id, 2);
		}
		if (this.ver != 0) {
			_os.write(this.ver, 3);
		}
		// For example, coinType 0 leaves tag 4 out, and the reader keeps its own default.
		if (this.coinType != 0) {
			_os.write(this.coinType, 4);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.accountId  = _is.read(this.accountId, 0, true);
		this.loginkey  = _is.readString(1, false);
		this.rule_id  = _is.read(this.rule_id, 2, false);
		this.ver  = _is.read(this.ver, 3, false);
		this.coinType  = _is.read(this.coinType, 4, false);
	}

}
