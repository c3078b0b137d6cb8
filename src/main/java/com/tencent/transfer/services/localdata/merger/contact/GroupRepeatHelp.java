/*
 * Splits incoming groups into those to create and those already present locally, matching on group
 * name against a one-time cache of local group records. removeRepeat fills lists and a map owned
 * by the caller: addNameList and addGroupList receive the groups to create, and groupMap receives
 * every incoming group keyed by name, whichever branch runs.
 */
package com.tencent.transfer.services.localdata.merger.contact;

import app.transfer.RecordStore;
import com.tencent.belnonor.dao.object.VCardMeta;
import com.tencent.transfer.services.dataprovider.object.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupRepeatHelp
{
    /**
     * Maps each local group label to a list of every local record with that label; it is loaded on
     * the first removeRepeat call and reused afterwards, even if the store changes.
     */
    private Map mDbGroup;
    
    public void removeRepeat(final RecordStore groupDao, final List groupList, final List addNameList, final List addGroupList, final Map groupMap) {
        this.catchLocalGroup(groupDao);
        // With no local groups every incoming group is new; a later item with a duplicate name is
        // still appended to both lists but overwrites the earlier one in groupMap.
        if (this.mDbGroup == null || this.mDbGroup.size() == 0) {
            final Iterator<GroupItem> iterator = (Iterator<GroupItem>)groupList.iterator();
            while (iterator.hasNext()) {
                final GroupItem item = iterator.next();
                addNameList.add(item.getGroupName());
                addGroupList.add(item);
                groupMap.put(item.getGroupName(), item);
            }
        }
        else {
            for (final GroupItem item : (List<GroupItem>)groupList) {
                // only groups that are not yet in the local database get added
                if (this.mDbGroup.get(item.getGroupName()) == null) {
                    addNameList.add(item.getGroupName());
                    addGroupList.add(item);
                }
                groupMap.put(item.getGroupName(), item);
            }
        }
    }
    
    // caches the local groups by name
    private void catchLocalGroup(final RecordStore groupDao) {
        if (this.mDbGroup == null) {
            this.mDbGroup = new HashMap();
            final List localGroups = groupDao.getRecords();
            if (localGroups != null) {
                for (final VCardMeta groupInfo : (List<VCardMeta>)localGroups) {
                    List list = (List)this.mDbGroup.get(groupInfo.getLabel());
                    if (list == null) {
                        list = new ArrayList();
                        list.add(groupInfo);
                        this.mDbGroup.put(groupInfo.getLabel(), list);
                    }
                    else {
                        list.add(groupInfo);
                    }
                }
            }
        }
    }
    
    private boolean isGroupMember(final List dbGroups, final List groupList, final List nameList) {
        return true;
    }
}
