/*
 * A JCE request submitting an earlier task, with the same field and tag layout as CSSubmitTask. It
 * holds an account ID, login key, task ID, rule ID and protocol version at tags 0 to 4. writeTo
 * always writes tag 0 and skips null or zero fields; readFrom reads them in tag order with only
 * tag 0 required.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *client向后台提交上一次的任务
 */
public final class CSSubmitLastTask extends PrileLia {

	/** 
	* 用户帐号
	*/
	public long accountId = 0;

	/** 
	* 帐号对应的key
	*/
	public String loginkey = "";

	/** 
	* 任务ID
	*/
	public int task_id = 0;

	/** 
	* 任务规则ID
	*/
	public long rule_id = 0;

	/** 
	* 协议版本
	*/
	public short ver = 0;

	@Override
	public PrileLia newInit() {
		return new CSSubmitLastTask();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.accountId, 0);
		if (this.loginkey != null) {
			_os.write(this.loginkey, 1);
		}
		// For example, task_id 0, rule_id 7, ver 0 and a non-null key write only tags 0, 1 and 3.
		if (this.task_id != 0) {
			_os.write(this.task_id, 2);
		}
		if (this.rule_id != 0) {
			_os.write(this.rule_id, 3);
		}
		if (this.ver != 0) {
			_os.write(this.ver, 4);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.accountId  = _is.read(this.accountId, 0, true);
		this.loginkey  = _is.readString(1, false);
		this.task_id  = _is.read(this.task_id, 2, false);
		this.rule_id  = _is.read(this.rule_id, 3, false);
		this.ver  = _is.read(this.ver, 4, false);
	}

}
