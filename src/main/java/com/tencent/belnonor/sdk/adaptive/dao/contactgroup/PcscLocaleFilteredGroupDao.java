/*
 * Writes new groups to the fixed pcsc account, drops four built-in groups from read results and
 * localizes three stock titles for a zh default language. English titles are never rewritten here.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PcscLocaleFilteredGroupDao extends SYSContactGroupDaoV2 {
    public PcscLocaleFilteredGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    /**
     * A group survives only if its title is non-null and is not the Favorite_ marker, Frequent
     * Contacts, My Contacts or Starred in Android. It is then named, appended to the list and
     * stored in the map under meta.getType().
     */
    @Override
    protected void addEntity(List group, Map group2, ContactGroup contactGroup, VCardMeta meta, String groupName) {
        // Filter my contacts
        if (groupName != null && !groupName.equals("Favorite_8656150684447252476_6727701920173350445") && !groupName.equals("Frequent Contacts")
                && !groupName.equals("My Contacts")
                && !groupName.equals("Starred in Android")) {
            contactGroup.setName(groupName);
            group.add(contactGroup);
            group2.put(meta.getType(), contactGroup);
        }
    }

    @Override
    protected String normalizeTitle(String groupName) {
        String title;
        // Any language other than zh, including en, leaves the title as given. Under zh, only
        // exact matches of Friends, Family and Coworkers are replaced.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null && "zh".equals(lang.toLowerCase())) {
            if ("Friends".equals(groupName)) {
                title = "\u597d\u53cb";
            } else if ("Family".equals(groupName)) {
                title = "\u5bb6\u4eba";
            } else if ("Coworkers".equals(groupName)) {
                title = "\u540c\u4e8b";
            } else {
                title = groupName;
            }
        } else {
            title = groupName;
        }
        return title;
    }
}
