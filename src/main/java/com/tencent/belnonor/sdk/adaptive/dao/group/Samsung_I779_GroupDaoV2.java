/*
 * Adapts the shared contact-group DAO to the phone-local account and maps the three 'System Group:
 * ...' titles to Chinese names. Group values get that account string as both name and type, but no
 * visible flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_I779_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_I779_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
    }

    @Override
    protected final String normalizeTitle(String extGroupName) {
        // There is no locale check, so the Chinese titles are produced under any device language,
        // including en.
        if ("System Group: Friends".equals(extGroupName)) {
            extGroupName = "朋友";
        } else if ("System Group: Family".equals(extGroupName)) {
            extGroupName = "家人";
        } else if ("System Group: Coworkers".equals(extGroupName)) {
            extGroupName = "工作";
        }
        return extGroupName;
    }
}
