/*
 * A JCE request for task rules. The rule ID sits at tag 0, always written and read as required. An
 * optional protocol version sits at tag 1 and is left out when 0.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *client向后台查询任务规则
 */
public final class CSGetTaskRules extends PrileLia {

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
		return new CSGetTaskRules();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.rule_id, 0);
		if (this.ver != 0) {
			_os.write(this.ver, 1);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.rule_id  = _is.read(this.rule_id, 0, true);
		this.ver  = _is.read(this.ver, 1, false);
	}

}
