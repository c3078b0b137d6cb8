/*
 * Writes group rows under the supplied account or a fixed unconnected account, always marked
 * visible. It leaves two fixed group titles out when building the group list from parsed entries.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class BlurSimpleAddressDao extends SYSContactGroupDaoV2 {

    public BlurSimpleAddressDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // Both account name and type must be non-empty to be used; an empty string counts as
        // missing.
        if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 &&
                accountInfo.value != null && accountInfo.value.length() > 0)
        {
            cv.put("account_name", accountInfo.key);
            cv.put("account_type", accountInfo.value);
        } else
        {
            // This fallback writes only the account pair, without sync or dirty flags.
            cv.put("account_name", "Contacts");
            cv.put("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
        }
        // Stored as integer 1 on both branches.
        cv.put("group_visible", Integer.valueOf(1));
    }

    @Override
    protected void addEntity(List tempList, Map exsitedTitleToVCardMap, ContactGroup entity, VCardMeta meta, String title)
    {
        if(title == null)
            return;
        // Dropped entries are added to neither the list nor the map.
        if(title.equals("\u7CBE\u7B80\u5730\u5740\u8584") || title.equals("\u5730\u5740\u7C3F"))
        {
            return;
        } else
        {
            entity.setName(title);
            tempList.add(entity);
            exsitedTitleToVCardMap.put(meta.getType(), entity);
            return;
        }
    }
}
