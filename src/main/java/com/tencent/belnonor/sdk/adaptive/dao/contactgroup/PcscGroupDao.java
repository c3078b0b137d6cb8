/*
 * Uses the fixed pcsc account for new groups and maps five built-in English titles to fixed
 * escaped titles regardless of locale. No groups are filtered here.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class PcscGroupDao extends SYSContactGroupDaoV2 {
    public PcscGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected String normalizeTitle(String groupName) {
        if ("Friends".equals(groupName)) {
            return "\u597d\u53cb";
        } else if ("Family".equals(groupName)) {
            return "\u5bb6\u4eba";
        } else if ("Coworkers".equals(groupName)) {
            return "\u540c\u4e8b";
        } else if ("Frequent Contacts".equals(groupName)) {
            return "\u7ecf\u5e38\u8054\u7cfb";
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(groupName)) {
            return "\u6536\u85cf\u5939";
        }

        return groupName;
    }
}
