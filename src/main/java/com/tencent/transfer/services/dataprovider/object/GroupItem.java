package com.tencent.transfer.services.dataprovider.object;

import java.util.ArrayList;

/**
 * One contact group on the wire: its name, the account it belongs to and the ids of its members.
 */
public class GroupItem {

    private String groupName;

    private String account;

    private ArrayList<String> groupIds;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public ArrayList<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }
}
