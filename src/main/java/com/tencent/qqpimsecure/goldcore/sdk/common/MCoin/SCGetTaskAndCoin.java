/*
 * A JCE response carrying a return code, the user's coin count, a list of TaskState entries, a
 * rule ID and a MsgData notice at tags 0 to 4. writeTo always writes the return code and skips
 * zero or null fields. readFrom requires only tag 0 and uses the static defaults as templates for
 * the nested TaskState and MsgData values.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 *server返回任务和金币
 */
public final class SCGetTaskAndCoin extends PrileLia {

	/**
	 * A one-element list whose TaskState instance tells the reader the type of each list element.
	 */
	static ArrayList<TaskState> defaultTaskList;
	static {
		defaultTaskList = new ArrayList<TaskState>();
		TaskState defaultState;
		defaultState = new TaskState();
		defaultTaskList.add(defaultState);
	}

	/**
	 * A blank MsgData used as the fallback and template when reading tag 4.
	 */
	static MsgData defaultMsg;
	static {
		defaultMsg = new MsgData();
	}

	/** 
	* 返回码
	*/
	public int ret = 0;

	/** 
	* 用户有效金币数量
	*/
	public int coin_num = 0;

	/** 
	* 存储任务信息
	*/
	public ArrayList<TaskState> task_list = null;

	/** 
	* 任务规则ID
	*/
	public long rule_id = 0;

	/** 
	* 运营提示信息
	*/
	public MsgData msg = null;

	@Override
	public PrileLia newInit() {
		return new SCGetTaskAndCoin();
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.ret, 0);
		if (this.coin_num != 0) {
			_os.write(this.coin_num, 1);
		}
		if (this.task_list != null) {
			_os.write(this.task_list, 2);
		}
		if (this.rule_id != 0) {
			_os.write(this.rule_id, 3);
		}
		// For example, ret 0, coin_num 120, an empty but non-null task_list, rule_id 0 and a null
		// msg write tags 0, 1 and 2.
		if (this.msg != null) {
			_os.write(this.msg, 4);
		}
	}
	@Override
	public void readFrom(JceInputStream _is) {
		this.ret  = _is.read(this.ret, 0, true);
		this.coin_num  = _is.read(this.coin_num, 1, false);
		this.task_list  = (ArrayList<TaskState>)_is.read(defaultTaskList, 2, false);
		this.rule_id  = _is.read(this.rule_id, 3, false);
		this.msg  = (MsgData)_is.read(defaultMsg, 4, false);
	}

}
