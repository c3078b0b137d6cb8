/*
 * Adapts group handling for one device model in two places. Title mapping ignores the locale. The
 * group query filters rows before the base DAO reads them, and everything else is inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class Sharp_SH8188U_GroupDaoV2 extends SYSContactGroupDaoV2
{

    public Sharp_SH8188U_GroupDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String s)
    {
        // Four titles, including Block, are mapped whatever the default language. Any other title
        // is returned unchanged.
        if("System Group: Friends".equals(s))
            s = "\u597D\u53CB";
        else
        if("System Group: Family".equals(s))
            s = "\u5BB6\u4EBA";
        else
        if("System Group: Coworkers".equals(s))
            s = "\u540C\u4E8B";
        else
        if("Block".equals(s))
            s = "\u9ED1\u540D\u5355";
        return s;
    }

    // skips deleted groups and those of the g-contacts account
    @Override
    protected final Cursor queryGroupCursorWithAccount()
    {
        // A row whose account_name is NULL also fails the SQL <> test, so it is dropped too. The
        // result has four columns in no set order.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            "_id", "title", "account_name", "account_type"
        }, "deleted=? AND account_name <> ?", new String[] {
            "0", "g-contacts"
        }, null);
    }
}
