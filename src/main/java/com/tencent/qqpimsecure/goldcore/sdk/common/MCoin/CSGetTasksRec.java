/*
 * A JCE request for several tasks at once, holding an account ID (tag 0, required), a login key
 * (tag 1) and a list of task IDs (tag 2). The key and the list are written only when non-null.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 *client向后台索取多个任务
 */
public final class CSGetTasksRec extends PrileLia {

	/**
	 * A single-element list passed as the default for tag 2, giving the reader an element template
	 * for the integer IDs.
	 */
	static ArrayList<Integer> defaultTaskIds;
	static {
		defaultTaskIds = new ArrayList<Integer>();
		defaultTaskIds.add(0);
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
	* 任务ID,多个
	*/
	public ArrayList<Integer> task_ids = null;

	@Override
	public PrileLia newInit() {
		return new CSGetTasksRec();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.accountId, 0);
		if (this.loginkey != null) {
			_os.write(this.loginkey, 1);
		}
		// A null list leaves tag 2 out entirely; a non-null but empty list is still written.
		if (this.task_ids != null) {
			_os.write(this.task_ids, 2);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.accountId  = _is.read(this.accountId, 0, true);
		this.loginkey  = _is.readString(1, false);
		this.task_ids  = (ArrayList<Integer>)_is.read(defaultTaskIds, 2, false);
	}

}
