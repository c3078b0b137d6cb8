/*
 * A JCE task-list entry with a task ID, a coin reward and a remaining count at tags 0 to 2. None
 * of these tags is required on read.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *任务列表的一项
 */
public final class ExtTaskState extends PrileLia {

	/** 
	* 任务id
	*/
	public int taskId = 0;

	/** 
	* 完成后获取的金币数量
	*/
	public int coinNum = 0;

	/** 
	* 剩余完成次数 
	*/
	public short left_cnt = 0;

	@Override
	public PrileLia newInit() {
		return new ExtTaskState();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		// Every field is conditional, so an instance with all three fields at 0 writes no tags,
		// and reading it back leaves each field at its initial 0.
		if (this.taskId != 0) {
			_os.write(this.taskId, 0);
		}
		if (this.coinNum != 0) {
			_os.write(this.coinNum, 1);
		}
		if (this.left_cnt != 0) {
			_os.write(this.left_cnt, 2);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.taskId  = _is.read(this.taskId, 0, false);
		this.coinNum  = _is.read(this.coinNum, 1, false);
		this.left_cnt  = _is.read(this.left_cnt, 2, false);
	}

}
