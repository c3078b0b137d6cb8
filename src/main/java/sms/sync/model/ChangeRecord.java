/*
 * One change to a keyed item, either an add or a delete, with a version and detail text.
 */
package sms.sync.model;

public class ChangeRecord {
	public ChangeKind op = ChangeKind.ADD;
	public String key = null;
	public int version = 0;
	public String detail = null;
	
	//! 修改类型
	public enum ChangeKind {
		ADD,
		DEL
	}

}
