package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import contactsync.ContactItem;

import java.util.List;

public class MOTO_XT701_ContactDaoV2 extends SYSContactDaoV2
{

    public MOTO_XT701_ContactDaoV2(Context context)
    {
        super(context);
    }

    /**
     * Passes the same arguments straight to matchContactsDefault.
     */
    @Override
    protected final boolean matchContacts(List<ContactItem> list, List<String> keys, int indexes[])
    {
        return matchContactsDefault(list, keys, indexes);
    }
}
