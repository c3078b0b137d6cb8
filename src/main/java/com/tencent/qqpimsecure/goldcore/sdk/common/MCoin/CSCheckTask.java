/*
 * A JCE-encoded request holding a task ID, a rule ID and a protocol version at fixed tags 0, 1 and
 * 2. writeTo and readFrom must use the same tags for a round trip to work.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *client向后台检查任务
 */
public final class CSCheckTask extends PrileLia {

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
		return new CSCheckTask();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.task_id, 0);
		// Zero values are not written; a reader then keeps the value it passed in, which on a
		// fresh instance is also 0, so rule_id 0 still comes back as 0.
		if (this.rule_id != 0) {
			_os.write(this.rule_id, 1);
		}
		if (this.ver != 0) {
			_os.write(this.ver, 2);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		// Only tag 0 is read as required; tags 1 and 2 are optional.
		this.task_id  = _is.read(this.task_id, 0, true);
		this.rule_id  = _is.read(this.rule_id, 1, false);
		this.ver  = _is.read(this.ver, 2, false);
	}

}
