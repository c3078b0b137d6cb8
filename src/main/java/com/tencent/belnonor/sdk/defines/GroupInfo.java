/*
 * Describes one contact group by id, name, type, icon and a list of member strings, all null until
 * set. The member list is stored by reference, so later changes the caller makes to that list show
 * up here.
 */
package com.tencent.belnonor.sdk.defines;

import java.util.List;

/**
 * 联系人分组大封装包类
 */
public class GroupInfo {

	private String	groupId		= null;			// 联系人组ID
	private String	groupName	= null;			// 联系人组名称
	private String	groupType	= null;			// 分组类型
	private String	groupIcon	= null;			// 分组图标
	private List<String> groupMembers = null;	// 分组成员

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return this.groupName;
	}
	
	public String getGroupType() {
		return this.groupType;
	}
	
	public String getGroupIcon() {
		return this.groupIcon;
	}
	
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
	
	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}
	
	public void setGroupMembers(List<String> groupMembers) {
		this.groupMembers = groupMembers;
	}
	
	public List<String> getGroupMembers() {
		return this.groupMembers;
	}

	/**
	 * Prints the id, name and members on three lines, writing the text null when there is no
	 * member list. Type and icon are left out.
	 */
	@Override
	public String toString() {
		return "Group Id : " + this.groupId + '\n' + 
			"Group Name : " + this.groupName + '\n' + 
			"Group Member : " + (groupMembers == null ? "null" : groupMembers.toString());
	}
}
