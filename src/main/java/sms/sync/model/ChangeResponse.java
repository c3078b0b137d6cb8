/*
 * Reply for one change: its key, a count, the operation and whether it succeeded.
 */
package sms.sync.model;

public class ChangeResponse {
	public String key = null;
	public int count = 0;
	public ChangeOp op;
	public ResponseStatus status;
	
	//! 响应包状态
	public enum ResponseStatus {
		SUCC,
		FAIL
	}
	
	//! 操作类型
	public enum ChangeOp {
		ADD,
		MDF,
		DEL
	}
}
