/*
 * A JCE request for a single task. The account ID is at tag 0, always written and read as
 * required. The login key is at tag 1, written unless null, and the task ID at tag 2, written
 * unless 0.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *client向后台索取一个任务
 */
public final class CSGetTaskRec extends PrileLia {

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

	@Override
	public PrileLia newInit() {
		return new CSGetTaskRec();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.accountId, 0);
		if (this.loginkey != null) {
			_os.write(this.loginkey, 1);
		}
		if (this.task_id != 0) {
			_os.write(this.task_id, 2);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.accountId  = _is.read(this.accountId, 0, true);
		// Strings are read with readString, which takes no default, unlike the numeric reads that
		// pass the current field.
		this.loginkey  = _is.readString(1, false);
		this.task_id  = _is.read(this.task_id, 2, false);
	}

}
