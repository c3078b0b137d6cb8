/*
 * Holds a contact group's id, name, remark, note and member list as plain fields with no
 * validation; all start null.
 */
package com.tencent.belnonor.dao.object;

import java.util.List;

public class ContactGroup {

	private String id = null;
	private String name = null;

	private String remark = null;
	private String note = null;

	/**
	 * Untyped list kept by reference: setMembers stores the caller's list and getMembers hands the
	 * same one back.
	 */
	private List members = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMembers(List members) {
		this.members = members;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List getMembers() {
		return this.members;
	}

	@Override
	public String toString() {
		// Remark and note are left out of this text; a null member list prints as "null".
		StringBuilder sb = new StringBuilder();
		return sb.append("Group Id : ").append(id).append('\n').append("Group Name : ").append(this.name).append('\n')
				.append("Group Member : ").append((members == null ? "null" : this.members.toString())).toString();
	}
}
