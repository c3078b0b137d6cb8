/*
 * Leaves out of the group list built from parsed entries the groups titled Starred in Android and
 * My Contacts, as well as any entry without a title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class ExcludeStarredGroupsDao extends SYSContactGroupDaoV2 {

    public ExcludeStarredGroupsDao(Context context) {
        super(context);
    }

    @Override
    protected void addEntity(List list, Map map, ContactGroup contactgroup, VCardMeta vcardmeta, String vcardvalue) {
        if (vcardvalue == null)
            return;
        // An exact match on either fixed title returns before the entity is named.
        if (vcardvalue.equals("Starred in Android") || vcardvalue.equals("My Contacts"))
            return;
        contactgroup.setName(vcardvalue);
        list.add(contactgroup);
        // The map key is the vCard meta type, so the map holds one entity per type.
        map.put(vcardmeta.getType(), contactgroup);
    }
}
