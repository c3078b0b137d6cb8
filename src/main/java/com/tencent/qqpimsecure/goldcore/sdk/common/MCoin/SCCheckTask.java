/*
 * A JCE response to a task check. It holds a return code (tag 0, required) plus the coin earned,
 * the last update time, a raw byte context and the rule ID at tags 1 to 4. Each of those four is
 * written only when non-zero or non-null.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *server返回检查任务的结果
 */
public final class SCCheckTask extends PrileLia {

	/**
	 * A one-byte array passed as the default when reading tag 3, giving the reader the expected
	 * byte-array type.
	 */
	static byte[] defaultContext;
	static {
		defaultContext = new byte[1];
		defaultContext[0] = 0;
	}

	/** 
	* 返回码
	*/
	public int ret = 0;

	/** 
	* 完成任务得到的金币
	*/
	public int task_coin = 0;

	/** 
	* 任务最后一次更新时间
	*/
	public long ts = 0;

	/** 
	* 任务上报的信息
	*/
	public byte[] context = null;

	/** 
	* 任务规则ID
	*/
	public long rule_id = 0;

	@Override
	public PrileLia newInit() {
		return new SCCheckTask();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.ret, 0);
		if (this.task_coin != 0) {
			_os.write(this.task_coin, 1);
		}
		if (this.ts != 0) {
			_os.write(this.ts, 2);
		}
		if (this.context != null) {
			_os.write(this.context, 3);
		}
		if (this.rule_id != 0) {
			_os.write(this.rule_id, 4);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.ret  = _is.read(this.ret, 0, true);
		this.task_coin  = _is.read(this.task_coin, 1, false);
		this.ts  = _is.read(this.ts, 2, false);
		// Unlike the other reads, this one passes the static default rather than the instance's
		// own field.
		this.context  = _is.read(defaultContext, 3, false);
		this.rule_id  = _is.read(this.rule_id, 4, false);
	}

}
